// Stand-in for the PokeGOAPI-Java client's server request (the client is not served here).
package com.pokegoapi.main;

import POGOProtos.Networking.Requests.RequestTypeOuterClass.RequestType;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

public class ServerRequest {
    final RequestType type;
    final Message request;
    ByteString data;

    public ServerRequest(RequestType type, Message request) {
        this.type = type;
        this.request = request;
    }

    public ByteString getData() {
        return data;
    }
}

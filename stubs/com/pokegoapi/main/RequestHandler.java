// Stand-in for the PokeGOAPI-Java client's request handler (the client is not served here): it
// hands each request to the game-server stand-in, in-process.
package com.pokegoapi.main;

import com.pokegoapi.exceptions.LoginFailedException;
import com.pokegoapi.exceptions.RemoteServerException;

import gameserver.GameServer;

public class RequestHandler {
    private final String token;

    public RequestHandler(String token) {
        this.token = token;
    }

    public void sendServerRequests(ServerRequest... serverRequests) throws LoginFailedException, RemoteServerException {
        for (ServerRequest serverRequest : serverRequests) {
            serverRequest.data = GameServer.answer(token, serverRequest.type, serverRequest.request);
        }
    }
}

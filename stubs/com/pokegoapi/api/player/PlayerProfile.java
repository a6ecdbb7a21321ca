// Stand-in for the PokeGOAPI-Java client's player profile (the client is not served here).
package com.pokegoapi.api.player;

import POGOProtos.Data.PlayerDataOuterClass.PlayerData;
import POGOProtos.Networking.Requests.Messages.GetPlayerMessageOuterClass.GetPlayerMessage;
import POGOProtos.Networking.Requests.RequestTypeOuterClass.RequestType;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pokegoapi.api.PokemonGo;
import com.pokegoapi.exceptions.LoginFailedException;
import com.pokegoapi.exceptions.RemoteServerException;
import com.pokegoapi.main.ServerRequest;

public class PlayerProfile {
    private final PokemonGo go;

    public PlayerProfile(PokemonGo go) {
        this.go = go;
    }

    public PlayerData getPlayerData() throws LoginFailedException, RemoteServerException, InvalidProtocolBufferException {
        ServerRequest request = new ServerRequest(RequestType.GET_PLAYER, GetPlayerMessage.getDefaultInstance());
        go.getRequestHandler().sendServerRequests(request);
        return PlayerData.parseFrom(request.getData());
    }
}

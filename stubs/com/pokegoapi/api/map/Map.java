// Stand-in for the PokeGOAPI-Java client's map (the client is not served here).
package com.pokegoapi.api.map;

import com.pokegoapi.exceptions.LoginFailedException;
import com.pokegoapi.exceptions.RemoteServerException;

import gameserver.GameServer;

public class Map {
    private final String token;
    private final double latitude;
    private final double longitude;

    public Map(String token, double latitude, double longitude) {
        this.token = token;
        // The location is fixed when this Map is made, so later setLocation calls never reach it,
        // unlike the real Map, which uses the client's current location.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public MapObjects getMapObjects() throws LoginFailedException, RemoteServerException {
        return new MapObjects(GameServer.catchablePokemons(token, latitude, longitude));
    }
}

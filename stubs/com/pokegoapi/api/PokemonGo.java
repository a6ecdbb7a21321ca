// Stand-in for the PokeGOAPI-Java client (the client is not served here): it talks to the
// game-server stand-in with the token that the credential provider got.
package com.pokegoapi.api;

import com.pokegoapi.api.map.Map;
import com.pokegoapi.api.player.PlayerProfile;
import com.pokegoapi.auth.PtcCredentialProvider;
import com.pokegoapi.main.RequestHandler;

import okhttp3.OkHttpClient;

public class PokemonGo {
    private final RequestHandler requestHandler;
    private final String token;
    private double latitude;
    private double longitude;

    public PokemonGo(PtcCredentialProvider credentialProvider, OkHttpClient client) {
        // The OkHttpClient is never used here.
        token = credentialProvider.getAuthInfo().getToken().getContents();
        requestHandler = new RequestHandler(token);
    }

    public PlayerProfile getPlayerProfile() {
        return new PlayerProfile(this);
    }

    public void setLocation(double latitude, double longitude, double altitude) {
        // Altitude is dropped here, unlike the real client, which keeps it too.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Map getMap() {
        return new Map(token, latitude, longitude);
    }

    public RequestHandler getRequestHandler() {
        return requestHandler;
    }
}

// Stand-in for the PokeGOAPI-Java client's PTC log-in (the client is not served here): it logs in
// at once at the game-server stand-in, which issues the token.
package com.pokegoapi.auth;

import POGOProtos.Networking.Envelopes.RequestEnvelopeOuterClass.RequestEnvelope.AuthInfo;

import com.pokegoapi.exceptions.LoginFailedException;
import com.pokegoapi.exceptions.RemoteServerException;

import gameserver.GameServer;

import okhttp3.OkHttpClient;

public class PtcCredentialProvider {
    private final AuthInfo authInfo;

    public PtcCredentialProvider(OkHttpClient client, String username, String password) throws LoginFailedException, RemoteServerException {
        // The OkHttpClient is never used here.
        String token = GameServer.logIn(username, password);
        authInfo = AuthInfo.newBuilder().setProvider("ptc")
                .setToken(AuthInfo.JWT.newBuilder().setContents(token)).build();
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }
}

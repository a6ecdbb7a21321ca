// Stand-in for the PokeGOAPI-Java client's exception (the client is not served here).
package com.pokegoapi.exceptions;

public class RemoteServerException extends Exception {
    public RemoteServerException(String message) {
        super(message);
    }
}

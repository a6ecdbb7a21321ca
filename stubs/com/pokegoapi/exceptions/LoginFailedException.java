// Stand-in for the PokeGOAPI-Java client's exception (the client is not served here).
package com.pokegoapi.exceptions;

public class LoginFailedException extends Exception {
    public LoginFailedException(String message) {
        super(message);
    }
}

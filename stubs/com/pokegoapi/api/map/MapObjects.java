// Stand-in for the PokeGOAPI-Java client's map objects (the client is not served here).
package com.pokegoapi.api.map;

import POGOProtos.Map.Pokemon.MapPokemonOuterClass.MapPokemon;

import java.util.Collection;

public class MapObjects {
    private final Collection<MapPokemon> catchablePokemons;

    public MapObjects(Collection<MapPokemon> catchablePokemons) {
        this.catchablePokemons = catchablePokemons;
    }

    public Collection<MapPokemon> getCatchablePokemons() {
        return catchablePokemons;
    }
}

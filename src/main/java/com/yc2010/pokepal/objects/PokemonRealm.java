/*
 * Holds one map Pokémon sighting as a Realm object. The message constructor copies the encounter
 * ID, species number and name, position and expiry from a MapPokemon. Each public getter and
 * setter goes through the matching realmGet$ or realmSet$ method, and in this class those methods
 * read or write the plain fields directly. Every access path therefore reaches the same six
 * values.
 */
package com.yc2010.pokepal.objects;

import POGOProtos.Map.Pokemon.MapPokemonOuterClass;

import io.realm.PokemonRealmRealmProxyInterface;
import io.realm.RealmObject;

public class PokemonRealm extends RealmObject implements PokemonRealmRealmProxyInterface {

    long encounterID;
    int number;
    String name;
    double lat;
    double lng;
    /**
     * Expiry in milliseconds, copied from getExpirationTimestampMs.
     */
    long expirationTimeStamp;

    // no-args constructor
    public PokemonRealm() {}

    public PokemonRealm(MapPokemonOuterClass.MapPokemon pokemonIn) {
        this.encounterID = pokemonIn.getEncounterId();
        // number is the species enum's protobuf number and name is its constant name from
        // toString, both taken from the same PokemonId.
        this.number = pokemonIn.getPokemonId().getNumber();
        this.name = pokemonIn.getPokemonId().toString();
        this.lat = pokemonIn.getLatitude();
        this.lng = pokemonIn.getLongitude();
        this.expirationTimeStamp = pokemonIn.getExpirationTimestampMs();
    }

    /**
     * Reads through realmGet$encounterID rather than the field, so the value comes from whichever
     * implementation of that method is in use; the other accessors follow the same pattern.
     */
    public long getEncounterID() {
        return realmGet$encounterID();
    }

    public void setEncounterID(long encounterID) {
        realmSet$encounterID(encounterID);
    }

    public int getNumber() {
        return realmGet$number();
    }

    public void setNumber(int number) {
        realmSet$number(number);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public double getLat() {
        return realmGet$lat();
    }

    public void setLat(double lat) {
        realmSet$lat(lat);
    }

    public double getLng() {
        return realmGet$lng();
    }

    public void setLng(double lng) {
        realmSet$lng(lng);
    }

    public long getExpirationTimeStamp() {
        return realmGet$expirationTimeStamp();
    }

    public void setExpirationTimeStamp(long expirationTimeStamp) {
        realmSet$expirationTimeStamp(expirationTimeStamp);
    }

    /**
     * Plain field access: the public accessors above reach the stored values only through these
     * methods.
     */
    @Override
    public long realmGet$encounterID() {
        return encounterID;
    }

    @Override
    public long realmGet$expirationTimeStamp() {
        return expirationTimeStamp;
    }

    @Override
    public double realmGet$lat() {
        return lat;
    }

    @Override
    public double realmGet$lng() {
        return lng;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$number() {
        return number;
    }

    @Override
    public void realmSet$encounterID(long encounterID) {
        this.encounterID = encounterID;
    }

    @Override
    public void realmSet$expirationTimeStamp(long expirationTimeStamp) {
        this.expirationTimeStamp = expirationTimeStamp;
    }

    @Override
    public void realmSet$lat(double lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$lng(double lng) {
        this.lng = lng;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$number(int number) {
        this.number = number;
    }
}

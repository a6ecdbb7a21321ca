/*
 * Declares the realmGet$ and realmSet$ accessor pairs for the six PokemonRealm fields, which
 * PokemonRealm implements and calls from its public getters and setters.
 */
package io.realm;

public interface PokemonRealmRealmProxyInterface {
    public long realmGet$encounterID();
    public long realmGet$expirationTimeStamp();
    public double realmGet$lat();
    public double realmGet$lng();
    public String realmGet$name();
    public int realmGet$number();
    public void realmSet$encounterID(long value);
    public void realmSet$expirationTimeStamp(long value);
    public void realmSet$lat(double value);
    public void realmSet$lng(double value);
    public void realmSet$name(String value);
    public void realmSet$number(int value);
}

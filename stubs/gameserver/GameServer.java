// Stand-in for the game's servers (PTC log-in and the map), which are not rebuilt: the
// com.pokegoapi stand-in calls it in-process. Its accounts and wild Pokemon come from the text file
// that the system property gameserver.data names (stubs/gameserver.txt), read again when the
// property changes; every answer is computed from them.
package gameserver;

import POGOProtos.Data.PlayerDataOuterClass.PlayerData;
import POGOProtos.Enums.TutorialStateOuterClass.TutorialState;
import POGOProtos.Map.Pokemon.MapPokemonOuterClass;
import POGOProtos.Map.Pokemon.MapPokemonOuterClass.MapPokemon;
import POGOProtos.Networking.Requests.Messages.MarkTutorialCompleteMessageOuterClass.MarkTutorialCompleteMessage;
import POGOProtos.Networking.Requests.RequestTypeOuterClass.RequestType;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.pokegoapi.exceptions.LoginFailedException;
import com.pokegoapi.exceptions.RemoteServerException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GameServer {
    /** A catchable Pokemon is one within this many metres of the location set. */
    static final double CATCH_RADIUS = 70;

    static final class Account {
        final String password;
        final String playerName;
        final List<TutorialState> tutorialsCompleted = new ArrayList<>();

        Account(String password, String playerName) {
            this.password = password;
            this.playerName = playerName;
        }
    }

    private static String dataPath;
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final List<MapPokemon> wildPokemons = new ArrayList<>();
    private static final Map<String, Account> sessions = new HashMap<>();

    private GameServer() {}

    /** Lines "account username password player-name" and "pokemon id SPECIES lat lng seconds-left". */
    private static void load() throws RemoteServerException {
        String path = System.getProperty("gameserver.data", "stubs/gameserver.txt");
        if (path.equals(dataPath)) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path));
        } catch (IOException e) {
            throw new RemoteServerException("Cannot read " + path);
        }
        long readAt = System.currentTimeMillis();
        accounts.clear();
        wildPokemons.clear();
        sessions.clear();
        for (String line : lines) {
            String[] f = line.trim().split("\\s+", 4);
            if (f[0].equals("account")) {
                accounts.put(f[1], new Account(f[2], f[3]));
            } else if (f[0].equals("pokemon")) {
                String[] p = f[3].split("\\s+");
                wildPokemons.add(MapPokemon.newBuilder()
                        .setEncounterId(Long.parseLong(f[1]))
                        .setPokemonId(MapPokemonOuterClass.PokemonId.valueOf(f[2]))
                        .setLatitude(Double.parseDouble(p[0]))
                        .setLongitude(Double.parseDouble(p[1]))
                        .setExpirationTimestampMs(readAt + Long.parseLong(p[2]) * 1000)
                        .build());
            }
        }
        dataPath = path;
    }

    public static synchronized String logIn(String username, String password) throws LoginFailedException, RemoteServerException {
        load();
        Account account = accounts.get(username);
        if (account == null || !account.password.equals(password)) {
            throw new LoginFailedException("Wrong username or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return token;
    }

    private static Account session(String token) throws LoginFailedException, RemoteServerException {
        load();
        Account account = sessions.get(token);
        if (account == null) {
            throw new LoginFailedException("Unknown token");
        }
        return account;
    }

    public static synchronized ByteString answer(String token, RequestType type, Message request) throws LoginFailedException, RemoteServerException {
        Account account = session(token);
        switch (type) {
            case GET_PLAYER:
                // Only the username is filled in, so tutorials marked complete never show in this
                // reply, unlike the real player data, which carries tutorial state among much
                // else.
                return PlayerData.newBuilder().setUsername(account.playerName).build().toByteString();
            case MARK_TUTORIAL_COMPLETE:
                account.tutorialsCompleted.addAll(((MarkTutorialCompleteMessage) request).getTutorialsCompletedList());
                return ByteString.EMPTY;
            default:
                // Only GET_PLAYER and MARK_TUTORIAL_COMPLETE are answered here, while the real
                // servers handle many more request types.
                throw new RemoteServerException("Unknown request " + type);
        }
    }

    public static synchronized List<MapPokemon> catchablePokemons(String token, double latitude, double longitude) throws LoginFailedException, RemoteServerException {
        session(token);
        List<MapPokemon> catchable = new ArrayList<>();
        for (MapPokemon pokemon : wildPokemons) {
            double dLat = Math.toRadians(pokemon.getLatitude() - latitude);
            double dLng = Math.toRadians(pokemon.getLongitude() - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                    * Math.cos(Math.toRadians(pokemon.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
            double metres = 2 * 6371000 * Math.asin(Math.sqrt(a));
            if (metres <= CATCH_RADIUS && pokemon.getExpirationTimestampMs() > System.currentTimeMillis()) {
                catchable.add(pokemon);
            }
        }
        return catchable;
    }
}

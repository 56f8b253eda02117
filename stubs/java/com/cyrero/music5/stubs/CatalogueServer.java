/*
 * Stand-in for the online music catalogue server that the com.cyrero.music5.network tasks talk
 * to (the real one is not named in the project and can't be had). It serves, on this machine, the
 * catalogue of stubs/catalogue/catalogue.json: every answer is computed from that file at request
 * time (searches filter by keyword and page, details are looked up by id), the audio of each song
 * is a generated tone (WAV), the pictures are generated solid squares (PNG) and the lyrics are the
 * LRC lines of the file.
 *
 * Requests (base URL http://localhost:<port>/; errors answer {"error": "..."} with 400 or 404):
 *   GET  search/hot                              {"search_words":[{"word"}]}
 *   GET  search/all?key=&size=5                  {"songs":[song],"albums":[album],"artists":[artist],"collects":[collect]}
 *   GET  search/songs?key=&page=1&size=10        {"songs":[song],"more":bool}
 *   GET  search/albums?key=&page=1&size=10       {"albums":[album],"more":bool}
 *   GET  search/artists?key=&page=1&size=10      {"artists":[artist],"more":bool}
 *   GET  search/collects?key=&page=1&size=10     {"collects":[collect],"more":bool}
 *   POST match/songs  body [{"song_name","album_name","artist_name"}]   {"songs":[song]}
 *   GET  collect/detail?list_id=                 collect + "songs":[song]
 *   GET  song/detail?song_id=                    song + "listen_file", "lyric" (absolute URLs)
 *   GET  audio/<song_id>.wav, lyric/<song_id>.lrc, image/<album|artist|collect>/<id>.png?size=
 * song:    song_id, song_name, track, length (s), album_id, album_name, album_logo, artist_id,
 *          artist_name, artist_logo
 * album:   album_id, album_name, album_logo, artist_id, artist_name, gmt_publish (s, text), song_count
 * artist:  artist_id, artist_name, artist_logo, sort_title, songs_count, albums_count
 * collect: list_id, collect_name, collect_logo, description, song_count
 * A keyword matches, ignoring case, anywhere in a name (songs: title, singer or album; albums: name
 * or singer; collections: name or description); an empty keyword matches everything.
 *
 * Tests start it with start(); run alone (main) it prints its base URL, to be put in the app's
 * setting online_server_url.
 */
package com.cyrero.music5.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CatalogueServer extends LocalHttpServer {

    private static final int SAMPLE_RATE = 8000;

    private final Map<String, JsonObject> artists = new LinkedHashMap<>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();
    private final Map<String, JsonObject> collections = new LinkedHashMap<>();
    private final List<String> hotWords = new ArrayList<>();

    private CatalogueServer(File catalogueDir, int port) throws IOException {
        JsonObject catalogue = read(catalogueDir);
        for (JsonElement word : catalogue.getAsJsonArray("hot_words")) {
            hotWords.add(word.getAsString());
        }
        index(catalogue, "artists", artists);
        index(catalogue, "albums", albums);
        index(catalogue, "songs", songs);
        index(catalogue, "collections", collections);

        handle("/", this::serve);
        listen(port, "CatalogueServer");
    }

    /** The catalogue.json of catalogueDir. */
    static JsonObject read(File catalogueDir) throws IOException {
        return readJson(new File(catalogueDir, "catalogue.json"));
    }

    /** stubs/catalogue, or the directory in the system property catalogue.dir. */
    static File defaultDir() {
        return new File(System.getProperty("catalogue.dir", "stubs/catalogue"));
    }

    /**
     * Starts on a free port with the catalogue of stubs/catalogue (or of the directory in the
     * system property catalogue.dir).
     */
    public static CatalogueServer start() throws IOException {
        return start(defaultDir(), 0);
    }

    public static CatalogueServer start(File catalogueDir, int port) throws IOException {
        return new CatalogueServer(catalogueDir, port);
    }

    /**
     * Usage: CatalogueServer [port [catalogue dir]]; port 0 or none takes a free one.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 ? new File(args[1]) : defaultDir();
        CatalogueServer server = start(dir, port);
        System.out.println(server.getBaseUrl());
    }

    public String getBaseUrl() {
        return url("/");
    }

    private static void index(JsonObject catalogue, String name, Map<String, JsonObject> into) {
        for (JsonElement e : catalogue.getAsJsonArray(name)) {
            into.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    /** An answer other than 200: its status and message. */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : getBaseUrl();
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post != "/match/songs".equals(path)) {
                throw new Failure(404, "no " + exchange.getRequestMethod() + " " + path);
            }
            switch (path) {
                case "/search/hot":
                    sendJson(exchange, 200, hot(query));
                    return;
                case "/search/all":
                    sendJson(exchange, 200, searchAll(query, base));
                    return;
                case "/search/songs":
                    sendJson(exchange, 200, page(query, "songs", matchingSongs(key(query)), base));
                    return;
                case "/search/albums":
                    sendJson(exchange, 200, page(query, "albums", matchingAlbums(key(query)), base));
                    return;
                case "/search/artists":
                    sendJson(exchange, 200, page(query, "artists", matchingArtists(key(query)), base));
                    return;
                case "/search/collects":
                    sendJson(exchange, 200, page(query, "collects", matchingCollections(key(query)), base));
                    return;
                case "/match/songs":
                    sendJson(exchange, 200, match(new String(readBody(exchange), StandardCharsets.UTF_8), base));
                    return;
                case "/collect/detail":
                    sendJson(exchange, 200, collectDetail(required(query, "list_id"), base));
                    return;
                case "/song/detail":
                    sendJson(exchange, 200, songDetail(required(query, "song_id"), base));
                    return;
                default:
                    serveFile(exchange, path, query);
            }
        } catch (Failure f) {
            sendJson(exchange, f.status, error(f.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(e.toString()));
        }
    }

    private void serveFile(HttpExchange exchange, String path, Map<String, String> query) throws IOException, Failure {
        String[] parts = path.substring(1).split("/");
        if (parts.length == 2 && parts[0].equals("audio") && parts[1].endsWith(".wav")) {
            JsonObject song = lookup(songs, parts[1].substring(0, parts[1].length() - 4), "song");
            send(exchange, 200, "audio/wav", wav(song.get("tone").getAsInt(), song.get("length").getAsInt()));
        } else if (parts.length == 2 && parts[0].equals("lyric") && parts[1].endsWith(".lrc")) {
            JsonObject song = lookup(songs, parts[1].substring(0, parts[1].length() - 4), "song");
            if (!song.has("lyric")) {
                throw new Failure(404, "no lyric for " + song.get("id").getAsString());
            }
            StringBuilder lrc = new StringBuilder();
            for (JsonElement line : song.getAsJsonArray("lyric")) {
                lrc.append(line.getAsString()).append('\n');
            }
            send(exchange, 200, "text/plain", lrc.toString());
        } else if (parts.length == 3 && parts[0].equals("image") && parts[2].endsWith(".png")) {
            Map<String, JsonObject> kind = parts[1].equals("album") ? albums
                    : parts[1].equals("artist") ? artists : parts[1].equals("collect") ? collections : null;
            if (kind == null) {
                throw new Failure(404, "no pictures of " + parts[1]);
            }
            JsonObject item = lookup(kind, parts[2].substring(0, parts[2].length() - 4), parts[1]);
            int size = number(query, "size", 300);
            if (size < 1 || size > 1024) {
                throw new Failure(400, "bad size " + size);
            }
            send(exchange, 200, "image/png", png(size, Integer.parseInt(item.get("color").getAsString(), 16)));
        } else {
            throw new Failure(404, "no GET " + path);
        }
    }

    // ---- answers ----

    private JsonObject hot(Map<String, String> query) throws Failure {
        int size = number(query, "size", hotWords.size());
        JsonArray words = new JsonArray();
        for (String w : hotWords.subList(0, Math.max(0, Math.min(size, hotWords.size())))) {
            JsonObject word = new JsonObject();
            word.addProperty("word", w);
            words.add(word);
        }
        JsonObject answer = new JsonObject();
        answer.add("search_words", words);
        return answer;
    }

    private JsonObject searchAll(Map<String, String> query, String base) throws Failure {
        String key = key(query);
        int size = number(query, "size", 5);
        if (size < 1) {
            throw new Failure(400, "bad size " + size);
        }
        JsonObject answer = new JsonObject();
        answer.add("songs", head(matchingSongs(key), size, base));
        answer.add("albums", head(matchingAlbums(key), size, base));
        answer.add("artists", head(matchingArtists(key), size, base));
        answer.add("collects", head(matchingCollections(key), size, base));
        return answer;
    }

    /** Page page (from 1) of size items, with more telling whether a later page has items. */
    private JsonObject page(Map<String, String> query, String name, List<Item> found, String base) throws Failure {
        int page = number(query, "page", 1);
        int size = number(query, "size", 10);
        if (page < 1 || size < 1 || size > 50) {
            throw new Failure(400, "bad page " + page + " of size " + size);
        }
        int from = Math.min(found.size(), (page - 1) * size);
        int to = Math.min(found.size(), from + size);
        JsonObject answer = new JsonObject();
        answer.add(name, head(found.subList(from, to), size, base));
        answer.addProperty("more", to < found.size());
        return answer;
    }

    private JsonArray head(List<Item> items, int size, String base) {
        JsonArray array = new JsonArray();
        for (Item item : items.subList(0, Math.min(size, items.size()))) {
            array.add(item.toJson(base));
        }
        return array;
    }

    /**
     * For each local track: the songs of equal title (and singer, when given); failing those, the
     * songs of the equal album (and singer, when given).
     */
    private JsonObject match(String body, String base) throws Failure {
        JsonArray tracks;
        try {
            tracks = JsonParser.parseString(body).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Failure(400, "body is not a JSON array of tracks");
        }
        Set<JsonObject> found = new LinkedHashSet<>();
        for (JsonElement e : tracks) {
            if (!e.isJsonObject()) {
                throw new Failure(400, "track is not an object: " + e);
            }
            JsonObject track = e.getAsJsonObject();
            String title = text(track, "song_name");
            String album = text(track, "album_name");
            String artist = text(track, "artist_name");
            List<JsonObject> byTitle = new ArrayList<>();
            List<JsonObject> byAlbum = new ArrayList<>();
            for (JsonObject song : songs.values()) {
                if (artist != null && !artist.equalsIgnoreCase(artistOf(song).get("name").getAsString())) {
                    continue;
                }
                if (title != null && title.equalsIgnoreCase(song.get("name").getAsString())) {
                    byTitle.add(song);
                }
                if (album != null && album.equalsIgnoreCase(albumOf(song).get("name").getAsString())) {
                    byAlbum.add(song);
                }
            }
            found.addAll(byTitle.isEmpty() ? byAlbum : byTitle);
        }
        JsonArray list = new JsonArray();
        for (JsonObject song : found) {
            list.add(songJson(song, base));
        }
        JsonObject answer = new JsonObject();
        answer.add("songs", list);
        return answer;
    }

    private JsonObject collectDetail(String id, String base) throws Failure {
        JsonObject collection = lookup(collections, id, "collection");
        JsonObject answer = collectJson(collection, base);
        JsonArray list = new JsonArray();
        for (JsonElement songId : collection.getAsJsonArray("songs")) {
            list.add(songJson(lookup(songs, songId.getAsString(), "song"), base));
        }
        answer.add("songs", list);
        return answer;
    }

    private JsonObject songDetail(String id, String base) throws Failure {
        JsonObject song = lookup(songs, id, "song");
        JsonObject answer = songJson(song, base);
        answer.addProperty("listen_file", base + "audio/" + id + ".wav");
        if (song.has("lyric")) {
            answer.addProperty("lyric", base + "lyric/" + id + ".lrc");
        }
        return answer;
    }

    // ---- search ----

    /** A found item and how it is written. */
    private interface Item {
        JsonObject toJson(String base);
    }

    private List<Item> matchingSongs(String key) {
        List<Item> found = new ArrayList<>();
        for (final JsonObject song : songs.values()) {
            if (contains(key, song.get("name"), albumOf(song).get("name"), artistOf(song).get("name"))) {
                found.add(base -> songJson(song, base));
            }
        }
        return found;
    }

    private List<Item> matchingAlbums(String key) {
        List<Item> found = new ArrayList<>();
        for (final JsonObject album : albums.values()) {
            if (contains(key, album.get("name"), artists.get(album.get("artist").getAsString()).get("name"))) {
                found.add(base -> albumJson(album, base));
            }
        }
        return found;
    }

    private List<Item> matchingArtists(String key) {
        List<Item> found = new ArrayList<>();
        for (final JsonObject artist : artists.values()) {
            if (contains(key, artist.get("name"))) {
                found.add(base -> artistJson(artist, base));
            }
        }
        return found;
    }

    private List<Item> matchingCollections(String key) {
        List<Item> found = new ArrayList<>();
        for (final JsonObject collection : collections.values()) {
            if (contains(key, collection.get("name"), collection.get("description"))) {
                found.add(base -> collectJson(collection, base));
            }
        }
        return found;
    }

    private static boolean contains(String key, JsonElement... names) {
        for (JsonElement name : names) {
            if (name.getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    // ---- items as JSON ----

    private JsonObject albumOf(JsonObject song) {
        return albums.get(song.get("album").getAsString());
    }

    private JsonObject artistOf(JsonObject song) {
        return artists.get(albumOf(song).get("artist").getAsString());
    }

    private JsonObject songJson(JsonObject song, String base) {
        JsonObject album = albumOf(song);
        JsonObject artist = artistOf(song);
        JsonObject json = new JsonObject();
        json.addProperty("song_id", song.get("id").getAsString());
        json.addProperty("song_name", song.get("name").getAsString());
        json.addProperty("track", song.get("track").getAsInt());
        json.addProperty("length", song.get("length").getAsInt());
        json.addProperty("album_id", album.get("id").getAsString());
        json.addProperty("album_name", album.get("name").getAsString());
        json.addProperty("album_logo", base + "image/album/" + album.get("id").getAsString() + ".png");
        json.addProperty("artist_id", artist.get("id").getAsString());
        json.addProperty("artist_name", artist.get("name").getAsString());
        json.addProperty("artist_logo", base + "image/artist/" + artist.get("id").getAsString() + ".png");
        return json;
    }

    private JsonObject albumJson(JsonObject album, String base) {
        String id = album.get("id").getAsString();
        JsonObject artist = artists.get(album.get("artist").getAsString());
        int count = 0;
        for (JsonObject song : songs.values()) {
            if (song.get("album").getAsString().equals(id)) {
                count++;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("album_id", id);
        json.addProperty("album_name", album.get("name").getAsString());
        json.addProperty("album_logo", base + "image/album/" + id + ".png");
        json.addProperty("artist_id", artist.get("id").getAsString());
        json.addProperty("artist_name", artist.get("name").getAsString());
        json.addProperty("gmt_publish", String.valueOf(epochSeconds(album.get("published").getAsString())));
        json.addProperty("song_count", count);
        return json;
    }

    private JsonObject artistJson(JsonObject artist, String base) {
        String id = artist.get("id").getAsString();
        String name = artist.get("name").getAsString();
        int albumCount = 0;
        int songCount = 0;
        for (JsonObject album : albums.values()) {
            if (album.get("artist").getAsString().equals(id)) {
                albumCount++;
            }
        }
        for (JsonObject song : songs.values()) {
            if (artistOf(song) == artist) {
                songCount++;
            }
        }
        char first = Character.toUpperCase(name.charAt(0));
        JsonObject json = new JsonObject();
        json.addProperty("artist_id", id);
        json.addProperty("artist_name", name);
        json.addProperty("artist_logo", base + "image/artist/" + id + ".png");
        json.addProperty("sort_title", first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        json.addProperty("songs_count", songCount);
        json.addProperty("albums_count", albumCount);
        return json;
    }

    private JsonObject collectJson(JsonObject collection, String base) {
        String id = collection.get("id").getAsString();
        JsonObject json = new JsonObject();
        json.addProperty("list_id", id);
        json.addProperty("collect_name", collection.get("name").getAsString());
        json.addProperty("collect_logo", base + "image/collect/" + id + ".png");
        json.addProperty("description", collection.get("description").getAsString());
        json.addProperty("song_count", collection.getAsJsonArray("songs").size());
        return json;
    }

    private static long epochSeconds(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(day).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in catalogue: " + day, e);
        }
    }

    // ---- generated files ----

    /** A sine tone of the given pitch and length, 16-bit mono PCM, faded in and out over 20 ms. */
    private static byte[] wav(int toneHz, int seconds) throws IOException {
        int samples = SAMPLE_RATE * seconds;
        int fade = SAMPLE_RATE / 50;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(44 + samples * 2);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            double gain = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            double value = 0.3 * gain * Math.sin(2 * Math.PI * toneHz * i / SAMPLE_RATE);
            out.writeShort(Short.reverseBytes((short) Math.round(value * Short.MAX_VALUE)));
        }
        return bytes.toByteArray();
    }

    /** A size x size square of one RGB colour. */
    private static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        byte[] row = new byte[1 + size * 3];
        for (int x = 0; x < size; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < size; y++) {
            deflater.write(row);
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- request helpers ----

    private static String key(Map<String, String> query) {
        String key = query.get("key");
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    private static int number(Map<String, String> query, String name, int otherwise) throws Failure {
        String value = query.get(name);
        if (value == null) {
            return otherwise;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "bad " + name + " " + value);
        }
    }

    private static String required(Map<String, String> query, String name) throws Failure {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "missing " + name);
        }
        return value;
    }

    private static JsonObject lookup(Map<String, JsonObject> items, String id, String what) throws Failure {
        JsonObject item = items.get(id);
        if (item == null) {
            throw new Failure(404, "no " + what + " " + id);
        }
        return item;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
            return null;
        }
        return value.getAsString().trim();
    }
}

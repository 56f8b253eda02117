/*
 * Stand-in for the song recognition service that SongRecognizationFragment asks (an audio
 * fingerprint service outside the program, not to be had). Its reference songs are those of
 * stubs/catalogue/catalogue.json, whose audio (as served by CatalogueServer) is one sine tone per
 * song, of the song's length, between silence. A recording is recognized by computing, at request
 * time, its dominant catalogue tone (Goertzel power of each tone over the loud part, which must
 * hold at least half the energy) and how long that tone sounds (20 ms windows louder than a
 * quarter of the loudest); the songs of that tone whose length is that duration (within half a
 * second; when the tone runs into the start or end of the recording, at least that duration) are
 * the answer, closest first. Anything else (silence, noise) is recognized as nothing.
 *
 * Request (base URL http://localhost:<port>/):
 *   POST recognize?rate=<Hz>   body: 16-bit little-endian mono PCM
 *        -> {"songs":[{"song_name","artist_name","album_name","length"}]}
 *   errors answer {"error": "..."} with 400 or 404.
 *
 * Tests start it with start(); run alone (main) it prints its base URL, to be put in the app's
 * setting recognition_server_url.
 */
package com.cyrero.music5.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class RecognitionServer extends LocalHttpServer {

    private static final double WINDOW_SECONDS = 0.02;
    private static final double TOLERANCE_SECONDS = 0.5;

    /** Each reference song: name, singer, album, length (s) and tone (Hz). */
    private final List<JsonObject> songs = new ArrayList<>();
    private final TreeSet<Integer> tones = new TreeSet<>();

    private RecognitionServer(File catalogueDir, int port) throws IOException {
        JsonObject catalogue = CatalogueServer.read(catalogueDir);
        Map<String, String> artistNames = new HashMap<>();
        for (JsonElement e : catalogue.getAsJsonArray("artists")) {
            artistNames.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name").getAsString());
        }
        Map<String, JsonObject> albums = new HashMap<>();
        for (JsonElement e : catalogue.getAsJsonArray("albums")) {
            albums.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("songs")) {
            JsonObject song = e.getAsJsonObject();
            JsonObject album = albums.get(song.get("album").getAsString());
            JsonObject reference = new JsonObject();
            reference.addProperty("song_name", song.get("name").getAsString());
            reference.addProperty("artist_name", artistNames.get(album.get("artist").getAsString()));
            reference.addProperty("album_name", album.get("name").getAsString());
            reference.addProperty("length", song.get("length").getAsInt());
            reference.addProperty("tone", song.get("tone").getAsInt());
            songs.add(reference);
            tones.add(song.get("tone").getAsInt());
        }
        handle("/", this::serve);
        listen(port, null);
    }

    /**
     * Starts on a free port with the catalogue of stubs/catalogue (or of the directory in the
     * system property catalogue.dir).
     */
    public static RecognitionServer start() throws IOException {
        return start(CatalogueServer.defaultDir(), 0);
    }

    public static RecognitionServer start(File catalogueDir, int port) throws IOException {
        return new RecognitionServer(catalogueDir, port);
    }

    /**
     * Usage: RecognitionServer [port [catalogue dir]]; port 0 or none takes a free one.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 ? new File(args[1]) : CatalogueServer.defaultDir();
        System.out.println(start(dir, port).getBaseUrl());
    }

    public String getBaseUrl() {
        return url("/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !"/recognize".equals(exchange.getRequestURI().getPath())) {
                sendJson(exchange, 404, error("no " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()));
                return;
            }
            int rate;
            try {
                rate = Integer.parseInt(query(exchange.getRequestURI().getRawQuery()).get("rate"));
            } catch (NumberFormatException e) {
                rate = 0;
            }
            byte[] pcm = readBody(exchange);
            if (rate < 1000) {
                sendJson(exchange, 400, error("missing or bad rate"));
            } else if (pcm.length / 2 < rate / 2) {
                sendJson(exchange, 400, error("recording too short"));
            } else {
                sendJson(exchange, 200, recognize(samples(pcm), rate));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(e.toString()));
        }
    }

    private JsonObject recognize(double[] x, int rate) {
        JsonObject answer = new JsonObject();
        JsonArray found = new JsonArray();
        answer.add("songs", found);

        // Loudness of each window; the tone sounds from the first to the last loud one.
        int window = (int) Math.round(rate * WINDOW_SECONDS);
        int windows = x.length / window;
        double[] rms = new double[windows];
        double peak = 0;
        for (int w = 0; w < windows; w++) {
            double sum = 0;
            for (int i = w * window; i < (w + 1) * window; i++) {
                sum += x[i] * x[i];
            }
            rms[w] = Math.sqrt(sum / window);
            peak = Math.max(peak, rms[w]);
        }
        if (peak < 1e-4) {
            return answer;
        }
        int first = -1;
        int last = -1;
        for (int w = 0; w < windows; w++) {
            if (rms[w] > peak / 4) {
                if (first < 0) {
                    first = w;
                }
                last = w;
            }
        }
        int from = first * window;
        int to = (last + 1) * window;

        // The catalogue tone holding most of the loud part's energy.
        double energy = 0;
        for (int i = from; i < to; i++) {
            energy += x[i] * x[i];
        }
        int bestTone = 0;
        double bestShare = 0;
        for (int tone : tones) {
            double share = 2 * goertzel(x, from, to, tone, rate) / ((to - from) * energy);
            if (share > bestShare) {
                bestShare = share;
                bestTone = tone;
            }
        }
        if (bestShare < 0.5) {
            return answer;
        }

        double duration = (last - first + 1) * WINDOW_SECONDS;
        boolean cut = first == 0 || last == windows - 1;
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject song : songs) {
            int length = song.get("length").getAsInt();
            if (song.get("tone").getAsInt() == bestTone
                    && (cut ? length >= duration - TOLERANCE_SECONDS : Math.abs(length - duration) <= TOLERANCE_SECONDS)) {
                matches.add(song);
            }
        }
        matches.sort((a, b) -> Double.compare(Math.abs(a.get("length").getAsInt() - duration),
                Math.abs(b.get("length").getAsInt() - duration)));
        for (JsonObject song : matches) {
            JsonObject item = song.deepCopy();
            item.remove("tone");
            found.add(item);
        }
        return answer;
    }

    /** Power of frequency hz over x[from, to). */
    private static double goertzel(double[] x, int from, int to, double hz, int rate) {
        double coeff = 2 * Math.cos(2 * Math.PI * hz / rate);
        double s1 = 0;
        double s2 = 0;
        for (int i = from; i < to; i++) {
            double s = x[i] + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }

    /** 16-bit little-endian samples scaled to [-1, 1). */
    private static double[] samples(byte[] pcm) {
        double[] x = new double[pcm.length / 2];
        for (int i = 0; i < x.length; i++) {
            x[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) / 32768.0;
        }
        return x;
    }
}

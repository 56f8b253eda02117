/*
 * Stands in for the streaming service's web side, which the app calls directly and not through
 * the service's SDK (whose stand-in is stubs/java/com/deezer/sdk): the sign-in (OAuth) page and
 * token exchange that WebActivity uses, and the web API that MusicUtils asks for playlist
 * searches, a playlist's tracks, an artist's albums and the offer details, and WebActivity for the
 * signed-in user. The service's sign-in is not rebuilt: the stand-in has no accounts and no
 * registered app, so it signs nobody in and grants no token, and every API request, which needs a
 * token, is refused.
 *
 * Requests (base URL http://localhost:<port>/, the app's setting streaming_server_url):
 *   GET  oauth/auth.php           -> the sign-in page, a form posting back to it
 *   POST oauth/auth.php           -> 403 page: no such account
 *   GET  oauth/access_token.php   -> 400 {"error": "..."}: the code or the app's credentials are
 *                                    unknown (the stand-in issued no code and knows no app)
 *   GET  anything else            -> 401 {"error": "..."}: no valid access_token (none is granted)
 *
 * Tests start it with start(); run alone (main) it prints its base URL.
 */
package com.cyrero.music5.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class StreamingServer extends LocalHttpServer {

    private StreamingServer(int port) throws IOException {
        handle("/", this::serve);
        listen(port, null);
    }

    /** Starts on a free port. */
    public static StreamingServer start() throws IOException {
        return new StreamingServer(0);
    }

    /** Usage: StreamingServer [port]; port 0 or none takes a free one. */
    public static void main(String[] args) throws IOException {
        System.out.println(new StreamingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
    }

    public String getBaseUrl() {
        return url("/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if ("/oauth/auth.php".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            send(exchange, 403, "text/html", "<html><body><p>No such account.</p></body></html>");
        } else if ("/oauth/auth.php".equals(path)) {
            send(exchange, 200, "text/html", "<html><body><form method=\"post\">"
                    + "<input name=\"email\"/><input name=\"password\" type=\"password\"/>"
                    + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>");
        } else if ("/oauth/access_token.php".equals(path)) {
            String app = query.containsKey("app_id") ? query.get("app_id") : query.get("client_id");
            sendJson(exchange, 400, error("unknown app " + app + " or code"));
        } else {
            sendJson(exchange, 401, error("no valid access_token for " + path));
        }
    }
}

// Stand-in for the maker's theme server, which can't be had: an HTTP server on 127.0.0.1, at the
// port of the theme_server_url setting, that answers the app's requests from stubs/data/theme_server.json
// (keyboard download list, preview and recommended themes, store pages, single themes) and serves
// every theme's preview image as stubs/data/theme_preview.png.
package standin.server;

import com.bralerix.plugin.manager.App;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

public class ThemeServer {
    private static MockWebServer sServer;
    private static volatile boolean sFailing;

    /** Starts serving on the setting's port; does nothing if already serving. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        HttpUrl base = HttpUrl.parse(App.getContext().getString(R.string.theme_server_url));
        final JsonObject db;
        final byte[] png;
        try (InputStream json = ThemeServer.class.getResourceAsStream("/theme_server.json");
             InputStream image = ThemeServer.class.getResourceAsStream("/theme_preview.png")) {
            db = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
            png = Okio.buffer(Okio.source(image)).readByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final Map<String, JsonObject> themes = new LinkedHashMap<>();
        for (JsonElement e : db.getAsJsonArray("themes")) {
            JsonObject theme = e.getAsJsonObject();
            String key = theme.get("key").getAsString();
            theme.addProperty("image", base.resolve("images/" + key + ".png").toString());
            themes.put(key, theme);
        }
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request.getRequestUrl(), db, themes, png);
            }
        };
        // The port is fixed, so a run that holds it (e.g. another test run here) is waited for, up
        // to a minute.
        for (int attempt = 0; sServer == null; attempt++) {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(dispatcher);
            try {
                server.start(InetAddress.getByName(base.host()), base.port());
                sServer = server;
            } catch (IOException e) {
                if (attempt == 120) {
                    throw new IllegalStateException("theme server: port " + base.port() + " busy", e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    public static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        try {
            sServer.shutdown();
        } catch (IOException ignored) {
        }
        sServer = null;
        sFailing = false;
    }

    /** While on, every request is answered with HTTP 500. */
    public static void setFailing(boolean failing) {
        sFailing = failing;
    }

    /** How many requests came in since the start. */
    public static int requestCount() {
        return sServer.getRequestCount();
    }

    private static MockResponse answer(HttpUrl url, JsonObject db, Map<String, JsonObject> themes, byte[] png) {
        if (sFailing) {
            return new MockResponse().setResponseCode(500);
        }
        String path = url.encodedPath();
        JsonElement data;
        if (path.startsWith("/images/")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
        } else if (path.equals("/keyboards")) {
            JsonObject list = new JsonObject();
            list.add("downloadList", db.get("keyboards"));
            data = list;
        } else if (path.equals("/themes/preview") || path.equals("/themes/recommend")) {
            JsonArray list = new JsonArray();
            for (JsonElement key : db.getAsJsonArray(path.substring("/themes/".length()))) {
                list.add(themes.get(key.getAsString()));
            }
            data = list;
        } else if (path.equals("/themes/store")) {
            // Pages count from 0; a page past the end is an empty list.
            int size = db.get("storePageSize").getAsInt();
            String page = url.queryParameter("page");
            int from = (page == null ? 0 : Integer.parseInt(page)) * size;
            JsonArray list = new JsonArray();
            int i = 0;
            for (JsonObject theme : themes.values()) {
                if (i >= from && i < from + size) {
                    list.add(theme);
                }
                i++;
            }
            data = list;
        } else if (path.startsWith("/themes/") && themes.containsKey(url.pathSegments().get(1))) {
            data = themes.get(url.pathSegments().get(1));
        } else {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", 0);
        result.addProperty("errorMsg", "");
        result.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(result.toString());
    }
}

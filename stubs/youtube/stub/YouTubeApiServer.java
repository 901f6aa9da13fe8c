// Stand-in for the YouTube Data API v3 server (a remote service, not rebuilt): a small local HTTP
// server on 127.0.0.1 answering search and videos requests from a catalogue file (videos.tsv).
package youtube.stub;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YouTubeApiServer {

    private static final JsonFactory JSON = new JsonFactory();

    /** One catalogue line. */
    private static class Video {
        final String id;
        final String title;
        final String thumbnailUrl;
        final String duration;

        Video(String id, String title, String thumbnailUrl, String duration) {
            this.id = id;
            this.title = title;
            this.thumbnailUrl = thumbnailUrl;
            this.duration = duration;
        }
    }

    private final List<Video> videos;
    private final HttpServer server;

    private YouTubeApiServer(List<Video> videos) throws IOException {
        this.videos = videos;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Reads the catalogue and starts serving on a free port of 127.0.0.1. */
    public static YouTubeApiServer start(File catalogue) throws IOException {
        YouTubeApiServer apiServer = new YouTubeApiServer(readCatalogue(catalogue));
        apiServer.server.start();
        return apiServer;
    }

    /** The root url, e.g. "http://127.0.0.1:41234/". */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static List<Video> readCatalogue(File catalogue) throws IOException {
        List<Video> result = new ArrayList<>();
        List<String> lines = Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            if (fields.length != 4) {
                throw new IOException(catalogue + ":" + (i + 1) + ": expected 4 tab-separated fields");
            }
            result.add(new Video(fields[0], fields[1], fields[2], fields[3]));
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // No key parameter is checked, whereas the Data API rejects requests that carry
            // neither an API key nor an OAuth token.
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/youtube/v3/search")) {
                respond(exchange, 200, search(params));
            } else if (path.equals("/youtube/v3/videos")) {
                respond(exchange, 200, videos(params));
            } else {
                respond(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /** Query parameters, URL-decoded; a repeated name keeps its last value. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Catalogue videos whose title holds every word of q, in catalogue order, at most maxResults. */
    private byte[] search(Map<String, String> params) throws IOException {
        String query = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        List<String> words = query.isEmpty() ? List.of() : Arrays.asList(query.split("\\s+"));
        // maxResults has no default here, whereas the Data API uses 5 when the parameter is left
        // out.
        int maxResults = Integer.parseInt(params.get("maxResults"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator json = JSON.createGenerator(out)) {
            // The reply holds only items, without the kind, etag, pageInfo and nextPageToken the
            // Data API adds, so there is no paging by pageToken.
            json.writeStartObject();
            json.writeArrayFieldStart("items");
            int count = 0;
            for (Video video : videos) {
                if (count >= maxResults) {
                    break;
                }
                String title = video.title.toLowerCase(Locale.ROOT);
                // Every word must be a substring of the title; the Data API ranks by relevance
                // over more than titles and can also return channels and playlists unless
                // type=video is given.
                if (!words.stream().allMatch(title::contains)) {
                    continue;
                }
                count++;
                json.writeStartObject();
                json.writeObjectFieldStart("id");
                json.writeStringField("kind", "youtube#video");
                json.writeStringField("videoId", video.id);
                json.writeEndObject();
                json.writeObjectFieldStart("snippet");
                json.writeStringField("title", video.title);
                json.writeObjectFieldStart("thumbnails");
                json.writeObjectFieldStart("default");
                json.writeStringField("url", video.thumbnailUrl);
                json.writeEndObject();
                json.writeEndObject();
                json.writeEndObject();
                json.writeEndObject();
            }
            json.writeEndArray();
            json.writeEndObject();
        }
        return out.toByteArray();
    }

    /** The content details of the known ones among the comma-separated ids, in the order asked. */
    private byte[] videos(Map<String, String> params) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator json = JSON.createGenerator(out)) {
            json.writeStartObject();
            json.writeArrayFieldStart("items");
            for (String id : params.getOrDefault("id", "").split(",")) {
                for (Video video : videos) {
                    if (video.id.equals(id.trim())) {
                        // Each item carries only contentDetails.duration, without the id and kind
                        // the Data API sends with every video resource.
                        json.writeStartObject();
                        json.writeObjectFieldStart("contentDetails");
                        json.writeStringField("duration", video.duration);
                        json.writeEndObject();
                        json.writeEndObject();
                        break;
                    }
                }
            }
            json.writeEndArray();
            json.writeEndObject();
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

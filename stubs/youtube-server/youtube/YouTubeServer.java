/*
 * Stand-in for the YouTube servers, which can't be reached from here: a small HTTP server on this
 * machine's loopback that serves a folder of video files. A video's id is its file name.
 *   GET /youtube/v3/search?q=...      the YouTube Data API v3 search list of the videos whose file
 *                                     names hold every word of the query
 *   GET /vi/<id>/default.jpg          the video's thumbnail: its first frame, made by ffmpeg
 *   GET /get_video?video_id=<id>      the video's bytes, its file name in Content-Disposition
 * Start it with: java stubs/youtube-server/youtube/YouTubeServer.java <folder of videos> [port]
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YouTubeServer {

    private final HttpServer server;
    private final File folder;

    public YouTubeServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/search", this::search);
        server.createContext("/vi/", this::thumbnail);
        server.createContext("/get_video", this::download);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        YouTubeServer server = new YouTubeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving the videos of " + args[0] + " at http://localhost:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The real search list requires a key, honours maxResults (five items by default, fifty at
     * most) and adds etag and pageInfo. This stub ignores every parameter except q and returns
     * every matching file in name order, without those fields.
     */
    private void search(HttpExchange exchange) throws IOException {
        String[] words = query(exchange).getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\W+");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder items = new StringBuilder();
        File[] videos = folder.listFiles(File::isFile);
        Arrays.sort(videos);
        for (File video : videos) {
            String name = video.getName().toLowerCase(Locale.ROOT);
            if (Arrays.stream(words).allMatch(name::contains)) {
                String id = video.getName();
                String title = id.contains(".") ? id.substring(0, id.lastIndexOf('.')) : id;
                items.append(items.length() == 0 ? "" : ",")
                        .append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
                        .append(json(id)).append("},\"snippet\":{\"title\":").append(json(title))
                        .append(",\"thumbnails\":{\"default\":{\"url\":")
                        .append(json(base + "/vi/" + URLEncoder.encode(id, "UTF-8") + "/default.jpg"))
                        .append(",\"width\":120,\"height\":90}}}}");
            }
        }
        String body = "{\"kind\":\"youtube#searchListResponse\",\"items\":[" + items + "]}";
        send(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void thumbnail(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        File video = video(path.length > 2 ? URLDecoder.decode(path[2], "UTF-8") : "");
        if (video == null) {
            send(exchange, 404, "text/plain", "No such video".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", video.getAbsolutePath(),
                "-frames:v", "1", "-s", "120x90", "-f", "image2pipe", "-vcodec", "mjpeg", "-")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        send(exchange, 200, "image/jpeg", ffmpeg.getInputStream().readAllBytes());
    }

    private void download(HttpExchange exchange) throws IOException {
        File video = video(query(exchange).getOrDefault("video_id", ""));
        if (video == null) {
            send(exchange, 404, "text/plain", "No such video".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + video.getName() + "\"");
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(video.toPath()));
    }

    /** The served video of that id, or null */
    private File video(String id) {
        File video = new File(folder, id);
        return !id.isEmpty() && video.isFile() && video.getParentFile().equals(folder) ? video : null;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return parameters;
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

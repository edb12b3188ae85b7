/*
 * Stand-in for the online music service that the music list (com.huawei.aimagicskymusic.network.MusicApiCreator) asks
 * for its recommended music, and that the tracks and covers are downloaded from. A small HTTP server bound to
 * 127.0.0.1 that answers from the files in its folder (stubs/musicserver/files): each WAV file is a track, its title
 * and artist read from the file's RIFF INFO chunk and its duration from its format and data chunks; a JPEG file of the
 * same name is its cover. The string music_request_url points the client at it.
 */
package musicserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Serves the music list at {@link #MUSIC_LIST_PATH} (POST, JSON) and the files of its folder by name (GET).
 */
public final class MusicServer {
    /** The path that the client posts its music list request to. */
    public static final String MUSIC_LIST_PATH = "/aweme/v1/third/hot/music/";

    private final HttpServer server;

    private final File folder;

    private MusicServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param folder the folder whose files it serves
     * @param port the port
     * @return the running server
     * @throws IOException when the port can't be bound
     */
    public static MusicServer start(File folder, int port) throws IOException {
        return new MusicServer(folder, port);
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(1));
        if ("POST".equals(exchange.getRequestMethod()) && MUSIC_LIST_PATH.equals(path)) {
            send(exchange, 200, "application/json", musicList().toString().getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.lastIndexOf('/') == 0 && file.isFile()) {
            send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "audio/wav", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject musicList() throws IOException {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        File[] tracks = folder.listFiles((dir, name) -> name.endsWith(".wav"));
        JsonArray list = new JsonArray();
        if (tracks != null) {
            Arrays.sort(tracks);
            for (File track : tracks) {
                JsonObject music = describe(track);
                music.add("play_url", url(base, track.getName()));
                String cover = track.getName().replaceFirst("\\.wav$", ".jpg");
                if (new File(folder, cover).isFile()) {
                    music.add("cover_thumb", url(base, cover));
                }
                list.add(music);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("music_list", list);
        return answer;
    }

    private static JsonObject url(String base, String name) {
        JsonObject url = new JsonObject();
        url.addProperty("uri", name);
        JsonArray urls = new JsonArray();
        urls.add(base + name);
        url.add("url_list", urls);
        return url;
    }

    /** Reads a WAV file's chunks: title (INAM) and artist (IART) from LIST INFO, seconds from fmt and data. */
    private static JsonObject describe(File track) throws IOException {
        byte[] bytes = Files.readAllBytes(track.toPath());
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        JsonObject music = new JsonObject();
        music.addProperty("title", track.getName());
        int byteRate = 0;
        int dataSize = 0;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            String id = new String(bytes, pos, 4, StandardCharsets.US_ASCII);
            int size = buffer.getInt(pos + 4);
            int body = pos + 8;
            if ("fmt ".equals(id)) {
                byteRate = buffer.getInt(body + 8);
            } else if ("data".equals(id)) {
                dataSize = size;
            } else if ("LIST".equals(id) && "INFO".equals(new String(bytes, body, 4, StandardCharsets.US_ASCII))) {
                for (int sub = body + 4; sub + 8 <= body + size; ) {
                    String tag = new String(bytes, sub, 4, StandardCharsets.US_ASCII);
                    int length = buffer.getInt(sub + 4);
                    String value = new String(bytes, sub + 8, length, StandardCharsets.UTF_8).replace("\0", "");
                    if ("INAM".equals(tag)) {
                        music.addProperty("title", value);
                    } else if ("IART".equals(tag)) {
                        music.addProperty("author", value);
                    }
                    sub += 8 + length + (length & 1);
                }
            }
            pos = body + size + (size & 1);
        }
        music.addProperty("duration", byteRate == 0 ? 0 : dataSize / byteRate);
        return music;
    }
}

/*
 * Stand-in for the plugin market's server (the configuration and update server that
 * com.huawei.pluginmarket.model.network.ApiClient calls), which can't be had here: a small HTTP server on the loopback
 * address that answers the client's plugin list, file detail and download requests from the files in its own folder.
 * The system property pluginmarket.server, set to its base URL, points the client at it.
 */
package com.huawei.pluginmarket.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves a folder that holds the plugin list (pluginlist.json: the plugin collections, each plugin naming its file in
 * pluginFileName) and the plugin files. The list answered holds the plugins whose file is in the folder and whose API
 * version matches the client's EMUI condition, with the file's real size; a file's detail gives its SHA-256 key and
 * its download URL; the download counts are kept while the server runs.
 */
public final class PluginMarketServer {
    private static final String LOOPBACK = "127.0.0.1";

    private static final String LIST_FILE = "pluginlist.json";

    private static final String FILES_PATH = "/files/";

    private static final int NO_FILE = 1;

    private static final int TYPE_COUNT_DOWNLOAD = 2;

    private final File folder;

    private final HttpServer server;

    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();

    private PluginMarketServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        server.createContext("/servicesupport/updateserver/getConfig", this::answerConfig);
        server.createContext("/servicesupport/updateserver/getLatestVersion", this::answerLatestVersion);
        server.createContext(FILES_PATH, this::answerFile);
    }

    /**
     * Starts a server on a free loopback port.
     *
     * @param folder the folder served
     * @return the running server
     * @throws IOException when no port can be bound
     */
    public static PluginMarketServer start(File folder) throws IOException {
        PluginMarketServer market = new PluginMarketServer(folder);
        market.server.start();
        return market;
    }

    /**
     * Returns the base URL that the client is pointed at.
     *
     * @return the URL, ending with a slash
     */
    public String getBaseUrl() {
        return "http://" + LOOPBACK + ":" + server.getAddress().getPort() + "/";
    }

    /**
     * Stops the server.
     */
    public void stop() {
        server.stop(0);
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange).getAsJsonObject();
        String apiVersion = null;
        JsonArray conditions = request.getAsJsonArray("condParaList");
        if (conditions != null) {
            for (JsonElement condition : conditions) {
                JsonObject each = condition.getAsJsonObject();
                String value = each.get("value").getAsString();
                // "EMUI" and "9.0.0" ask for the plugins of API version "EMUI9.0".
                String[] parts = value.split("\\.");
                apiVersion = each.get("name").getAsString() + (parts.length > 1 ? parts[0] + "." + parts[1] : value);
            }
        }
        JsonArray collections = new JsonArray();
        File list = new File(folder, LIST_FILE);
        if (list.isFile()) {
            String text = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
            for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject collection = element.getAsJsonObject();
                JsonArray served = new JsonArray();
                for (JsonElement pluginElement : collection.getAsJsonArray("captureModels")) {
                    JsonObject plugin = pluginElement.getAsJsonObject();
                    File file = pluginFile(plugin.get("pluginFileName").getAsString());
                    boolean matches = apiVersion == null || plugin.get("pluginApiVersion") == null
                            || apiVersion.equals(plugin.get("pluginApiVersion").getAsString());
                    if (file != null && matches) {
                        plugin.addProperty("pluginFileId", file.getName());
                        plugin.addProperty("fileSize", String.valueOf(file.length()));
                        served.add(plugin);
                    }
                }
                collection.add("captureModels", served);
                collections.add(collection);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("resultCode", list.isFile() ? 0 : NO_FILE);
        response.addProperty("result", gson.toJson(collections));
        send(exchange, 200, gson.toJson(response).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void answerLatestVersion(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange).getAsJsonObject();
        JsonObject response;
        if (request.has("fileList")) {
            JsonArray details = new JsonArray();
            for (JsonElement each : request.getAsJsonArray("fileList")) {
                JsonObject detail = fileDetail(exchange, each.getAsJsonObject());
                if (detail != null) {
                    details.add(detail);
                }
            }
            response = new JsonObject();
            response.addProperty("resultCode", details.size() > 0 ? 0 : NO_FILE);
            response.add("fileInfos", details);
        } else {
            response = fileDetail(exchange, request);
            if (response == null) {
                response = new JsonObject();
                response.addProperty("resultCode", NO_FILE);
            } else if (request.get("type").getAsInt() == TYPE_COUNT_DOWNLOAD) {
                String fileId = request.get("fileId").getAsString();
                response.addProperty("downloads", String.valueOf(downloads.merge(fileId, 1, Integer::sum)));
            }
        }
        send(exchange, 200, gson.toJson(response).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JsonObject fileDetail(HttpExchange exchange, JsonObject parameter) throws IOException {
        String fileId = parameter.get("fileId").getAsString();
        File file = pluginFile(fileId);
        if (file == null) {
            return null;
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("fileId", fileId);
        detail.addProperty("key", sha256(file));
        detail.addProperty("downloadUrl", getBaseUrl() + FILES_PATH.substring(1) + fileId);
        detail.addProperty("downloads", String.valueOf(downloads.getOrDefault(fileId, 0)));
        detail.addProperty("ver", String.valueOf(file.lastModified()));
        detail.addProperty("resultCode", 0);
        return detail;
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        File file = pluginFile(exchange.getRequestURI().getPath().substring(FILES_PATH.length()));
        if (file == null) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    private File pluginFile(String name) {
        File file = new File(folder, name);
        // Only the folder's own plugin files are served, never the list or a path outside it.
        boolean isPluginFile = !name.contains("/") && !name.contains("\\") && !LIST_FILE.equals(name);
        return isPluginFile && file.isFile() ? file : null;
    }

    private static JsonElement readJson(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            return JsonParser.parseReader(new InputStreamReader(body, StandardCharsets.UTF_8));
        }
    }

    private static String sha256(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder builder = new StringBuilder();
            for (byte each : digest.digest(Files.readAllBytes(file.toPath()))) {
                builder.append(String.format(Locale.ROOT, "%02x", each));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

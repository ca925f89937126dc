/*
 * Stand-in for the app's backend (the real one can't be had). A small HTTP server on this machine
 * (loopback only) that answers what the app requests, from the data it keeps in a folder
 * (stubs/backend-data): the profile files list and the password-protected profile zips (built at
 * start from the plain .ovpn files with zip4j, their remotes on this server's own port, so that the
 * app's count request and the core's transport reach it), the payload list, the app version info,
 * the online totals and per-server device counts, and the about ("prosim") and notice data.
 * Run: java -cp <classes and jars> backend.BackendServer [port] [dataDir]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    public final File dataDir;
    public final File zipDir;
    public final HttpServer http;

    public BackendServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.zipDir = Files.createTempDirectory("backend-zips").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        buildZips();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend-data");
        BackendServer server = new BackendServer(port, data);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port() + " serving " + data);
    }

    /**
     * Each folder profiles/NAME becomes NAME.zip holding res_file/*.ovpn, encrypted with PassFile.
     * Each "remote HOST PORT" line keeps its host (servers.json keys the device counts by it) and
     * gets this server's port.
     */
    private void buildZips() throws IOException, JSONException {
        File[] folders = new File(dataDir, "profiles").listFiles(File::isDirectory);
        if (folders == null) return;
        char[] password = readJson("files.json").getString("PassFile").toCharArray();
        for (File folder : folders) {
            ZipFile zip = new ZipFile(new File(zipDir, folder.getName() + ".zip"), password);
            File[] profiles = folder.listFiles();
            Arrays.sort(profiles);
            for (File profile : profiles) {
                ZipParameters params = new ZipParameters();
                params.setEncryptFiles(true);
                params.setEncryptionMethod(EncryptionMethod.AES);
                params.setFileNameInZip("res_file/" + profile.getName());
                String text = readText(profile).replaceAll("(?m)^(remote\\s+\\S+)\\s+\\d+", "$1 " + port());
                zip.addStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), params);
            }
            zip.close();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/zip/")) {
                File zip = new File(zipDir, new File(path).getName());
                send(ex, zip.isFile() ? 200 : 404, zip.isFile() ? Files.readAllBytes(zip.toPath()) : new byte[0]);
                return;
            }
            Object answer;
            if (path.equals("/files")) {
                answer = filesList("http://" + ex.getRequestHeaders().getFirst("Host"));
            } else if (path.equals("/online")) {
                answer = onlineTotals();
            } else if (path.equals("/count")) {
                // asked of the server host itself: the Host header names the server
                answer = deviceCount(ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", ""));
            } else {
                File file = new File(dataDir, path.substring(1) + ".json");
                if (path.indexOf('/', 1) >= 0 || !file.isFile()) answer = null;
                else answer = readText(file);
            }
            if (answer == null) {
                send(ex, 404, new byte[0]);
                return;
            }
            if (answer instanceof String) {
                // a data file that is not a JSON object is served as it is
                String text = (String) answer;
                try {
                    answer = new JSONObject(text);
                } catch (JSONException e) {
                    send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            JSONObject json = pick((JSONObject) answer, requestedKeys(ex));
            send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The files data with "Files" listing each built zip and the URL it is served at. */
    private JSONObject filesList(String base) throws IOException, JSONException {
        JSONObject json = readJson("files.json");
        JSONArray files = new JSONArray();
        String[] names = zipDir.list();
        Arrays.sort(names);
        for (String name : names) {
            String plain = name.substring(0, name.length() - 4);
            files.put(new JSONObject().put("name", plain).put("url", base + "/zip/" + name));
        }
        return json.put("Files", files);
    }

    private JSONObject onlineTotals() throws IOException, JSONException {
        JSONArray servers = new JSONArray(readText(new File(dataDir, "servers.json")));
        JSONArray list = new JSONArray();
        int total = 0;
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            total += server.getInt("active");
            list.put(new JSONObject().put("name", server.getString("name"))
                    .put("host", server.getString("host")).put("count", server.getInt("active")));
        }
        return new JSONObject().put("server", servers.length()).put("total", total).put("servers", list);
    }

    private JSONObject deviceCount(String host) throws IOException, JSONException {
        JSONArray servers = new JSONArray(readText(new File(dataDir, "servers.json")));
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            if (server.getString("host").equals(host)) {
                return new JSONObject().put("active", String.valueOf(server.get("active")))
                        .put("limite", String.valueOf(server.get("limit")));
            }
        }
        return null;
    }

    /** The POST form's parameter names (or the query's) are the keys the app asks for. */
    private static Set<String> requestedKeys(HttpExchange ex) throws IOException {
        String form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        if (form.isEmpty() && query != null) form = query;
        Set<String> keys = new LinkedHashSet<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            keys.add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"));
        }
        return keys;
    }

    private static JSONObject pick(JSONObject json, Set<String> keys) throws JSONException {
        if (keys.isEmpty()) return json;
        JSONObject out = new JSONObject();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            if (keys.contains(key)) out.put(key, json.get(key));
        }
        return out;
    }

    private JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(readText(new File(dataDir, name)));
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}

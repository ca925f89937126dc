package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.vpn.ui.AppUpdateRequest;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import config.AppConfig;
import core.RequestQueues;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.alrolin.openvpn.ConfigRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's backend requests, sent through its own Volley request classes to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestsTest {
    BackendServer server;
    String response;
    VolleyError error;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0, new File("stubs/backend-data"));
        System.setProperty("worldvpn.backend", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("worldvpn.backend");
    }

    /** Sends a request built with this test's listeners and waits for either answer. */
    void send(Request<String> request) throws InterruptedException {
        RequestQueues.of(RuntimeEnvironment.getApplication()).add(request);
        long end = System.currentTimeMillis() + 10000;
        while (response == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void filesListAnswersTheKeysAsked() throws Exception {
        send(new ConfigRequest(AppConfig.ViewFile(), r -> response = r, e -> error = e, 0));
        JSONObject json = new JSONObject(response);
        assertEquals(6, json.length());
        assertEquals("2.0", json.getString("VersionFile"));
        assertEquals("world-profiles", json.getString("PassFile"));
        JSONArray files = new JSONArray(json.getString("Files"));
        assertEquals(1, files.length());
        assertEquals("world", files.getJSONObject(0).getString("name"));
        assertEquals(AppConfig.server() + "/zip/world.zip", files.getJSONObject(0).getString("url"));
    }

    @Test
    public void payloadListHasEachEntrysFields() throws Exception {
        send(new ConfigRequest(AppConfig.payloadUrl(), r -> response = r, e -> error = e, 1));
        JSONObject json = new JSONObject(response);
        assertEquals("1.0", json.getString("version"));
        JSONObject first = json.getJSONArray("payload").getJSONObject(0);
        for (String key : new String[]{"type", "name", "detail", "payload", "proxy", "port"}) {
            assertTrue(key, first.has(key));
        }
    }

    @Test
    public void appInfoGivesTheVersionAndLink() throws Exception {
        send(new AppUpdateRequest(AppConfig.ViewApp(), r -> response = r, e -> error = e));
        JSONObject json = new JSONObject(response);
        assertEquals(6, json.length());
        assertEquals("2", json.getString("current_version"));
        assertEquals("https://example.com/app", json.getString("link_app"));
    }

    @Test
    public void noServerReachesTheErrorListener() throws Exception {
        server.stop();
        send(new ConfigRequest(AppConfig.ViewFile(), r -> response = r, e -> error = e, 0));
        assertNull(response);
        assertTrue(String.valueOf(error), error instanceof NoConnectionError);
    }

    /** The online totals as the online screen reads them (HttpURLConnection GET, lines joined). */
    @Test
    public void onlineTotalsAddUpTheServers() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.CheckTotal()).openConnection();
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) text.append(line);
        }
        JSONObject json = new JSONObject(text.toString());
        assertEquals(2, json.getInt("server"));
        assertEquals(10, json.getInt("total"));
        assertFalse(json.getJSONArray("servers").getJSONObject(0).getString("name").isEmpty());
    }
}

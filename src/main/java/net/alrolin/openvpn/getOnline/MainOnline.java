package net.alrolin.openvpn.getOnline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.server.ServerItem;
import app.vpn.ui.OnlineRefreshListener;

import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.alrolin.openvpn.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import task.RefreshTask;

import worldvpn.worldvpn.appvpn.R;

/**
 * The online servers: totals and one row per server from the backend's online data. BackgroundTask
 * mode 1 fetches on the executor and OnlineLoadTask shows the result on the main thread.
 */
public class MainOnline extends AppCompatActivity {
    public PreferenceStore prefs;
    public RefreshTask loadingDialog;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<Object> serverList = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView serverCountText, deviceCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        prefs = new PreferenceStore(this);
        recyclerView = findViewById(R.id.online_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        serverCountText = findViewById(R.id.online_servers);
        deviceCountText = findViewById(R.id.online_devices);
        OnlineRefreshListener refresh = new OnlineRefreshListener(this, 1);
        findViewById(R.id.online_refresh).setOnClickListener(refresh);
        // The list loads once on opening, as a tap on refresh does.
        refresh.onClick(null);
    }

    /** Shows the no-network toast whenever it returns false. */
    public final boolean isNetworkAvailable() {
        if (new NetworkHelper(this).isAvailable()) return true;
        Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Stores the totals and rebuilds the rows from the backend's answer; runs on the executor. */
    public final void setOnlineData(String json) throws JSONException {
        JSONObject online = new JSONObject(json);
        prefs.putInt("server", online.getInt("server"));
        prefs.putInt("total", online.getInt("total"));
        JSONArray servers = online.getJSONArray("servers");
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            rows.add(new ServerItem(server.getString("name"), server.getInt("count")));
        }
        serverList.clear();
        serverList.addAll(rows);
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }
}

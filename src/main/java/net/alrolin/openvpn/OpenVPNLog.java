package net.alrolin.openvpn;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.EventListener;
import model.LogEntry;
import model.VpnEvent;

import net.alrolin.openvpn.service.vpn.adapter.LogAdapter;

import worldvpn.worldvpn.appvpn.R;

/**
 * The service's log: the lines it keeps, then each new one as it is written. A long press copies
 * a line to the clipboard.
 */
public class OpenVPNLog extends AppCompatActivity implements ServiceConnection, EventListener, LogAdapter.OnLogLongClickListener {
    public final ArrayList<LogEntry> logList = new ArrayList<>();
    public LogAdapter adapter;
    public RecyclerView recyclerView;
    public OpenVPNService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        recyclerView = findViewById(R.id.log_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogAdapter(logList, this);
        recyclerView.setAdapter(adapter);
        bindService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.BIND"), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((OpenVPNService.ServiceBinder) binder).getService();
        logList.addAll(service.logBuffer);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(logList.size() - 1);
        service.mcallback.add(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void log(LogEntry entry) {
        logList.add(entry);
        adapter.notifyItemInserted(logList.size() - 1);
        recyclerView.scrollToPosition(logList.size() - 1);
    }

    @Override
    public void event(VpnEvent event) {
        // Only log lines are shown here.
    }

    @Override
    public PendingIntent get_configure_intent(int requestCode) {
        // The log screen leaves the notification's intent to the main screen.
        return null;
    }

    @Override
    public void onLogLongClicked(String logText) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("log", logText));
        Toast.makeText(this, getString(R.string.log_copied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        if (service != null) service.mcallback.remove(this);
        unbindService(this);
        super.onDestroy();
    }
}

/*
 * Shows the service's log as a list. When the service binds, the lines it has buffered are copied
 * in. Afterwards, each line the service hands to log, with this screen as a listener, is appended.
 * Every change scrolls the list to its newest line.
 */
package net.alrolin.openvpn;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.LogEntry;

import net.alrolin.openvpn.service.vpn.adapter.LogAdapter;

import worldvpn.worldvpn.appvpn.R;

/**
 * The service's log: the lines it keeps, then each new one as it is written. A long press copies
 * a line to the clipboard.
 */
public class OpenVPNLog extends PayloadSource implements LogAdapter.OnLogLongClickListener {
    /**
     * The adapter wraps this very list, so entries added here show up once the adapter is
     * notified.
     */
    public final ArrayList<LogEntry> logList = new ArrayList<>();
    public LogAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        recyclerView = findViewById(R.id.log_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogAdapter(logList, this);
        recyclerView.setAdapter(adapter);
        doBindService();
    }

    @Override
    public void onVpnStateChanged() {
        logList.addAll(service.logBuffer);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(logList.size() - 1);
    }

    @Override
    public void log(LogEntry entry) {
        logList.add(entry);
        // notifyItemInserted at size minus one redraws only the new row, not the whole list as
        // notifyDataSetChanged does.
        adapter.notifyItemInserted(logList.size() - 1);
        recyclerView.scrollToPosition(logList.size() - 1);
    }

    @Override
    public void onLogLongClicked(String logText) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("log", logText));
        Toast.makeText(this, getString(R.string.log_copied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Unbinding removes this screen from the service's listeners, so no log lines are added
        // after it is destroyed.
        doUnbindService();
        super.onDestroy();
    }
}

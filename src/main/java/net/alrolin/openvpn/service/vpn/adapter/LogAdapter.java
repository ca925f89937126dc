/*
 * Shows a list of log entries in a RecyclerView, rendering each entry's text as HTML in a TextView
 * inflated from a row layout. The adapter keeps the caller's list by reference, so it reads the
 * current contents whenever it counts or binds rows. Long-pressing a row passes that entry's text,
 * plus a newline, to the listener given at construction.
 */
package net.alrolin.openvpn.service.vpn.adapter;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.LogEntry;

import worldvpn.worldvpn.appvpn.R;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
    private final ArrayList<LogEntry> listLog;
    /**
     * Called without a null check on every long-press, so it must not be null.
     */
    private final OnLogLongClickListener longClickListener;

    public LogAdapter(ArrayList<LogEntry> listLog, OnLogLongClickListener listener) {
        this.listLog = listLog;
        this.longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return listLog.size();
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        final LogEntry string = listLog.get(position);
        // A null text still clears the row, since a recycled holder would otherwise keep an
        // earlier entry's text.
        if (string.text != null) {
            // The flags overload of fromHtml exists only from API 24 (N), so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textView.setText(Html.fromHtml(string.text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textView.setText(Html.fromHtml(string.text));
            }
        } else {
            holder.textView.setText("");
        }

        // Menangani long-click untuk mengirim log ke listener
        holder.itemView.setOnLongClickListener(v -> {
            // A null text is sent as "null\n", because Java string concatenation turns null into
            // "null".
            longClickListener.onLogLongClicked(string.text + "\n");
            return true; // return true berarti event sudah di-handle
        });
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.log_item,
                parent, false);
        return new LogViewHolder(v);
    }

    // Interface untuk mendengarkan event long-click
    public interface OnLogLongClickListener {
        void onLogLongClicked(String logText);
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LogViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.log_item);
        }
    }
}

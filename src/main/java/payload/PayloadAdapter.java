/*
 * Backs the payload spinner with the list it is given, reading it live, so the count and the rows
 * follow that list's current contents. Each row reuses the recycled view or inflates
 * layout_payload_item, then fills in the entry's name and detail.
 */
package payload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import worldvpn.worldvpn.appvpn.R;

/**
 * Shows each payload of the list by name and detail in the payload spinner.
 */
public final class PayloadAdapter extends BaseAdapter {
    public final Context context;
    public final List<PayloadItem> items;
    public final Spinner spinner;

    public PayloadAdapter(Context context, List<PayloadItem> items, Spinner spinner) {
        this.context = context;
        this.items = items;
        this.spinner = spinner;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PayloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a place in the list, not a particular
        // payload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view passed back by the spinner is refilled instead of being inflated again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_payload_item, parent, false);
        PayloadItem item = items.get(position);
        ((TextView) view.findViewById(R.id.payload_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.payload_detail)).setText(item.detail);
        return view;
    }
}

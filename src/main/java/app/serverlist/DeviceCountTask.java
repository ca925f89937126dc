/*
 * Runs on the main looper after a status request succeeds. It parses the body as one or more JSON
 * objects and builds an active-of-limit label and a load color for each. Each label is stored in
 * the adapter's cache under this row's position and then bound onto the image and text views
 * captured with the request. When the body holds several objects, each one overwrites the same
 * cache key, so the last one stays shown.
 */
package app.serverlist;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import worldvpn.worldvpn.appvpn.R;

public final class DeviceCountTask implements Runnable {
    public final ResponseCallback owner;
    public final String json;
    public final int position;
    public final ImageView imageView;
    public final TextView textView;

    public DeviceCountTask(ResponseCallback owner, String json, int position, ImageView imageView, TextView textView) {
        this.owner = owner;
        this.json = json;
        this.position = position;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public final void run() {
        ResponseCallback owner = this.owner;
        String json = this.json;
        int position = this.position;
        ImageView imageView = this.imageView;
        TextView textView = this.textView;
        ServerSpinnerAdapter adapter = owner.adapter;
        try {
            // Wrapping the body in brackets lets a single object, or several comma-separated
            // objects, parse as a JSON array. Any other shape throws JSONException, and nothing is
            // cached or bound.
            JSONArray array = new JSONArray("[" + json + "]");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Both keys must exist. A missing key throws JSONException and ends the loop,
                // leaving labels bound for earlier objects in place.
                String active = item.getString("active");
                String limit = item.getString("limite");
                String label = String.format(Locale.ENGLISH, adapter.context.getString(R.string.active_device), active, limit);

                // Both values must parse as doubles to get a load color; otherwise the label turns
                // blue.
                boolean numeric;
                try {
                    Double.parseDouble(active);
                    Double.parseDouble(limit);
                    numeric = true;
                } catch (NumberFormatException e) {
                    numeric = false;
                }

                int color;
                if (numeric) {
                    double activeCount = Double.parseDouble(active);
                    double limitCount = Double.parseDouble(limit);
                    // Zero active is tested first. With limit 10, active 0 is gray, above 5 and
                    // below 10 is orange, 10 or more is red, and 1 through 5 is green, since 5 is
                    // not above half.
                    if (activeCount == 0) {
                        color = ContextCompat.getColor(adapter.context, R.color.colorGray);
                    } else if (activeCount > limitCount / 2 && activeCount < limitCount) {
                        color = ContextCompat.getColor(adapter.context, R.color.material_orange_dark);
                    } else if (activeCount >= limitCount) {
                        color = ContextCompat.getColor(adapter.context, R.color.material_red);
                    } else {
                        color = ContextCompat.getColor(adapter.context, R.color.material_green);
                    }
                } else {
                    color = ContextCompat.getColor(adapter.context, R.color.material_blue);
                }
                adapter.cache.put(position, new StatusLabel(label, color));

                // The key was just written on this same thread, so this read always finds the new
                // label.
                if (adapter.cache.containsKey(position)) {
                    StatusLabel cached = adapter.cache.get(position);
                    if (cached != null) {
                        adapter.bindLabel(imageView, textView, cached.text, cached.color);
                    }
                }
            }
        } catch (JSONException e) {
            // malformed response: the default label stays
        }
    }
}

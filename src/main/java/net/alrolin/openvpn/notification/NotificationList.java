/*
 * Loads the backend's "/notice" once on opening, reads its "list" array and adds one text row per
 * notice, then refreshes the list view. A parse failure or a network error shows the failure toast
 * instead. It uses the same endpoint as NotificationAdmin, which reads the "admin" and "update"
 * fields.
 */
package net.alrolin.openvpn.notification;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import config.AppConfig;

import core.RequestQueues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import worldvpn.worldvpn.appvpn.R;

/** The backend's list of notices, newest as the backend orders them, one row each. */
public class NotificationList extends AppCompatActivity {
    public final ArrayList<String> notices = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        // The adapter wraps the notices list itself, so rows added to it appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, notices);
        ((ListView) findViewById(R.id.notice_list)).setAdapter(adapter);
        RequestQueues.of(this).add(new StringRequest(Request.Method.GET, AppConfig.server() + "/notice",
                response -> {
                    try {
                        JSONArray list = new JSONObject(response).getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject notice = list.getJSONObject(i);
                            // Each row is the date, two spaces and the title, then the message on
                            // a second line. Missing fields become "", so a notice with only
                            // "title" "A" and "message" "B" shows "  A" over "B".
                            notices.add(notice.optString("date") + "  " + notice.optString("title") + "\n" + notice.optString("message"));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Toast.makeText(this, getString(R.string.error_fail_load), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, getString(R.string.error_fail_load), Toast.LENGTH_SHORT).show()));
    }
}

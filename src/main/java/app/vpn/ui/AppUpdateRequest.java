/*
 * Volley string request that posts a fixed form to the given URL and hands the reply to the
 * caller's listeners. Its six keys are the same ones AppUpdater.handleUpdateResponse reads from
 * the JSON reply.
 */
package app.vpn.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class AppUpdateRequest extends StringRequest {
    public AppUpdateRequest(String update_url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // Method code 1 is Volley's POST, so the map from getParams is sent as the form body.
        super(1, update_url, responseListener, errorListener);
    }

    @Override
    public final Map<String, String> getParams() {
        // Each key is sent with its own name as the value, and a new map is built on every call.
        Map<String, String> params = new HashMap<>();
        params.put("message_app_en", "message_app_en");
        params.put("message_app_my", "message_app_my");
        params.put("message_app_th", "message_app_th");
        params.put("link_app", "link_app");
        params.put("last_version_app", "last_version_app");
        params.put("current_version", "current_version");

        return params;
    }
}

/*
 * Builds a Volley POST whose form body names the backend keys to return, choosing the key set by
 * mode; the listener receives the raw response string.
 */
package net.alrolin.openvpn;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * POST to the backend naming the keys wanted: mode 0 the profile files list (as OpenVPNClientFiles),
 * mode 1 the payload list.
 */
public final class ConfigRequest extends StringRequest {
    /**
     * Row 0 serves mode 0 and row 1 serves mode 1; any other mode makes getParams throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[][] KEYS = {
            {"Files", "PassFile", "VersionFile", "MessageFileEn", "MessageFileMy", "MessageFileTh"},
            {"version", "message_en", "message_my", "message_th", "payload"}};
    public final int mode;

    public ConfigRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, int mode) {
        super(Method.POST, url, listener, errorListener);
        this.mode = mode;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // Each key is posted as its own value, so mode 1 sends version=version, payload=payload
        // and so on.
        for (String key : KEYS[mode]) {
            params.put(key, key);
        }
        return params;
    }
}

/*
 * Volley string request that sends a fixed set of form fields to the given URL and passes the
 * response text or the error to the two listeners it is given.
 */
package net.alrolin.openvpn;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * @noinspection ALL
 */
public final class OpenVPNClientFiles extends StringRequest {

        public   OpenVPNClientFiles(String url, Response.Listener<String> listener1, Response.ErrorListener listener2) {
            // Method code 1 is Volley's POST, so the map from getParams is sent as the form body.
            super(1, url, listener1, listener2);

        }

        @Override
        public final Map<String, String> getParams() {
            // A new map is built on each call, and every field is sent with its own key as its
            // value.
            HashMap<String, String> params = new HashMap<>();
            params.put("Files", "Files");

            params.put("PassFile", "PassFile");
            params.put("VersionFile", "VersionFile");

            params.put("MessageFileEn", "MessageFileEn");
            params.put("MessageFileMy", "MessageFileMy");
            params.put("MessageFileTh", "MessageFileTh");
            return params;
        }



}

/*
 * Volley error listener that only prints the error's stack trace and leaves the UI unchanged.
 */
package app.vpn.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorLogListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}

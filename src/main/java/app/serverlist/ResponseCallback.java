/*
 * Receives the OkHttp result of one row's status request and hands a usable body to the main
 * looper. Responses outside 200–299 and blank bodies are closed and dropped, so the row keeps the
 * default label that createView set.
 */
package app.serverlist;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ResponseCallback implements Callback {
    public final ServerSpinnerAdapter adapter;
    public final int position;
    public final ImageView imageView;
    public final TextView textView;

    public ResponseCallback(ServerSpinnerAdapter adapter, int position, ImageView imageView, TextView textView) {
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // No answer from the server: the row keeps its gray zero label.
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        if (!(200 <= code && code < 300)) {
            response.close();
            return;
        }

        // The whole body is read into a string on the callback thread; DeviceCountTask receives
        // only this string.
        final String json = response.body().string();
        if (json.trim().isEmpty()) {
            response.close();
            return;
        }

        // Parsing and binding are posted to the adapter's main-looper handler because Android
        // views must be updated on the UI thread.
        adapter.handler.post(new DeviceCountTask(this, json, position, imageView, textView));
    }
}

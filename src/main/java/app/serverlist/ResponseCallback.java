package app.serverlist;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import zb.w_2;

public final class ResponseCallback implements zb.e_2 {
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
    public final void a(w_2 response) throws IOException {
        int code = response.x;
        // Non-2xx responses close and return, leaving the default gray label.
        if (!(200 <= code && code < 300)) {
            response.close();
            return;
        }

        // The body is read here. View updates go through the adapter's handler, which runs on the
        // main looper.
        final String json = response.A.i();
        // A blank body is treated like a failed response.
        if (json.trim().isEmpty()) {
            response.close();
            return;
        }

        adapter.handler.post(new DeviceCountTask(this, json, position, imageView, textView));
    }
}

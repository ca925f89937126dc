package support;

import android.content.Context;

/** The push-message store the main screen creates at start; FirebaseMessaging.l holds the app's one. */
public final class ResponseHandler {
    public final Context context;

    public ResponseHandler(Context context) {
        this.context = context;
    }
}

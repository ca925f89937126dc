package results;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

/** Result of a screen or permission request whose outcome the main screen does not use; it is logged. */
public final class ResultHandler implements ActivityResultCallback {
    public final int mode;

    public ResultHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onActivityResult(Object result) {
        Log.d("OpenVPNClient", "result " + mode + ": " + result);
    }
}

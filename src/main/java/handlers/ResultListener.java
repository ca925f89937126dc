package handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import net.alrolin.openvpn.OpenVPNClient;

import tasks.TaskListener;
import tasks.TaskState;

/**
 * Results that come back to the main screen. Mode 0: VPN consent, the connection starts when it
 * was given. Mode 1: the storage permission. Modes 3 and 4: the profile and proxy screens closed,
 * so the profile area is rebuilt. Mode 28: the push-topic subscription finished. Mode 29: a picked
 * gallery picture, stored under "image_gallery" and shown.
 */
public final class ResultListener implements ActivityResultCallback, TaskListener {
    public final OpenVPNClient client;
    public final int mode;

    public ResultListener(int mode) {
        this(null, mode);
    }

    public ResultListener(OpenVPNClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public final void onActivityResult(Object result) {
        boolean ok = result instanceof ActivityResult && ((ActivityResult) result).getResultCode() == Activity.RESULT_OK;
        if (mode == 0) {
            if (ok)
                client.startVpnConnection();
        } else if (mode == 3 || mode == 4) {
            client.updateProfileUi(65536, null, client.isConnected());
        } else if (mode == 29 && ok && ((ActivityResult) result).getData() != null) {
            try {
                Bitmap picture = MediaStore.Images.Media.getBitmap(client.getContentResolver(),
                        ((ActivityResult) result).getData().getData());
                client.prefs.K("image_gallery", client.encodeBitmap(picture));
                client.loadGalleryImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("OpenVPNClient", "result " + mode + ": " + result);
        }
    }

    @Override
    public final void onComplete(TaskState task) {
        Log.d("OpenVPNClient", "topic subscription done: " + task.successful);
    }
}

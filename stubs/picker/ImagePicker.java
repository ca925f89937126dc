package picker;

import android.content.Intent;

import net.alrolin.openvpn.ImageResultHandler;

/**
 * Stand-in for the image-picker library (not served by a registry): opens the system picker for
 * an image and hands the result to the handler's launcher. The size limits are kept for the
 * caller; OpenVPNClient.encodeBitmap applies the pixel limit when it stores the picture.
 */
public final class ImagePicker {
    public final Object activity;
    public boolean crop;
    public long maxSize;
    public int maxWidth;
    public int maxHeight;

    public ImagePicker(Object activity) {
        this.activity = activity;
    }

    public final void start(ImageResultHandler handler) {
        handler.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
    }
}

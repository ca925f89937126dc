package app.images;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import worldvpn.worldvpn.appvpn.R;

/** Loads the country flags that ship as assets/flags/NAME.png. */
public final class ImageLoader {
    public final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public final void load(String name, ImageView view) {
        try (InputStream in = context.getAssets().open("flags/" + name + ".png")) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A country without a flag file shows the launcher icon, as unknown names do.
            view.setImageResource(R.mipmap.ic_launcher);
        }
    }
}

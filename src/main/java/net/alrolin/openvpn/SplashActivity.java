/*
 * Splash screen that hides navigation and shows a logo and a title read from preferences, falling
 * back to app resources when they are missing. It then starts a SplashTimer with this activity and
 * 5000L.
 */
package net.alrolin.openvpn;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import util.NavigationHider;

import storage.PreferenceStore;

import worldvpn.worldvpn.appvpn.R;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
    public CircleImageView logoImage;
    public TextView titleText, timerText;
    public PreferenceStore prefs;
    public long elapsedMillis;
    public static final int INITIAL_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        NavigationHider hideNav = new NavigationHider(this);
        hideNav.hide(this);

        prefs = new PreferenceStore(this);
        logoImage = (CircleImageView) findViewById(R.id.splash_activity_image);
        titleText = (TextView) findViewById(R.id.splash_activity_title);
        // When no image is stored, String.valueOf turns null into the text "null", and that does
        // not decode to a bitmap. A malformed stored string makes Base64.decode throw.
        byte[] decodedString = Base64.decode(String.valueOf(prefs.getString("image_profile", null)), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // decodeByteArray returns null for bytes that are not a supported image, and that case
        // shows the round launcher icon.
        if(decodedByte != null){ logoImage.setImageBitmap(decodedByte); } else { logoImage.setImageResource(R.mipmap.ic_launcher_round); }
        String titleText_ = prefs.getString("name_title", "");
        // An empty or missing title falls back to the app name resource.
        if(!titleText_.equals("")){ titleText.setText(titleText_); } else { titleText.setText(getString(R.string.app_name)); }
        timerText = (TextView) findViewById(R.id.timer);
        // timerText is bound before the timer starts.
        new SplashTimer(this, 5000L).start();
    }
}

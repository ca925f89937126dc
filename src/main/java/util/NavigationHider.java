package util;

import android.app.Activity;
import android.view.View;

/** Hides the navigation and status bars of a full-screen activity such as the splash screen. */
public final class NavigationHider {
    public final Activity activity;

    public NavigationHider(Activity activity) {
        this.activity = activity;
    }

    public final void hide(Activity target) {
        // Sticky immersive mode: the bars come back on a swipe and hide again by themselves.
        target.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

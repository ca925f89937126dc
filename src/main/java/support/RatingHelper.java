package support;

import android.app.Activity;
import android.content.Context;

/** Holds the activity that the rating prompt is shown over (the main screen attaches itself). */
public final class RatingHelper {
    public final Context context;
    public Activity activity;

    public RatingHelper(Context context) {
        this.context = context;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }
}

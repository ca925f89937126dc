package consent;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the consent form's dismissed listener: a(error) hears the outcome, null on success. */
public final class ConsentCallback {
    public final ConsentStatus status;
    public final Activity activity;

    public ConsentCallback(ConsentStatus status, Activity activity) {
        this.status = status;
        this.activity = activity;
    }

    public void a(s4.a_2 formError) {
        if (formError != null) {
            Log.w("Consent", formError.a + ": " + formError.b);
        }
    }
}

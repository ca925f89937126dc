/*
 * Serves as two different callbacks depending on the owner it was built with. As a Volley string
 * listener, it shows a toast for an empty reply and otherwise hands the parsed JSON to an
 * AppUpdater owner. As the d() callback, it shows a loaded form full-screen for a ConsentStatus
 * owner. Each method casts the owner to the type it needs, so an instance must only receive the
 * call matching its owner, or the cast throws ClassCastException. The form path requires the main
 * thread, refuses a second show while form.h is true, and reports every failure through one
 * ConsentCallback.
 */
package app.vpn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;

import a8.b_2;
import a8.i_2;

import consent.ConsentCallback;
import consent.ConsentStatus;

import i6.h1_2;
import i6.k_2;
import i6.m_2;

import org.json.JSONException;
import org.json.JSONObject;

import worldvpn.worldvpn.appvpn.R;

public final class ConsentFormCallback implements Response.Listener<String>, i_2 {

    public final Activity activity;
    /**
     * Holds either an AppUpdater or a ConsentStatus; onResponse and d() cast it without checking
     * which.
     */
    public final Object owner;

    public ConsentFormCallback(Object owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        AppUpdater updater = (AppUpdater) this.owner;
        Activity activity = this.activity;
        // response must be a non-null String, or isEmpty() throws.
        Log.d("Response", response);
        if (response.isEmpty()){
            Toast.makeText(
                    activity,
                    "".concat(
                            activity.getString(
                                    R.string.error_app
                            )
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // Malformed JSON is only printed, so handleUpdateResponse is not called and the user
            // sees no message.
            try {
                updater.handleUpdateResponse(
                        new JSONObject(response)
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void d(b_2 loadedForm) {
        ConsentStatus ump = (ConsentStatus)owner;
        Activity activity = this.activity;
        // The loaded form is shown as a full-screen dialog only when info.a() is 2
        if (ump.info.a() == 2){
            ConsentCallback callback = new ConsentCallback(ump, activity);
            m_2 form = (m_2) loadedForm;
            // The thread check runs before form.h is touched, so a call from a background thread
            // throws without marking the form as shown.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Method must be call on main thread.");
            }
            h1_2 error;
            // compareAndSet switches form.h from false to true only for the first caller; any
            // later call builds error code 3, with form.l choosing which of the two messages is
            // used.
            if (!form.h.compareAndSet(false, true)) {
                error = new h1_2(3,
                        !form.l ? "ConsentForm#show can only be invoked once."
                        : "Privacy options form is being loading. Please try again later.");
            } else {
                k_2 callbacks = new k_2(form, activity);
                form.a.registerActivityLifecycleCallbacks(callbacks);
                form.k.set(callbacks);
                form.b.a = activity;
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(form.g);
                // With cancelable false, the back key does not dismiss the dialog, so only the
                // form's own handling can close it.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                if (window != null) {
                    // MATCH_PARENT in both directions, so the dialog fills the screen.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Color 0 is fully transparent, so only the form's own content is drawn over
                    // the translucent theme.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    // The callback is stored only on this success path, just before show(); the
                    // shown dialog is then kept in form.f and the presented event is sent with an
                    // empty payload.
                    form.j.set(callback);
                    dialog.show();
                    form.f = dialog;
                    form.g.a("UMP_messagePresented", "");
                    return;
                }
                // Reached only when the dialog has no window. From here, control goes to the same
                // callback.a call as the already-shown case.
                error = new h1_2(3, "Activity with null windows is passed in.");
            }
            // Both failure paths end here: the h1_2 built above is turned into a value by a() and
            // handed to the consent callback.
            callback.a(error.a());
        }
    }
}

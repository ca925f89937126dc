package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.internal.measurement.r2_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rating dialog's buttons, wired as OpenVPNClient wires them: rate, later, never. */
@RunWith(RobolectricTestRunner.class)
public class AdsRatingPromptTest {
    private Activity activity;
    private r2_2 prefs;

    private void clickOnPrompt(int button) {
        RatingPrompt prompt = new RatingPrompt(activity);
        prefs.H(12L, "launch_count");
        prefs.H(1000L, "date_firstlaunch");
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("t").setMessage("m")
                .setPositiveButton("rate", prompt).setNegativeButton("never", prompt)
                .setNeutralButton("later", prompt).setOnCancelListener(prompt).create();
        dialog.show();
        dialog.getButton(button).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateOpensTheStorePageLaterCountsAgainNeverStopsAsking() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = new r2_2(activity);

        clickOnPrompt(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0L, prefs.u("launch_count"));
        assertEquals(0L, prefs.u("date_firstlaunch"));
        assertFalse(prefs.s("dont_show_again", false));

        clickOnPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.s("dont_show_again", false));
        assertEquals(12L, prefs.u("launch_count"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        prefs.J("dont_show_again", false);
        clickOnPrompt(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.s("dont_show_again", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}

/*
 * Robolectric tests of OpenVPNClient's time earning and its rating prompt. Each test first calls
 * PreferenceStore.H with keys such as end_time, launch_count or date_firstlaunch. It then launches
 * the activity through launchMainScreen, which registers the InjectorService and OpenVPNService
 * binders beforehand. WatchedRewardedAdShadow.fills chooses whether the rewarded ad fills, and it
 * is reset to false after every test.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import build.BuildInfo;
import storage.PreferenceStore;

import config.AppConfig;

import net.alrolin.openvpn.service.InjectorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import worldvpn.worldvpn.appvpn.R;

/**
 * Earning time from the main screen: the add-time button's dialog, the rewarded ad (stand-in) and
 * the app's reward handler; at the maximum the limit dialog instead. Start-up with ad stand-ins that
 * fill nothing leaves the screen working. The rating prompt after ten launches and fourteen days.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsMainScreenTest {
    /**
     * One hour in ms. 2 * HOUR leaves room below the maximum, while BuildInfo.max() - HOUR / 2
     * leaves less than the one-hour reward the success text shows.
     */
    private static final long HOUR = 3600000L;

    @After
    public void noFillAgain() {
        // The field is static, so it is put back to no fill to keep a filled ad out of the next
        // test.
        WatchedRewardedAdShadow.fills = false;
    }

    /** Opens the main screen as the launcher does, with OpenVPNService (and its injector) to bind to. */
    static OpenVPNClient launchMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        InjectorService injector = Robolectric.buildService(InjectorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, InjectorService.class),
                new ComponentName(app, InjectorService.class), injector.binder);
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, OpenVPNService.class).setAction("WORLDVPN.BIND"),
                new ComponentName(app, OpenVPNService.class), service.binder);
        OpenVPNClient client = Robolectric.buildActivity(OpenVPNClient.class, new Intent(app, OpenVPNClient.class)).setup().get();
        // One idle lets start-up work posted to the main thread run before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    private OpenVPNClient start(long endTime) {
        // This is written before the launch, so the TimeTracker built at start-up reads this end
        // time through its load.
        new PreferenceStore(RuntimeEnvironment.getApplication()).H(endTime, "end_time");
        // a device up for a while: the start-up update check runs, just before the add-time tap
        SystemClock.sleep(2000);
        return launchMainScreen();
    }

    private Dialog clickAddTime(OpenVPNClient client) {
        client.findViewById(R.id.add_time_button).performClick();
        // The button shows the add-time dialog below the maximum and the limit dialog at it;
        // either is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void startUpWithAdsThatFillNothingAndAddTimeSaysNoAd() {
        long end = System.currentTimeMillis() + 2 * HOUR;
        OpenVPNClient client = start(end);
        // the banner, the interstitial and the rewarded ad load nothing, the screen goes on
        assertNull(client.interstitialAd);
        // A null adView or an empty one both count as no banner.
        assertEquals(0, client.adView == null ? 0 : client.adView.getChildCount());
        // The countdown still runs with no ads loaded.
        assertTrue(client.timeTracker.running);

        clickAddTime(client).findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no fill, start only shows the failed-load toast, and the end time stays exactly as
        // seeded.
        assertEquals(client.getString(R.string.failed_load_rewarded), ShadowToast.getTextOfLatestToast());
        assertEquals(end, client.timeTracker.prefs.u(client.timeTracker.endTimeKey));
    }

    @Test
    public void watchedRewardedAdMovesTheEndTime() {
        WatchedRewardedAdShadow.fills = true;
        long end = System.currentTimeMillis() + 2 * HOUR;
        OpenVPNClient client = start(end);
        Dialog dialog = clickAddTime(client);
        dialog.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The move must equal AppConfig.type() times the reward hours; the success text below
        // shows that as 0 days 1 hour.
        long moved = client.timeTracker.prefs.u(client.timeTracker.endTimeKey) - end;
        assertEquals(AppConfig.type() * Long.parseLong(client.prefs.getRewardHours()), moved);
        assertTrue(client.timeTracker.running);
        String added = "0" + client.getString(R.string.day) + " 1" + client.getString(R.string.hour) + " 0"
                + client.getString(R.string.minute) + " 0" + client.getString(R.string.second);
        assertEquals(String.format(client.getString(R.string.add_time_success), added), client.errorView.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(client.getString(R.string.add_time)));
        // The ad holder is cleared once the reward is handled.
        assertNull(client.adHolder);
    }

    @Test
    public void atTheMaximumTheLimitDialogShowsAndNoTimeIsAdded() {
        // Half an hour under the maximum, which is less than the one-hour reward, so the add-time
        // button opens the limit dialog instead.
        long end = System.currentTimeMillis() + BuildInfo.max() - HOUR / 2;
        OpenVPNClient client = start(end);

        Dialog dialog = clickAddTime(client);
        assertEquals(client.getString(R.string.limit_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Start in the limit dialog adds nothing, and the add-time button stays visible.
        assertEquals(end, client.timeTracker.prefs.u(client.timeTracker.endTimeKey));
        assertEquals(View.VISIBLE, client.findViewById(R.id.add_time_button).getVisibility());
    }

    /**
     * The main screen asks on the 10th launch once 14 days have passed since the first; "later"
     * starts the count over, "rate" opens the store page and stops the asking.
     */
    @Test
    public void promptAfterTenLaunchesAndFourteenDays() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        long day = 86400000L;
        // Count 8 with a first launch 15 days back: this launch raises it to 9, one short of ten,
        // so no prompt.
        store.H(8L, "launch_count");
        store.H(System.currentTimeMillis() - 15 * day, "date_firstlaunch");
        launchMainScreen();
        assertEquals(9L, store.u("launch_count"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The next launch reaches ten, but only 13 days have passed, so still no prompt.
        store.H(System.currentTimeMillis() - 13 * day, "date_firstlaunch");
        launchMainScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        store.H(System.currentTimeMillis() - 15 * day, "date_firstlaunch");
        // With 15 days set again and the count past ten, this launch shows the prompt.
        launchMainScreen();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The neutral button is "later"; both stored values go back to 0.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0L, store.u("launch_count"));
        assertEquals(0L, store.u("date_firstlaunch"));

        // Reseeded to 9 so that the next launch reaches ten with 15 days passed.
        store.H(9L, "launch_count");
        store.H(System.currentTimeMillis() - 15 * day, "date_firstlaunch");
        OpenVPNClient client = launchMainScreen();
        // The positive button is "rate" and opens the market details page for this package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + client.getPackageName(), shadowOf(client).getNextStartedActivity().getDataString());
        launchMainScreen();
        // After rating, a further launch no longer raises the count, which stays at the 10 it
        // reached.
        assertEquals(10L, store.u("launch_count"));
    }
}

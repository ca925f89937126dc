package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import worldvpn.worldvpn.appvpn.R;

/** The about screen as AboutOrSettingsClick opens it: the backend's prosim data in carrier cards. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAboutTest {
    ScreensBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    static String text(WorldVpnAbout about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPromotionsAndTogglesCards() throws Exception {
        backend = new ScreensBackend("prosim.json", "{\"update\":\"2026-12-01\",\"dtac\":\"dtac 10GB\",\"true\":\"\",\"ais\":\"ais 5GB\"}");
        WorldVpnAbout about = Robolectric.buildActivity(WorldVpnAbout.class).setup().get();
        assertTrue(ScreensBackend.waitFor(() -> text(about, R.id.dtac_full).equals("dtac 10GB")));
        assertEquals("Updated: 2026-12-01", text(about, R.id.about_update));
        assertEquals(about.getString(R.string.about_version, about.getString(R.string.app_name), "64"), about.versionText.getText().toString());
        assertEquals("ais 5GB", text(about, R.id.ais_short));
        // A carrier without a promotion has no card.
        assertEquals(View.GONE, about.findViewById(R.id.card_true).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.card_dtac).getVisibility());

        // A tap on a card opens its full text; a second tap closes it.
        about.findViewById(R.id.card_ais).performClick();
        assertEquals(View.VISIBLE, about.expandedSection.getVisibility());
        assertEquals(View.GONE, about.collapsedSection.getVisibility());
        about.findViewById(R.id.card_ais).performClick();
        assertEquals(View.GONE, about.expandedSection.getVisibility());

        // A refresh the user asks for closes its dialog and says so (with the notification sound,
        // which Robolectric's media player plays once it knows the media).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(media -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        about.findViewById(R.id.about_refresh).performClick();
        assertTrue(ScreensBackend.waitFor(() -> !about.loadingDialog.isShowing()));
        assertEquals(about.getString(R.string.build_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRefreshClosesTheDialogAndKeepsTheStoredData() throws Exception {
        backend = new ScreensBackend("prosim.json", null);
        WorldVpnAbout about = Robolectric.buildActivity(WorldVpnAbout.class).setup().get();
        about.findViewById(R.id.about_refresh).performClick();
        assertTrue(ScreensBackend.waitFor(() -> !about.loadingDialog.isShowing()));
        assertEquals("Could not load the promotions", ShadowToast.getTextOfLatestToast());
        assertEquals(0, about.prefs.getInt("prosim_refresh_check", 0));
        assertFalse(about.prefs.getString("prosim", "").contains("dtac"));
    }
}

/*
 * Tests the payload editor screen through its buttons, on top of the service that ServiceTestBase
 * starts. Values are stored in the preference store, then the screen loads them, refuses a blank
 * host, saves, and a second instance loads the saved host and resets it. The two screen instances
 * share the one store, so the order of steps matters.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import worldvpn.worldvpn.appvpn.R;

/** The payload editor screen, driven from its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PayloadEditorTest extends ServiceTestBase {
    @Test
    public void loadsSavesAndResets() {
        PayloadDialogTest.bindScreens(service);
        prefs.putString("host", "old.example");
        prefs.putBoolean("keep_alive", true);
        OpenVPNPayload screen = Robolectric.buildActivity(OpenVPNPayload.class).setup().get();
        assertEquals("old.example", screen.hostEdit.getText().toString());
        // The screen fills its fields from the stored values when it is set up.
        assertTrue(screen.keepAliveBox.isChecked());

        // Nothing saved here yet: reset only says so.
        screen.resetButton.performClick();
        assertEquals(screen.getString(R.string.host_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // An empty host is refused and nothing is written.
        screen.hostEdit.setText(" ");
        screen.saveButton.performClick();
        // Two toasts so far: the reset notice and now the refusal. A host of a single space counts
        // as empty.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("old.example", prefs.getString("host", null));

        screen.hostEdit.setText("new.example");
        screen.onlineHostBox.setChecked(true);
        screen.saveButton.performClick();
        assertEquals("new.example", prefs.getString("host", null));
        assertTrue(prefs.getBoolean("x_online_host"));
        // A save that is accepted writes the fields and then finishes the screen.
        assertTrue(screen.isFinishing());

        // Reset asks first; its confirm clears every field and what was saved.
        OpenVPNPayload again = Robolectric.buildActivity(OpenVPNPayload.class).setup().get();
        assertEquals("new.example", again.hostEdit.getText().toString());
        again.resetButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that confirms the reset.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted before the store is read.
        idle();
        // The host is left as an empty string rather than removed, while the header key has no
        // value.
        assertEquals("", prefs.getString("host", null));
        assertFalse(prefs.getBoolean("x_online_host") || prefs.getBoolean("keep_alive"));
        assertNull(prefs.getString("header", null));
        assertTrue(again.isFinishing());
    }
}

/*
 * Robolectric tests of OpenVPNClient's payload controls, built on ServiceTestBase. openScreen
 * seeds a two-entry payload list into preferences, binds the screen to the base's service and
 * launches the screen. Each test then works the dialog that PayloadDialogClick opens, or the
 * list/custom switch and the payload spinner, and checks toasts, view visibility and the
 * preferences written.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.vpn.ui.PayloadDialogClick;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import worldvpn.worldvpn.appvpn.R;

/** The main screen's payload controls: the custom payload dialog, the list/custom switch and the payload spinner. */
@RunWith(RobolectricTestRunner.class)
public class PayloadDialogTest extends ServiceTestBase {
    /**
     * Single-quoted JSON with a ws entry W on port 8080 and an ssl entry S on port 8443; the
     * spinner lists both, and the ws test expects W's 8080 to be saved when no port is typed.
     */
    static final String LIST = "{'payload':[{'type':'ws','name':'W','detail':'','payload':'GET','proxy':'p','port':'8080'},"
            + "{'type':'ssl','name':'S','detail':'','payload':'HEAD','proxy':'','port':'8443'}]}";
    OpenVPNClient client;

    @Before
    public void openScreen() {
        // Written before the activity is built, so the list is already in preferences when the
        // screen starts.
        prefs.putString("newPayload", LIST);
        bindScreens(service);
        client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    /** Screens bind OpenVPNService with WORLDVPN.BIND, as on a device. */
    static void bindScreens(OpenVPNService service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OpenVPNService.class)
                .setAction("WORLDVPN.BIND"), new ComponentName(app, OpenVPNService.class), service.binder);
    }

    AlertDialog open() {
        // past the one-second guard against double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The handler is called directly with a null view, and the dialog it shows is then fetched
        // as the latest one.
        new PayloadDialogClick(client).onClick(null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void wsSaveWantsEachFieldThenTakesTheListPort() {
        prefs.putBoolean("switch_compat_port_ws", true);
        AlertDialog dialog = open();
        dialog.findViewById(R.id.btn_payload_ws_save).performClick();
        // Saving with every field empty raises two toasts, the latest asking for the proxy, and
        // leaves the dialog open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(client.getString(R.string.please_put_proxy), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.editText_payload_ws, "GET");
        type(dialog, R.id.editText_proxy_ws, "127.0.0.1");
        dialog.findViewById(R.id.btn_payload_ws_save).performClick();
        assertEquals("127.0.0.1", prefs.getString("proxy_ws", null));
        // No port was typed: with switch_compat_port_ws on, the ws entry's 8080 from the list is
        // saved as port_ws and the dialog closes.
        assertEquals("8080", prefs.getString("port_ws", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sslRadioShowsSslSectionAndManualPortIsRequired() {
        AlertDialog dialog = open();
        dialog.findViewById(R.id.radioButtonSsl).performClick();
        // One click on the SSL radio both stores its id and swaps the visible section from WS to
        // SSL.
        assertEquals(R.id.radioButtonSsl, prefs.getInt("selectedRadioButtonId", 0));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_ssl).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_ws).getVisibility());

        type(dialog, R.id.editText_payload_ssl, "HEAD");
        dialog.findViewById(R.id.btn_payload_ssl_save).performClick();
        // Without a compat switch the SSL port must be typed; the save is refused with a toast and
        // the dialog stays open until 443 is entered.
        assertEquals(client.getString(R.string.please_put_port), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        type(dialog, R.id.editText_port_ssl, "443");
        dialog.findViewById(R.id.btn_payload_ssl_save).performClick();
        assertEquals("443", prefs.getString("port_ssl", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchTogglesListAndCustomAndSpinnerStoresThePick() {
        // Checked means custom: the custom layout shows, the spinner hides and switchPayloadState
        // is stored as true.
        client.payloadSwitch.setChecked(true);
        assertEquals(View.VISIBLE, client.payloadLayout.getVisibility());
        assertEquals(View.GONE, client.payloadSpinner.getVisibility());
        assertTrue(prefs.getBoolean("switchPayloadState"));

        client.payloadSwitch.setChecked(false);
        assertEquals(View.VISIBLE, client.payloadSpinner.getVisibility());
        assertEquals(2, client.payloadSpinner.getAdapter().getCount());
        // The idle lets the spinner's posted selection callback run, which stores the ssl entry's
        // type, payload, port and name under four keys.
        client.payloadSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ssl HEAD 8443 S", prefs.getString("payloadType", null) + " " + prefs.getString("payloadData", null)
                + " " + prefs.getString("payloadPort", null) + " " + prefs.getString("payloadName", null));
    }
}

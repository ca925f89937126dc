package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.vpn.ui.PayloadDialogClick;

import com.google.android.gms.internal.measurement.r2_2;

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
public class PayloadDialogTest {
    static final String LIST = "{\"payload\":["
            + "{\"type\":\"ws\",\"name\":\"WS one\",\"detail\":\"d\",\"payload\":\"GET / [crlf][crlf]\",\"proxy\":\"10.0.0.1\",\"port\":\"8080\"},"
            + "{\"type\":\"ssl\",\"name\":\"SSL one\",\"detail\":\"d\",\"payload\":\"HEAD / [crlf][crlf]\",\"proxy\":\"\",\"port\":\"8443\"}]}";
    OpenVPNClient client;
    r2_2 prefs;

    @Before
    public void setUp() {
        prefs = new r2_2(RuntimeEnvironment.getApplication());
        prefs.putString("newPayload", LIST);
        client = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    AlertDialog open() {
        // past the one-second guard against double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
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
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(client.getString(R.string.please_put_proxy), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.editText_payload_ws, "GET / [crlf][crlf]");
        type(dialog, R.id.editText_proxy_ws, "127.0.0.1");
        dialog.findViewById(R.id.btn_payload_ws_save).performClick();
        assertEquals("GET / [crlf][crlf]", prefs.getString("payload_ws", null));
        assertEquals("127.0.0.1", prefs.getString("proxy_ws", null));
        assertEquals("8080", prefs.getString("port_ws", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sslRadioShowsSslSectionAndManualPortIsRequired() {
        AlertDialog dialog = open();
        dialog.findViewById(R.id.radioButtonSsl).performClick();
        assertEquals(R.id.radioButtonSsl, prefs.getInt("selectedRadioButtonId", 0));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_ssl).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_ws).getVisibility());

        type(dialog, R.id.editText_payload_ssl, "HEAD / [crlf][crlf]");
        dialog.findViewById(R.id.btn_payload_ssl_save).performClick();
        assertEquals(client.getString(R.string.please_put_port), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        type(dialog, R.id.editText_port_ssl, "443");
        dialog.findViewById(R.id.btn_payload_ssl_save).performClick();
        assertEquals("443", prefs.getString("port_ssl", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchTogglesListAndCustomAndSpinnerStoresThePick() {
        client.payloadSwitch.setChecked(true);
        assertEquals(View.VISIBLE, client.payloadLayout.getVisibility());
        assertEquals(View.GONE, client.payloadSpinner.getVisibility());
        assertTrue(prefs.getBoolean("switchPayloadState"));

        client.payloadSwitch.setChecked(false);
        assertEquals(View.VISIBLE, client.payloadSpinner.getVisibility());
        assertEquals(2, client.payloadSpinner.getAdapter().getCount());
        client.payloadSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ssl", prefs.getString("payloadType", null));
        assertEquals("HEAD / [crlf][crlf]", prefs.getString("payloadData", null));
        assertEquals("8443", prefs.getString("payloadPort", null));
        assertEquals("SSL one", prefs.getString("payloadName", null));
    }
}

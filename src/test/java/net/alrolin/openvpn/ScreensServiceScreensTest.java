/*
 * Tests the log screen and the add-proxy screen, both of which bind the VPN service. Before each
 * test, the injector's binder and then the service's binder are registered with the shadow
 * application, so the screens' bind calls reach the real objects. The tests then check the screens
 * against the service's own log buffer and proxy list.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import model.ProxyList;

import net.alrolin.openvpn.service.InjectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import worldvpn.worldvpn.appvpn.R;

/** The screens that bind the VPN service: its log, and adding a proxy to its list (editing: the main screen's test). */
@RunWith(RobolectricTestRunner.class)
public class ScreensServiceScreensTest {
    /**
     * The one service instance that both screens bind to and that the assertions read.
     */
    OpenVPNService service;

    @Before
    public void bindService() {
        Context app = RuntimeEnvironment.getApplication();
        // The service binds the payload injector on creation, as on a device.
        InjectorService injector = Robolectric.buildService(InjectorService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, InjectorService.class), new ComponentName(app, InjectorService.class), injector.binder);
        service = Robolectric.setupService(OpenVPNService.class);
        // The screens bind using the component, and they get the binder that onBind returns for
        // the bind action.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), service.onBind(new Intent("WORLDVPN.BIND")));
    }

    @Test
    public void logShowsKeptAndNewLinesAndCopiesOnLongPress() {
        service.logLine("first line");
        OpenVPNLog log = Robolectric.buildActivity(OpenVPNLog.class).setup().get();
        // Lets the bind finish and the adapter fill with the lines already kept.
        ShadowLooper.idleMainLooper();
        // The count is compared with the buffer size rather than a fixed number, because the
        // buffer can hold lines other than this one.
        assertEquals(service.logBuffer.size(), log.adapter.getItemCount());
        service.logLine("second line");
        // No idle is needed here, because a new line reaches the adapter straight away.
        assertEquals(service.logBuffer.size(), log.adapter.getItemCount());
        log.recyclerView.measure(0, 0);
        log.recyclerView.layout(0, 0, 480, 800);
        // Long-pressing the last row, which is the newest line, copies it to the clipboard.
        log.recyclerView.getChildAt(log.adapter.getItemCount() - 1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) log.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text carries something before "-- second line", so the check uses contains.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("-- second line"));
    }

    /**
     * Sets the text of the EditText with this id on the add-proxy screen.
     */
    static void type(OpenVPNAddProxy screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void addsAProxy() {
        OpenVPNAddProxy add = Robolectric.buildActivity(OpenVPNAddProxy.class).setup().get();
        // Lets the bind to the service finish before the form is filled in.
        ShadowLooper.idleMainLooper();
        type(add, R.id.proxy_name, "office");
        type(add, R.id.proxy_host, "10.0.0.2");
        type(add, R.id.proxy_port, "3128");
        add.findViewById(R.id.proxy_save).performClick();
        ProxyList.ProxyEntry office = service.proxyList.findByName("office");
        assertEquals("10.0.0.2", office.host);
        // The port is kept as a string, just as it was typed.
        assertEquals("3128", office.port);
        assertTrue(add.isFinishing());
    }
}

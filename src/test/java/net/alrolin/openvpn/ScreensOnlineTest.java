/*
 * Checks the online servers screen against the local backend. With the stub data it shows the
 * server and device totals and one row per server. When servers.json is replaced with text that is
 * not JSON, it shows a failure toast and never gets an adapter.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.alrolin.openvpn.getOnline.MainOnline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import worldvpn.worldvpn.appvpn.R;

/** The online servers screen as the options menu opens it: totals and one row per server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensOnlineTest {
    ScreensBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void showsTotalsAndServerRows() throws Exception {
        backend = new ScreensBackend();
        MainOnline online = Robolectric.buildActivity(MainOnline.class).setup().get();
        // An adapter is attached only once the answer has been read, so the test waits for that.
        assertTrue(ScreensBackend.waitFor(() -> online.recyclerView.getAdapter() != null));
        assertEquals("Servers: 2", online.serverCountText.getText().toString());
        assertEquals("Devices: 10", online.deviceCountText.getText().toString());
        // A RecyclerView creates its child views only after it is measured and laid out. Without
        // these two calls getChildAt would return null.
        online.recyclerView.measure(0, 0);
        online.recyclerView.layout(0, 0, 480, 800);
        // Child 1 is the second row of the list.
        TextView head = online.recyclerView.getChildAt(1).findViewById(R.id.server_head);
        TextView total = online.recyclerView.getChildAt(1).findViewById(R.id.total);
        assertEquals("Server JP Japan", head.getText().toString());
        assertEquals("Total 7 devices", total.getText().toString());
        assertTrue(!online.loadingDialog.isShowing());
    }

    @Test
    public void unreadableAnswerShowsTheFailureToast() throws Exception {
        // This overrides the stub file, so the screen gets an answer it cannot parse.
        backend = new ScreensBackend("servers.json", "not json");
        MainOnline online = Robolectric.buildActivity(MainOnline.class).setup().get();
        assertTrue(ScreensBackend.waitFor(() -> "Could not load the data".equals(ShadowToast.getTextOfLatestToast())));
        // A failed read attaches no adapter.
        assertEquals(null, online.recyclerView.getAdapter());
    }
}

/*
 * Robolectric tests of ServerSpinnerAdapter rows against a local ScreensBackend. Each test builds
 * the adapter from ServerEntry items, asks for a row view, then polls until the count text reaches
 * an expected value. They check the name, flag and carrier icon, and the colour chosen by load:
 * orange for 7 of 10, green for 2.5 of 10, gray when the server cannot be reached. They also check
 * that the answer is reused for a rebuilt row, and that a custom proxy row hides the count.
 */
package app.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.alrolin.openvpn.ScreensBackend;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import worldvpn.worldvpn.appvpn.R;

/** The server spinner's rows: flag, carrier icon and the live device count (from the backend stand-in) by load colour. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSpinnerTest {
    ScreensBackend backend;
    String host;

    /**
     * Each test gets its own backend and a host string built from that backend's port.
     */
    @Before
    public void serve() throws Exception {
        backend = new ScreensBackend();
        // The count is asked of the server host itself; "localhost" is the stand-in's JP Japan server.
        host = "localhost:" + backend.server.port();
    }

    /**
     * This runs even when an assertion fails, so no server outlives its test.
     */
    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Polls up to 40 times, 50 ms apart (about 2 s), idling the main looper each round so work
     * posted to the main thread can reach the view. It returns the view whether or not the text
     * matched, so the callers assert on it themselves.
     */
    TextView waitForCount(View row, String expected) throws Exception {
        TextView count = row.findViewById(R.id.spinner_item_text_online);
        for (int i = 0; i < 40 && !expected.equals(count.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count;
    }

    @Test
    public void rowShowsFlagCarrierAndLiveCountColouredByLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Spinner spinner = new Spinner(context);
        ServerSpinnerAdapter adapter = new ServerSpinnerAdapter(context,
                Arrays.asList(new ServerEntry("th_dtac", host), new ServerEntry("my proxy", "CustomProxy")), spinner);
        // Row 0 is the server named th_dtac, whose carrier icon must be the dtac drawable.
        View row = adapter.getDropDownView(0, null, new FrameLayout(context));
        assertEquals("th_dtac", ((TextView) row.findViewById(R.id.spinner_item_txt)).getText().toString());
        assertNotNull(shadowOf(((android.widget.ImageView) row.findViewById(R.id.spinner_item_image_flag)).getDrawable()));
        assertEquals(R.drawable.dtac, shadowOf(((android.widget.ImageView) row.findViewById(R.id.spinner_item_image_sim))
                .getDrawable()).getCreatedFromResId());

        // 7 of 10 is above half the limit: orange.
        TextView count = waitForCount(row, "Online 7/10");
        assertEquals("Online 7/10", count.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.material_orange_dark), count.getCurrentTextColor());
        // The answer is cached by position, so a rebuilt row shows it without asking again.
        backend.stop();
        // With the server stopped, this rebuilt row can only reach 7/10 from the adapter's earlier
        // answer.
        assertEquals("Online 7/10", waitForCount(adapter.getView(0, null, new FrameLayout(context)), "Online 7/10").getText().toString());

        // A custom proxy row sends no request and hides the count; reused for a server, it shows it again.
        View custom = adapter.getView(1, null, new FrameLayout(context));
        assertEquals(View.GONE, custom.findViewById(R.id.LinearLayout_spinner_online).getVisibility());
        // Passing the custom row back as convertView checks that a recycled view's count layout is
        // made visible again for a server position.
        assertEquals(View.VISIBLE, adapter.getView(0, custom, new FrameLayout(context))
                .findViewById(R.id.LinearLayout_spinner_online).getVisibility());
    }

    @Test
    public void countsWithAFractionAreShown() throws Exception {
        backend.stop();
        // A new backend serves a servers.json whose active count has a fraction. The host stays
        // localhost, so the entry below still matches.
        backend = new ScreensBackend("servers.json", "[{\"name\": \"JP Japan\", \"host\": \"localhost\", \"active\": 2.5, \"limit\": 10}]");
        Context context = RuntimeEnvironment.getApplication();
        ServerSpinnerAdapter adapter = new ServerSpinnerAdapter(context,
                Arrays.asList(new ServerEntry("jp", "localhost:" + backend.server.port())), new Spinner(context));
        TextView count = waitForCount(adapter.getView(0, null, new FrameLayout(context)), "Online 2.5/10");
        assertEquals("Online 2.5/10", count.getText().toString());
        // 2.5 of 10 is below half the limit, hence green.
        assertEquals(ContextCompat.getColor(context, R.color.material_green), count.getCurrentTextColor());
    }

    @Test
    public void unreachableServerKeepsTheGrayZeroLabel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        backend.stop();
        ServerSpinnerAdapter adapter = new ServerSpinnerAdapter(context,
                Arrays.asList(new ServerEntry("sg", host)), new Spinner(context));
        // The text never becomes "never", so the wait always runs its full ~2 s, giving the failed
        // request time to settle before the label is checked.
        TextView count = waitForCount(adapter.getView(0, null, new FrameLayout(context)), "never");
        // The label stays at its initial 0/0, in gray.
        assertEquals("Online 0/0", count.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.colorGray), count.getCurrentTextColor());
    }
}

package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** The numbers that OpenVPNClient uses keep naming the resources they meant. */
    @Test
    public void pinnedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(worldvpn.worldvpn.appvpn.R.mipmap.ic_launcher, 2131755010);
        assertEquals(worldvpn.worldvpn.appvpn.R.style.AppTheme, 2132017163);
        assertEquals("World VPN", context.getString(R.string.app_name));
    }
}

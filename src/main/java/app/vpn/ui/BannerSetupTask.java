/*
 * Mode 0 puts a new banner view into the client's ad container, sizes it to the available width
 * and builds an ad request for it; any other mode only refreshes the client's profile UI with its
 * current connection state. The ad unit id comes from the client's preferences, with
 * AppConfig.banner_value() as the default for the AppConfig.banner() key.
 */
package app.vpn.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import ads.AdRequest;
import ads.AdRequestBuilder;
import ads.BannerView;

import c6.d30;
import c6.ul1;

import config.AppConfig;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class BannerSetupTask implements Runnable {
    public final int mode;
    public final OpenVPNClient client;

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                client.updateProfileUi(65536, null, client.isConnected());
                break;
            case 0:
                OpenVPNClient activity = this.client;

                String banner = Objects.requireNonNull(activity.prefs).getString(AppConfig.banner(), AppConfig.banner_value());
                activity.adView = new BannerView(activity);
                activity.adView.setAdUnitId(banner);

                // Clearing the container first leaves the new banner view as its only child, so
                // repeated runs do not stack views.
                activity.adContainer.removeAllViews();
                activity.adContainer.addView(activity.adView);

                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float density = outMetrics.density;
                float adWidthPixels = activity.adContainer.getWidth();
                // A container that has not been laid out yet reports width 0, so the full screen
                // width in pixels is used instead.
                if (adWidthPixels == 0) {
                    adWidthPixels = outMetrics.widthPixels;
                }
                // Converts pixels to dp and truncates: 1080 px at density 2.75 gives 392.7, so
                // adWidth is 392.
                int adWidth = (int) (adWidthPixels / density);

                s4.f presetSize = s4.f.i;
                s4.f d = null;
                ul1 b = d30.b;
                Context context = activity.getApplicationContext();
                if (context == null) {
                    context = activity;
                }
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = null;
                if (resources != null) {
                    displayMetrics = resources.getDisplayMetrics();
                }
                int screenHeightDp = -1;
                if (displayMetrics != null && resources.getConfiguration() != null) {
                    // Stays -1 when resources or display metrics are unavailable, and -1 selects
                    // the preset size below.
                    screenHeightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
                }
                if (screenHeightDp == -1) {
                    d = s4.f.q;
                    d.d = true;
                } else {
                    // Caps the height at 15% of screen height and at most 90 dp: a 2340 px screen
                    // at density 2.75 is 851 dp, 0.15 × 851 rounds to 128, so maxHeight is 90.
                    int maxHeight = Math.min(90, Math.round(0.15f * screenHeightDp));
                    // Scales the height by width tier; for adWidth 392 the last tier gives
                    // round(392 / 320 × 50) = round(61.25) = 61.
                    int maxAdWidth = (adWidth > 655) ? Math.round((adWidth / 728f) * 90) :
                            (adWidth > 632) ? 81 :
                                    (adWidth > 526) ? Math.round((adWidth / 468f) * 60) :
                                            (adWidth > 432) ? 68 :
                                                    Math.round((adWidth / 320f) * 50);
                    // With the example values this is max(min(61, 90), 50) = 61, giving a 392 × 61
                    // size; the floor of 50 wins even when maxHeight is below 50.
                    int adHeight = Math.max(Math.min(maxAdWidth, maxHeight), 50);
                    s4.f adSize = new s4.f(adWidth, adHeight);
                    adSize.d = true;
                    d = adSize;
                }
                activity.adView.setAdSize(d);
                // Request an ad
                AdRequestBuilder adRequestBuilder = new AdRequestBuilder();
                AdRequest adRequest = new AdRequest(adRequestBuilder);
                activity.adView.b(adRequest);
                break;
        }
    }

    public BannerSetupTask(final OpenVPNClient t, final int i) {
        super();
        this.mode = i;
        this.client = t;
    }
}

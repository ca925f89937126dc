package ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner view. There is no ad network here: a load fills nothing, so the
 * view stays empty and the screen around it works as with an unfilled banner.
 */
public final class BannerView extends FrameLayout {
    public String adUnitId;
    public s4.f adSize;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(s4.f adSize) {
        this.adSize = adSize;
    }

    /** Load: no fill, nothing is added to the view. */
    public void b(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}

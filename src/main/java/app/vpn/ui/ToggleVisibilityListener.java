/*
 * Mode 0 closes a plain Dialog, and mode 1 closes the client's shared aboutDialog. Any other mode
 * flips a WorldVpnAbout card between its expanded and collapsed views and animates the change.
 */
package app.vpn.ui;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.WorldVpnAbout;

public final class ToggleVisibilityListener implements View.OnClickListener {

    public final Object target;
    public final int mode;

    public ToggleVisibilityListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
                break;
            case 1:
                ((OpenVPNClient) target).aboutDialog.dismiss();
                break;
            default:
                WorldVpnAbout about = (WorldVpnAbout) target;
                // The two sections are tested differently. From expanded GONE and collapsed
                // VISIBLE, they flip to expanded VISIBLE and collapsed GONE. But an INVISIBLE
                // expanded section becomes GONE, while an INVISIBLE collapsed section becomes
                // VISIBLE.
                int v1 = about.expandedSection.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                int v2 = about.collapsedSection.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                about.expandedSection.setVisibility(v1);
                about.collapsedSection.setVisibility(v2);

                v1 = about.collapseIcon.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                v2 = about.expandIcon.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                about.collapseIcon.setVisibility(v1);
                about.expandIcon.setVisibility(v2);

                TransitionManager.beginDelayedTransition(about.cardLayout, new AutoTransition());
                // rootLayout must already carry a LayoutTransition, since the result of
                // getLayoutTransition is called directly. Enabling CHANGING lets it animate its
                // children's bounds as the card changes height.
                about.rootLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                break;
        }
    }
}

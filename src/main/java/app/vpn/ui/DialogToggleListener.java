/*
 * Click listener whose action is chosen by kind. With kind 0, it flips paired panels of a
 * WorldVpnAbout screen and animates the change. Any other value dismisses the target as a Dialog.
 * The target must match the kind, since each branch casts it.
 */
package app.vpn.ui;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;

import net.alrolin.openvpn.WorldVpnAbout;

public final class DialogToggleListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogToggleListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                WorldVpnAbout about = (WorldVpnAbout) this.target;
                // The two ternaries invert differently: s maps GONE to VISIBLE and anything else
                // to GONE, while t maps VISIBLE to GONE and anything else to VISIBLE. So an
                // INVISIBLE infoPanel ends GONE, but an INVISIBLE infoPanelAlt ends VISIBLE.
                int s = about.infoPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                int t = about.infoPanelAlt.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                about.infoPanel.setVisibility(s);
                about.infoPanelAlt.setVisibility(t);

                int v = about.summaryPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                int a = about.summaryPanelAlt.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                about.summaryPanel.setVisibility(v);
                about.summaryPanelAlt.setVisibility(a);
                TransitionManager.beginDelayedTransition(
                        about.contentRoot,
                        new AutoTransition()
                );
                // contentRoot must have a LayoutTransition attached, or getLayoutTransition()
                // returns null and this line throws NullPointerException.
                about.contentRoot
                        .getLayoutTransition()
                        .enableTransitionType(LayoutTransition.CHANGING);
                // The return keeps case 0 from falling into the dismiss branch.
                return;
            default:
                ((Dialog) this.target).dismiss();
        }
    }
}

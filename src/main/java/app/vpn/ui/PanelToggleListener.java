/*
 * Click listener whose action is chosen by kind. With kind 0, it forwards the click and the target
 * Dialog to PayloadSource.handleDialogClick. Any other value animates a WorldVpnAbout screen by
 * inverting the visibility of four panels. The cast in each branch requires the target to match
 * the kind.
 */
package app.vpn.ui;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;

import net.alrolin.openvpn.PayloadSource;
import net.alrolin.openvpn.WorldVpnAbout;

public final class PanelToggleListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public PanelToggleListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                PayloadSource.handleDialogClick(
                        (Dialog) this.target,
                        view
                );
                return;
            default:
                WorldVpnAbout about = (WorldVpnAbout) this.target;
                // The transition starts before any visibility change, so panelRoot's current
                // layout is captured as the animation's starting state.
                TransitionManager.beginDelayedTransition(
                        about.panelRoot,
                        new AutoTransition()
                );
                // first maps GONE to VISIBLE and anything else to GONE, while second maps VISIBLE
                // to GONE and anything else to VISIBLE. So an INVISIBLE panel ends GONE in the
                // first case and VISIBLE in the second.
                int first = about.firstPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                int second = about.secondPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                about.firstPanel.setVisibility(first);
                about.secondPanel.setVisibility(second);

                // third and fourth each flip on their own state, so if both start GONE, both
                // become VISIBLE rather than trading places.
                int third = about.thirdPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                int fourth = about.fourthPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                about.thirdPanel.setVisibility(third);
                about.fourthPanel.setVisibility(fourth);
                // contentRoot needs a LayoutTransition attached, or getLayoutTransition() returns
                // null and this line throws NullPointerException.
                about.contentRoot
                        .getLayoutTransition()
                        .enableTransitionType(LayoutTransition.CHANGING);
        }
    }
}

/*
 * Runnable that paints the update helper's progress views green, with a percentage and a file
 * count derived from it, and hides the status view. It does nothing unless statusView, percentText
 * and countText are all set.
 */
package app.vpn.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import net.alrolin.openvpn.OpenVPNClient;

import update.UpdateHelper;

import worldvpn.worldvpn.appvpn.R;

public final class ProgressUpdater implements Runnable {

    public final OpenVPNClient client;
    // Percentage of total that is done
    public final int number;
    public final int total;

    @Override
    public void run() {
        UpdateHelper helper = this.client.updateHelper;
        // Only these three views are checked; progressBar, titleText, hintText and context are
        // used as if present whenever these three are.
        if (helper.statusView != null && helper.percentText != null && helper.countText != null) {
            helper.progressBar.setVisibility(View.VISIBLE);
            helper.statusView.setVisibility(View.GONE);
            // The percentage goes straight into the bar, which matches a ProgressBar left at its
            // default maximum of 100.
            helper.progressBar.setProgress(this.number);
            helper.titleText.setText(helper.context.getString(R.string.loading_process));
            helper.hintText.setText(helper.context.getString(R.string.not_close_app));
            helper.titleText.setTextColor(ContextCompat.getColor(helper.context, R.color.material_green));
            helper.hintText.setTextColor(ContextCompat.getColor(helper.context, R.color.material_green));
            helper.percentText.setText(this.number + "%");
            helper.percentText.setTextColor(ContextCompat.getColor(helper.context, R.color.material_green));
            helper.countText.setTextColor(ContextCompat.getColor(helper.context, R.color.material_green));
            // The done count is number * total / 100 in integer math, evaluated left to right, so
            // the multiplication happens before the division truncates. For example, 45 and 20
            // give 900 / 100 = 9, shown as 9/20 followed by the file string. A very large product
            // overflows int.
            helper.countText.setText(this.number * this.total / 100 + "/" + this.total + " "
                    + helper.context.getString(R.string.file));
        }
    }

    public ProgressUpdater(final OpenVPNClient client,
                           final int number,
                           final int total) {
        this.client = client;
        this.number = number;
        this.total = total;
    }
}

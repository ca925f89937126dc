package update;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import worldvpn.worldvpn.appvpn.R;

/**
 * The progress of a profile update: a dialog with the progress bar, its texts and the percentage
 * and file count, shown while the profiles are downloaded, unpacked and stored.
 */
public final class UpdateHelper {
    public final Activity context;
    public final Dialog dialog;
    public final ProgressBar progressBar;
    public final View statusView;
    public final TextView titleText;
    public final TextView hintText;
    public final TextView percentText;
    public final TextView countText;

    public UpdateHelper(Activity context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_update_progress);
        progressBar = dialog.findViewById(R.id.update_progress);
        statusView = dialog.findViewById(R.id.update_status);
        titleText = dialog.findViewById(R.id.update_title);
        hintText = dialog.findViewById(R.id.update_hint);
        percentText = dialog.findViewById(R.id.update_percent);
        countText = dialog.findViewById(R.id.update_count);
        dialog.show();
    }

    /** Shows that number percent of total files are unpacked. */
    public void updateCount(int number, int total) {
        showPercent(number);
        countText.setText(number * total / 100 + "/" + total + " " + context.getString(R.string.file));
    }

    /** Shows the bar and the text at percent, as the download of the archive goes on. */
    public void showPercent(int percent) {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }

    /** The installer calls this from its own thread too, so the views are touched on the UI thread. */
    public void hideProgress() {
        context.runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}

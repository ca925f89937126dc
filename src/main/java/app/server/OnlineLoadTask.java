/*
 * Applies a load result to the MainOnline screen. It first dismisses the loading dialog if it is
 * shown. On success it puts a new ServerAdapter over the activity's server list and shows the
 * server and device totals from prefs; otherwise it shows a short error toast. It touches views,
 * so it has to run on the main thread.
 */
package app.server;

import android.widget.Toast;

import net.alrolin.openvpn.getOnline.MainOnline;

import worldvpn.worldvpn.appvpn.R;

public final class OnlineLoadTask implements Runnable {
    public final MainOnline activity;
    public final int resultCode;

    public OnlineLoadTask(MainOnline activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        // Only code 1 counts as success, and any other value leads to the toast.
        if (resultCode == 1) {
            ServerAdapter adapter = new ServerAdapter(activity, activity.serverList);
            activity.recyclerView.setAdapter(adapter);
            // Both counts show 0 when the "server" or "total" key is missing from prefs.
            String onlMess =activity.getString(R.string.all_server)+" "+activity.prefs.getInt("server", 0);
            activity.serverCountText.setText(onlMess);
            String deviceMess =activity.getString(R.string.all_devices)+" "+activity.prefs.getInt("total", 0);
            activity.deviceCountText.setText(deviceMess);
        } else {
            Toast.makeText(activity, activity.getApplicationContext().getString(R.string.error_fail_load), Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Mode 0 closes a plain Dialog target. Any other mode treats the target as MainOnline and, only
 * while a network is available, stores a new RefreshTask in its loadingDialog and then queues
 * BackgroundTask mode 1 on its executor, so the task is in place before the background work is
 * submitted.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.view.View;

import net.alrolin.openvpn.getOnline.MainOnline;

import task.RefreshTask;

public final class OnlineRefreshListener implements View.OnClickListener {

    public final Object target;
    public final int mode;

    public OnlineRefreshListener(Object target, int mode) {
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
            default:
                MainOnline online = (MainOnline) target;
                if (online.isNetworkAvailable()) {
                    online.loadingDialog = new RefreshTask(online);
                    online.executor.execute(new BackgroundTask(online, 1));
                }
                break;
        }
    }
}

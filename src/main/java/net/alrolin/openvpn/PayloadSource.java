package net.alrolin.openvpn;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import model.EventListener;
import model.LogEntry;
import model.VpnEvent;

/**
 * Base of the screens that talk to OpenVPNService: doBindService binds it (action WORLDVPN.BIND)
 * and registers the screen as its event listener; it sends the service's commands.
 */
public class PayloadSource extends AppCompatActivity implements EventListener {
    public OpenVPNService service;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVPNService.ServiceBinder) binder).getService();
            service.mcallback.add(PayloadSource.this);
            onVpnStateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
    public boolean bound;

    public final void doBindService() {
        if (!bound) {
            bound = bindService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.BIND"), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public final void doUnbindService() {
        if (service != null) service.mcallback.remove(this);
        if (bound) unbindService(serviceConnection);
        bound = false;
        service = null;
    }

    /** Called once the service is bound, so the screen can show its state. */
    public void onVpnStateChanged() {
    }

    /** Called for each live event that the service posts. */
    public void onStatusUpdate(VpnEvent event) {
    }

    /** The intent the VPN notification opens; null leaves the choice to other listeners. */
    public PendingIntent createPendingIntent(int index) {
        return null;
    }

    @Override
    public void event(VpnEvent ev) {
        onStatusUpdate(ev);
    }

    @Override
    public void log(LogEntry entry) {
    }

    @Override
    public PendingIntent get_configure_intent(int requestCode) {
        return createPendingIntent(requestCode);
    }

    public final void submitDisconnectIntent(boolean stopService) {
        startService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.DISCONNECT")
                .putExtra("WORLDVPN.STOP", stopService));
    }

    /**
     * Posts UI_RESET through the service so every bound screen rebuilds, this one too (the main
     * screen rebuilds its own proxy list so); with excludeSelf true this screen is left out (flag 16
     * skips the sender).
     */
    public final void gen_ui_reset_event(boolean excludeSelf) {
        if (service != null) service.postEvent(excludeSelf ? 16 : 0, "UI_RESET", null, null, this);
    }

    // A dialog's close button: the click closes the dialog it belongs to.
    public static void handleDialogClick(Dialog dialog, View view) {
        dialog.dismiss();
    }
}

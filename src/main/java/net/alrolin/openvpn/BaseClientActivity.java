package net.alrolin.openvpn;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;

import model.EventListener;
import model.LogEntry;
import model.ProfileEntry;
import model.ProfileList;
import model.ProxyList;
import model.VpnEvent;

/**
 * Base of the app's screens that talk to OpenVPNService: binds it with the WORLDVPN.BIND action,
 * registers as its event listener, and wraps the service state and commands the screens use.
 */
public class BaseClientActivity extends AppCompatActivity implements EventListener {
    public OpenVPNService service;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVPNService.ServiceBinder) binder).getService();
            service.mcallback.add(BaseClientActivity.this);
            onVpnStateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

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
    public void event(VpnEvent event) {
        onStatusUpdate(event);
    }

    @Override
    public void log(LogEntry entry) {
    }

    @Override
    public PendingIntent get_configure_intent(int index) {
        return createPendingIntent(index);
    }

    public final void doBindService() {
        bindService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.BIND"), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public final void doUnbindService() {
        if (service != null) {
            service.mcallback.remove(this);
            unbindService(serviceConnection);
            service = null;
        }
    }

    public final ProfileList getProfileList() {
        return service != null ? service.getProfiles() : null;
    }

    public final ProxyList getProxyList() {
        return service != null ? service.proxyList : null;
    }

    /** The profile of the running tunnel, or null when none runs. */
    public final ProfileEntry getCurrentProfile() {
        return isConnected() ? service.activeProfile : null;
    }

    public final boolean isConnected() {
        return service != null && service.running;
    }

    public final void stopVpn(boolean stopService) {
        submitDisconnectIntent(stopService);
    }

    public final void submitDisconnectIntent(boolean stopService) {
        startService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.DISCONNECT")
                .putExtra("WORLDVPN.STOP", stopService));
    }

    public final void submitDeleteProfileIntent(String profileName) {
        startService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.DELETE_PROFILE")
                .putExtra("WORLDVPN.PROFILE", profileName));
    }

    public final void submitRenameProfileIntent(String profileName, String newName) {
        startService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.RENAME_PROFILE")
                .putExtra("WORLDVPN.PROFILE", profileName).putExtra("WORLDVPN.NEW_PROFILE", newName));
    }

    /**
     * Posts UI_RESET through the service so every screen rebuilds; with notifyMe false this
     * screen is left out (flag 16 skips the sender).
     */
    public final void gen_ui_reset_event(boolean notifyMe) {
        if (service != null)
            service.postEvent(notifyMe ? 0 : 16, "UI_RESET", null, null, this);
    }

    /** Shows a dialog with one OK button; onDismiss, when given, runs once it closes. */
    public final void showAlert(String title, String message, final Runnable onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (onDismiss != null)
            builder.setOnDismissListener(dialog -> onDismiss.run());
        builder.show();
    }

    public final String resString(int id) {
        return getResources().getString(id);
    }

    /** Hex digest (MD5, SHA-1, SHA-256, ...) of the app's signing certificate, or "" when none. */
    @SuppressWarnings("deprecation")
    public final String signatureDigest(String algorithm) {
        try {
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0)
                return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray()))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Tells the backup service that the stored settings changed. */
    public final void notifyPrefsChanged(boolean changed) {
        if (changed)
            new BackupManager(this).dataChanged();
    }

    /** Bottom-navigation items act like the options menu items of the same id. */
    public boolean onNavigationItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /** True for the IME "done" action or an Enter key press. */
    public static boolean isDoneAction(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }
}

package net.alrolin.openvpn;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.security.MessageDigest;

import model.ProfileEntry;
import model.ProfileList;
import model.ProxyList;

/**
 * The main screen's base: PayloadSource binds OpenVPNService and listens to it; this adds the
 * service state and commands that the main screen reads and sends.
 */
public class BaseClientActivity extends PayloadSource {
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

    public final void submitDeleteProfileIntent(String profileName) {
        startService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.DELETE_PROFILE")
                .putExtra("WORLDVPN.PROFILE", profileName));
    }

    public final void submitRenameProfileIntent(String profileName, String newName) {
        startService(new Intent(this, OpenVPNService.class).setAction("WORLDVPN.RENAME_PROFILE")
                .putExtra("WORLDVPN.PROFILE", profileName).putExtra("WORLDVPN.NEW_PROFILE", newName));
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

    /** True for the IME "done" action or an Enter key press. */
    public static boolean isDoneAction(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }
}

/*
 * Wipes all stored rows of the "data" table when clicked. It then dismisses the dialog, closes the
 * database, refreshes the profile list, queues DelayedAction(client, 0) on client.executor and
 * refreshes dataHelper.
 */
package app.vpn.ui;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class ClearDataClick implements View.OnClickListener {
    public final OpenVPNClient client;
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        OpenVPNClient client = this.client;
        Dialog dialog = this.dialog;
        // A null client throws here, before the dialog is dismissed or any row is deleted.
        Objects.requireNonNull(client);
        dialog.dismiss();
        SQLiteDatabase writableDatabase = client.dataHelper.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM data");
        // Removing the table's SQLITE_SEQUENCE row resets its AUTOINCREMENT counter, so the next
        // inserted row gets id 1 again.
        writableDatabase.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'data'");
        writableDatabase.close();
        client.refreshProfileList();
        client.executor.execute(new DelayedAction(client, 0));
        client.dataHelper.refresh();
    }

    public ClearDataClick(OpenVPNClient client, Dialog dialog) {
        this.client = client;
        this.dialog = dialog;
    }
}

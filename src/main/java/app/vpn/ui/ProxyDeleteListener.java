/*
 * Handles the answer to a delete-proxy confirmation, where only the positive button with a
 * non-null store acts. It removes proxyName from store.entries unless the store reports it
 * reserved, then saves, reports through client.showError and calls gen_ui_reset_event(false).
 */
package app.vpn.ui;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

import model.ProxyList;

import worldvpn.worldvpn.appvpn.R;

public final class ProxyDeleteListener implements DialogInterface.OnClickListener {

    public final OpenVPNClient client;
    public final ProxyList store;
    public final String proxyName;

    public ProxyDeleteListener(OpenVPNClient client, ProxyList store, String proxyName) {
        this.client = client;
        this.store = store;
        this.proxyName = proxyName;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        if (id == DialogInterface.BUTTON_POSITIVE && store != null) {
            // locked entries are kept, the list is saved either way
            if (!store.isReserved(proxyName)) {
                store.entries.remove(proxyName);
                // Clearing the selection when the deleted name is the current one keeps
                // store.current from naming a removed entry. For example, deleting "B" while "B"
                // is selected leaves nothing selected.
                if (proxyName.equals(store.current)) store.select(null);
                store.modified = true;
            }
            store.save();
            client.showError(client.getString(R.string.proxy_context_delete_success_name) + ": " + proxyName + "\n"
                    + client.getString(R.string.proxy_context_delete_success));
            client.gen_ui_reset_event(false);
        }
    }
}

package model;

import android.content.Intent;

/** A profile's connect through a proxy: the proxy, its credentials and the intent to reconnect with. */
public final class ProxySession {
    public ProxyList.ProxyEntry proxy;
    public String profileName;
    public Intent intent;
    public boolean allowCredsDialog;
    public int retries;
    public long expires;
    public boolean credsSupplied;
    public String username;
    public String password;
}

package model;

import android.os.SystemClock;

import net.alrolin.openvpn.ClientAPI_Config;
import net.alrolin.openvpn.ClientAPI_EvalConfig;
import net.alrolin.openvpn.ClientAPI_OpenVPNClient;

/**
 * One profile of the "data" tables: its row title (key), the name shown (the title without
 * ".ovpn"), where it came from ("bundled" or "imported") and what the core reads from its text.
 */
public final class ProfileEntry {
    public final String source;
    public final String key;
    public final String name;
    public String remote = "";
    public boolean autologin;
    public boolean allowPasswordSave;
    public boolean usesExternalPki;
    // The static challenge text, "" when the profile has none.
    public String challengeText = "";
    public String epkiAlias;
    public DynamicChallenge challenge;
    public ProxySession proxyContext;

    public ProfileEntry(String source, String key, String content) {
        this.source = source;
        this.key = key;
        this.name = key.toLowerCase().endsWith(".ovpn") ? key.substring(0, key.length() - 5) : key;
        ClientAPI_Config config = new ClientAPI_Config();
        config.setContent(content);
        ClientAPI_EvalConfig ec = ClientAPI_OpenVPNClient.eval_config_static(config);
        // A profile the core refuses stays listed; connecting it reports the core's message.
        if (!ec.getError()) {
            autologin = ec.getAutologin();
            allowPasswordSave = !autologin;
            usesExternalPki = ec.getExternalPki();
            if (ec.getStaticChallenge() != null) challengeText = ec.getStaticChallenge();
            if (ec.getRemoteHost() != null) remote = ec.getRemoteHost() + ":" + ec.getRemotePort();
        }
    }

    public String getKey() {
        return key;
    }

    public boolean canDelete() {
        return "imported".equals(source);
    }

    public boolean canRename() {
        return "imported".equals(source) || "bundled".equals(source);
    }

    // A dynamic challenge the server sent and that is still within its time.
    public boolean hasDynamicChallenge() {
        return challenge != null && SystemClock.elapsedRealtime() <= challenge.expires;
    }

    public ProxySession getProxySession(boolean create) {
        if (proxyContext == null && create) proxyContext = new ProxySession();
        return proxyContext;
    }

    @Override
    public String toString() {
        return name + " (" + source + ") " + remote + (autologin ? " autologin" : "");
    }
}

package storage;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's preference store: the app's default SharedPreferences, with the readable members the
 * services and screens call and the short ones the main screen calls (each short name hands on to
 * its readable twin). It also carries the small stream helpers (copy, read as text).
 */
public final class PreferenceStore implements listener.ProgressListener {
    public final SharedPreferences preferences;
    // The main screen reads the SharedPreferences through this field and casts it.
    public final Object y;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        y = preferences;
    }

    // Built by the main screen as a download's progress listener (mode 17): it keeps no store.
    public PreferenceStore(int mode, Context context) {
        preferences = null;
        y = context;
    }

    // The download's share shows in the main screen's update progress; an unknown length (-1) shows none.
    @Override
    public void onProgress(long currentBytes, long totalBytes) {
        if (totalBytes > 0)
            ((net.alrolin.openvpn.OpenVPNClient) y).updateHelper.showPercent((int) (currentBytes * 100 / totalBytes));
    }

    // Key of a per-profile (or per-proxy) setting, such as "<profile>.username".
    public static String z(String name, String item) {
        return name + "." + item;
    }

    // Key of a stored credential of a kind ("auth", "pk") for a profile or proxy.
    public static String A(String kind, String name) {
        return z(kind, name);
    }

    // Values the backend hides are handed on as they come (the backend stand-in serves plain ones).
    public static String o(String value) {
        return value;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public String getStringOrNull(String key) {
        return getString(key, null);
    }

    public String x(String key) {
        return getStringOrNull(key);
    }

    public String v(String key, String def) {
        return getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public void K(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean s(String key, boolean def) {
        return getBoolean(key, def);
    }

    public boolean w(String key) {
        return getBoolean(key);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void J(String key, boolean value) {
        putBoolean(key, value);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void G(String key, int value) {
        putInt(key, value);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public long u(String key) {
        return getLong(key);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void H(long value, String key) {
        putLong(key, value);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void p(String key) {
        remove(key);
    }

    // True while the key has never been set, so a default is to be written.
    public boolean m(String key) {
        return !preferences.contains(key);
    }

    public void clearCredentials(String kind, String name) {
        remove(A(kind, name));
    }

    public void D(String kind, String name) {
        clearCredentials(kind, name);
    }

    // Hours of time one rewarded ad earns (shown before the ad, added by its reward).
    public String getRewardHours() {
        return getString("reward_hours", "1");
    }

    public String getAddTimeHours() {
        return getRewardHours();
    }

    // The app-open ad unit, the one ad key the main screen reads beside its four AppConfig keys.
    public String l() {
        return getString("app_open", "");
    }

    // What the injector uses for the current connect: the payload, the proxy it goes through and
    // the server it reaches (InjectorService reads them back with the getters).
    public void setPayload(String value) {
        putString("injector_payload", value);
    }

    public void setProxyHost(String value) {
        putString("injector_proxy_host", value);
    }

    public void setProxyPort(String value) {
        putString("injector_proxy_port", value);
    }

    public void setServerHost(String value) {
        putString("injector_server_host", value);
    }

    public String getPayload() {
        return getString("injector_payload", "");
    }

    public String getProxyHost() {
        return getString("injector_proxy_host", "");
    }

    public String getProxyPort() {
        return getString("injector_proxy_port", "");
    }

    public String getServerHost() {
        return getString("injector_server_host", "");
    }

    public void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    // Reads a stream to its end as UTF-8 text and closes it.
    public String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    // Reads an imported profile file's text (the name only says which file it is).
    public String j(InputStream in, String name) throws IOException {
        return readString(in);
    }
}

/*
 * Keeps proxies by name in insertion order with the selected name, and converts them to and from
 * JSON {"proxies": {...}, "current": ...}. update, remove and select set modified, and save writes
 * toJson to fileName through fileStore only while it is set. fromJson returns a new list without
 * context, fileName or fileStore, which its caller must set before save can write.
 */
package model;

import android.content.Context;
import android.util.Log;

import storage.PreferenceStore;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import storage.FileStore;

/**
 * The user's proxies (kept as JSON in fileName) and the one selected. noneName is the "no proxy"
 * row, which is never stored and cannot be edited.
 */
public final class ProxyList {
    public static PreferenceStore prefs;
    public Context context;
    public String fileName;
    public FileStore fileStore;
    public final String noneName;
    public LinkedHashMap<String, ProxyEntry> entries = new LinkedHashMap<>();
    public String current;
    public boolean modified;

    public static final class ProxyEntry {
        public String name;
        public String host;
        public String port = "";
        public String username = "";
        public String password = "";
        public boolean rememberCreds;
        public boolean allowCleartextAuth;

        public String getName() {
            return name;
        }
    }

    public ProxyList(String noneName) {
        this.noneName = noneName;
    }

    /**
     * Each entry is keyed by its "name" field, not its JSON key, so of two with the same name the
     * later wins; a missing name, host or port throws, while an absent username or password
     * becomes "" and an absent flag false.
     */
    public ProxyList fromJson(JSONObject json, String noneName) throws JSONException {
        ProxyList list = new ProxyList(noneName);
        JSONObject proxies = json.getJSONObject("proxies");
        for (Iterator<String> it = proxies.keys(); it.hasNext(); ) {
            JSONObject p = proxies.getJSONObject(it.next());
            ProxyEntry e = new ProxyEntry();
            e.name = p.getString("name");
            e.host = p.getString("host");
            e.port = p.getString("port");
            e.username = p.optString("username");
            e.password = p.optString("password");
            e.rememberCreds = p.optBoolean("remember_creds");
            e.allowCleartextAuth = p.optBoolean("allow_cleartext_auth");
            list.entries.put(e.name, e);
        }
        // A current that names a proxy which is not listed is kept as it is; getSelectedName then
        // falls back.
        list.current = json.has("current") ? json.getString("current") : null;
        return list;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject proxies = new JSONObject();
        for (ProxyEntry e : entries.values()) {
            proxies.put(e.name, new JSONObject().put("name", e.name).put("host", e.host).put("port", e.port)
                    .put("username", e.username).put("password", e.password)
                    .put("remember_creds", e.rememberCreds).put("allow_cleartext_auth", e.allowCleartextAuth));
        }
        JSONObject json = new JSONObject().put("proxies", proxies);
        // Leaving current out when nothing is selected is what makes fromJson read it back as
        // null.
        if (current != null) json.put("current", current);
        return json;
    }

    public ProxyEntry findByName(String name) {
        return name == null ? null : entries.get(name);
    }

    public ProxyEntry get(String name) {
        return findByName(name);
    }

    // Adds the proxy or replaces the one of the same name.
    public void update(ProxyEntry entry) {
        entries.put(entry.name, entry);
        modified = true;
    }

    public void remove(String name) {
        // Only a name that was present marks the list modified; removing the selected proxy also
        // clears the selection.
        if (entries.remove(name) != null) {
            if (name.equals(current)) current = null;
            modified = true;
        }
    }

    /**
     * Does not check that the name is listed; for example select(noneName) stores null, and
     * getSelectedName(true) then answers noneName.
     */
    public void select(String name) {
        current = name == null || name.equals(noneName) ? null : name;
        modified = true;
    }

    public String getSelectedName(boolean withNone) {
        if (current != null && entries.containsKey(current)) return current;
        return withNone ? noneName : null;
    }

    public boolean isReserved(String name) {
        return noneName.equals(name);
    }

    public void save() {
        // modified is cleared only after a successful write, so a failed write is tried again by
        // the next save.
        if (!modified || fileName == null) return;
        try {
            fileStore.writeFile(context, fileName, toJson().toString());
            modified = false;
        } catch (Exception e) {
            Log.e("CustomProxy", "ProxyList.save", e);
        }
    }
}

/*
 * Receives the result of a document pick and imports the chosen file as a profile. It reads the
 * file's display name from the content resolver and copies the content into filesDir under a
 * URL-encoded form of ImageLoader.toFileName(name). Only names ending in ".ovpn" or ".OVPN" are
 * kept; in that case the encoded name is stored under "nameSpin" and client.importProfileFile
 * loads it into the profile spinner. Any other name deletes the new file and reports
 * profile_merge_ovpn_ext_fail.
 */
package app.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import images.ImageLoader;
import net.alrolin.openvpn.OpenVPNClient;
import storage.PreferenceStore;

import worldvpn.worldvpn.appvpn.R;

public final class ProfileImportCallback implements ActivityResultCallback<ActivityResult> {
    public final OpenVPNClient client;

    public ProfileImportCallback(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        OpenVPNClient client = this.client;

        Objects.requireNonNull(client);

        // Only Activity.RESULT_OK continues. Any other result code does
        // nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            Objects.requireNonNull(intent);
            Uri data = intent.getData();

            // The query's first row supplies the "_display_name" column. The original name,
            // extension included, drives both the file name and the extension check.
            Cursor cursor = client.getContentResolver().query(data, null, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    try {
                        InputStream openInputStream = client.getContentResolver().openInputStream(data);
                        File filesDir = client.getFilesDir();
                        ImageLoader imageLoader = new ImageLoader();
                        String encoded;
                        try {
                            // UTF-8 is a charset that every Java platform must support, so the
                            // fallback that keeps the unencoded name is a guard only.
                            encoded = URLEncoder.encode(imageLoader.toFileName(name), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.e("ProfileExit", "profile name is not support encode", e);
                            encoded = imageLoader.toFileName(name);
                        }

                        File file = new File(filesDir, encoded);
                        // Opening the stream creates the file before the extension is checked,
                        // which is why the rejected branch deletes it.
                        FileOutputStream fileOutputStream = new FileOutputStream(file);

                        // The match is case-sensitive on two exact forms only, so "a.Ovpn" is
                        // rejected. extension holds the whole name on a match and "" otherwise.
                        String extension = name.endsWith(".ovpn") ? name : name.endsWith(".OVPN") ? name : "";
                        if (!extension.equals("")) {
                            client.prefs.copyStream(openInputStream, fileOutputStream);
                            client.prefs.remove("nameSpin");

                            PreferenceStore prefs = client.prefs;
                            String encodedName;
                            try {
                                encodedName = URLEncoder.encode(new ImageLoader().toFileName(name), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("OpenVPNClient", "profile name is not support encode", e);
                                encodedName = new ImageLoader().toFileName(name);
                            }

                            prefs.putString("nameSpin", encodedName);
                            // "nameSpin" was just written, so this returns encodedName; the raw
                            // name is only the lookup default.
                            client.importProfileFile(client.profileSpinner, client.prefs.getString("nameSpin", name));
                        } else {
                            file.delete();
                            client.showStatus(R.string.profile_merge_ovpn_ext_fail);
                            Toast.makeText(client, client.getString(R.string.profile_merge_ovpn_ext_fail), Toast.LENGTH_SHORT).show();
                        }
                        openInputStream.close();
                        fileOutputStream.close();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable th2) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th3) {
                        th2.addSuppressed(th3);
                    }
                }
                throw th2;
            }
            // Normal path: the cursor is closed once, whether or not a row was found.
            cursor.close();

        }
    }
}

/*
 * Groups three callbacks bound to one OpenVPNClient. As an activity-result callback it decodes the
 * picked image, shows it in the profile view and saves it under image_profile. As a Volley
 * listener it parses the files-check reply and passes the JSON to handleUpdateFiles, closing the
 * loading dialog either way. An empty or malformed reply gets an error_file toast instead.
 */
package app.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

import org.json.JSONException;
import org.json.JSONObject;

import worldvpn.worldvpn.appvpn.R;

public final class ProfileCallbacks implements Response.Listener<String>, Response.ErrorListener, ActivityResultCallback<ActivityResult> {
    public final OpenVPNClient client;

    @Override
    public final void onActivityResult(ActivityResult result) {
        OpenVPNClient client = this.client;
        Objects.requireNonNull(client);


        // Only a successful pick changes the image. A cancelled pick resets the view to the
        // launcher icon, but only when no image has been saved; otherwise the view is left as is.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // A RESULT_OK result without data throws NullPointerException here.
            Objects.requireNonNull(data);
            Uri selectedImage = data.getData();

            try {
                // Any failure while decoding or encoding the image is only printed, so nothing is
                // saved and no toast is shown.
                Bitmap yourSelectedImage = MediaStore.Images.Media.getBitmap(client.getContentResolver(), selectedImage);
                client.profileImage.setImageBitmap(yourSelectedImage);
                client.profileImage.invalidate();
                // Saved as the string from encodeBitmap, under the same key the cancel branch
                // checks.
                client.prefs.putString("image_profile", client.encodeBitmap(yourSelectedImage));
                Toast.makeText(client.getApplicationContext(), client.getString(R.string.save_image), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (client.prefs.getStringOrNull("image_profile") == null) {
            client.profileImage.setImageResource(R.mipmap.ic_launcher_round);
        }
    }

    /**
     * A files check that fails ends as an empty answer does when the user asked for it: its loading
     * dialog closes and says so (the start-up check stays quiet).
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (client.showNoUpdateToast) {
            onResponse("");
        }
    }

    public ProfileCallbacks(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    @Override
    public final void onResponse(String response) {
        OpenVPNClient client = this.client;
        Objects.requireNonNull(client);

        // An empty body takes the error path and is never parsed.
        if (response.isEmpty()) {
            // The loading dialog is closed in both branches before anything else happens.
            if (client.loadingDialog.isShowing()) {
                client.loadingDialog.dismiss();
            }
            Toast.makeText(client.getApplicationContext(), client.getString(R.string.error_file), Toast.LENGTH_SHORT).show();
        } else {
            if (client.loadingDialog.isShowing()) {
                client.loadingDialog.dismiss();
            }

            try {
                // Invalid JSON gets the same error toast as an empty reply.
                JSONObject jsonObject = new JSONObject(response);
                client.handleUpdateFiles(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(client.getApplicationContext(), client.getString(R.string.error_file), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Serves as two callbacks that expect different owners: onResponse takes a Volley string response
 * and casts owner to WorldVpnAbout, while i() casts owner to RewardedAdLoadCallback and reaches
 * the OpenVPNClient through it. onResponse checks that the response is JSON, stores it under
 * "prosim" and refreshes the screen; i() moves the stored end time forward and reports the added
 * time.
 */
package app.vpn.ui;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import com.android.volley.Response;

import config.AppConfig;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.WorldVpnAbout;

import org.json.JSONException;
import org.json.JSONObject;

import worldvpn.worldvpn.appvpn.R;

// Handles the prosim response for WorldVpnAbout and the earned reward for OpenVPNClient.
public final class ProsimResponseHandler implements s4.m_2, Response.Listener<String> {
    public final Object owner;

    @Override
    public final void onResponse(final String prosimResult) {

        WorldVpnAbout activity = (WorldVpnAbout) owner;
        // The loading dialog is closed only when prosim_refresh_check is 1, and this happens
        // before the body is examined, so even an empty or invalid body dismisses it.
        if (activity.prefs.getInt("prosim_refresh_check", 0) == 1) {
            if (activity.loadingDialog.isShowing())
                activity.loadingDialog.dismiss();
        }
        if (prosimResult.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), "" + activity.getString(R.string.error_prosim), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Parsing rejects invalid JSON: the JSONException is only printed, the stored
                // "prosim" value stays unchanged and every UI update below is skipped.
                JSONObject prosimObject = new JSONObject(prosimResult);

                activity.prefs.putString("prosim", prosimObject.toString());

                // Resetting the flag to 0 makes the toast, sound and vibration happen once per
                // refresh.
                if (activity.prefs.getInt("prosim_refresh_check", 0) == 1) {
                    activity.prefs.putInt("prosim_refresh_check", 0);
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.build_on) + "", Toast.LENGTH_SHORT).show();
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
                    // The vibration pattern that follows is a 0 ms wait, 100 ms on, 200 ms off and
                    // 100 ms on, and -1 means it does not repeat.
                    r.play();
                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 100, 200, 100}, -1);
                }

                activity.applyProsim();
                activity.updateViews();
                activity.updateLabels();
                activity.updateButtons();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public final void i() {
        OpenVPNClient activity = ((RewardedAdLoadCallback) owner).client;
        // Extend the stored end time by the reward, capped at the maximum duration from now.
        long rewardUnits = Long.parseLong(activity.timeTracker.prefs.getRewardHours());
        long rewardMillis = AppConfig.type() * rewardUnits;
        long now = System.currentTimeMillis();
        // Example: now 1000, endTime 500, reward 300 and maxDuration 1000 give max(500, 1000) +
        // 300 = 1300, which is under the cap of 2000; an end time in the past counts from now.
        activity.timeTracker.endTime = Math.min(Math.max(activity.timeTracker.endTime, now) + rewardMillis, activity.timeTracker.maxDuration + now);
        activity.timeTracker.prefs.putLong(activity.timeTracker.endTimeKey, activity.timeTracker.endTime);
        activity.startTimer();

        long time = Long.parseLong(activity.prefs.getRewardHours());

        // Treats the reward as hours: 30 gives 108,000,000 ms, shown as 1 day, 6 hours, 0 minutes,
        // 0 seconds.
        long miliseconds = time * 60 * 60 * 1000;
        long days = miliseconds / 86400000; // 8.64 * 10^7
        long hours = miliseconds / 3600000 % 24;
        long minutes = miliseconds / 60000 % 60;
        long seconds = miliseconds / 1000 % 60;
        String pervTime = "" + days + activity.getString(R.string.day) + " " + hours + activity.getString(R.string.hour) + " " + minutes + activity.getString(R.string.minute) + " " + seconds + activity.getString(R.string.second);

        Toast.makeText(activity.getApplicationContext(), "" + activity.getString(R.string.add_time) + " " + pervTime, Toast.LENGTH_LONG).show();
        activity.showError(String.format(activity.getString(R.string.add_time_success), pervTime));
    }

    public ProsimResponseHandler(final Object owner) {
        this.owner = owner;
    }
}

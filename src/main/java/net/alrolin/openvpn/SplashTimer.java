package net.alrolin.openvpn;

import android.content.Intent;
import android.os.CountDownTimer;

/** The splash countdown: shows the seconds left, then opens the main screen and closes the splash. */
public final class SplashTimer extends CountDownTimer {
    public final SplashActivity activity;

    public SplashTimer(SplashActivity activity, long millis) {
        super(millis, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        activity.elapsedMillis = millisUntilFinished;
        // Rounded up, so 4999 ms left shows 5.
        activity.timerText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public final void onFinish() {
        activity.startActivity(new Intent(activity, OpenVPNClient.class));
        activity.finish();
    }
}

/*
 * Drives the app screen by screen in Robolectric. It first points the app at a backend through a
 * system property and registers the two services its screens bind to. It then builds
 * SplashActivity and, for up to five screens, idles the main looper, saves a PNG of the window,
 * prints the window's visible texts and those of any showing dialog, and builds the next activity
 * the current one started. The walk ends early when nothing was started or the started Intent
 * names no component; show and texts share the recursive walk of the view tree.
 */
package net.alrolin.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's run command: starts the app from its launcher activity in Robolectric, follows each
 * screen it opens, writes target/run/NN-Name.png of each and prints the texts it shows, with the
 * backend stand-in running. Not a test (surefire's patterns skip it): the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        // The path is relative to the working directory; mkdirs just returns false when the
        // directory already exists, so a rerun overwrites the earlier PNGs.
        File dir = new File("target/run");
        dir.mkdirs();
        // The backend stand-in on this machine, unless -Dworldvpn.backend points at one already running.
        if (System.getProperty("worldvpn.backend") == null) {
            // The URL is built from server.port() rather than the 0 passed in, so the app is given
            // whatever port the server reports.
            backend.BackendServer server = new backend.BackendServer(0, new File("stubs/backend-data"));
            System.setProperty("worldvpn.backend", "http://127.0.0.1:" + server.port());
        }
        // Robolectric starts no service for a bind: hand the app's services to its binds, as Android would.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The injector is only created, not started, and its binder is handed out for a bare class
        // Intent with no action.
        net.alrolin.openvpn.service.InjectorService injector =
                Robolectric.buildService(net.alrolin.openvpn.service.InjectorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, injector.getClass()),
                new android.content.ComponentName(app, injector.getClass()), injector.binder);
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        // Binds are matched on the Intent, so OpenVPNService is registered under the WORLDVPN.BIND
        // action its screens bind with; a bind without that action would not get this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, OpenVPNService.class).setAction("WORLDVPN.BIND"),
                new android.content.ComponentName(app, OpenVPNService.class), service.binder);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The counter both caps the walk at five screens and numbers the files, so the first
        // capture is 01-SplashActivity.png.
        for (int n = 1; activity != null && n <= 5; n++) {
            ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
            show(activity, new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog over " + activity.getClass().getSimpleName());
                texts(dialog.getWindow().getDecorView());
            }
            // The application's record is checked before the activity's because a start can be
            // recorded on either context; a null Intent, or an implicit one without a component,
            // ends the walk.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            // The class is loaded by the name in the Intent and built with that same Intent, so
            // its extras reach the new screen.
            activity = (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " -> " + png);
        texts(root);
        // Math.max(1, ...) keeps the bitmap at least 1x1, because a view that was never laid out
        // reports 0 and createBitmap rejects a zero size.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
        // stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    /**
     * Prints each non-empty TextView depth-first, and Buttons and EditTexts count because they are
     * TextViews; a view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}

/*
 * End-to-end Robolectric tests of the update checks that OpenVPNClient runs at start, against a
 * BackendServer that serves a temporary copy of stubs/backend-data. start() copies the data,
 * optionally rewrites files.json or app.json, sets the worldvpn.backend property to the server,
 * registers the two service binders and launches the activity. The tests then poll with waitFor
 * and find dialogs by their message text. They cover the profile download, unpacking and storage,
 * failures (server gone, wrong password, cut-off zip, bad JSON), the app-version dialog, and the
 * payload list offered after a files update.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import database.BundledProfileDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;
import net.alrolin.openvpn.service.InjectorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import task.RefreshTask;

import worldvpn.worldvpn.appvpn.R;

/** The update jobs from the app's own start (OpenVPNClient) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendUpdateTest {
    BackendServer server;
    File data;
    OpenVPNService service;

    /** Starts the stand-in on a copy of its data, with files.json's text replaced by the given one. */
    OpenVPNClient start(String filesJson, String appJson) throws Exception {
        // Each call makes a fresh copy, so tests that edit files.json, app.json or the zips never
        // change the checked-in data.
        data = Files.createTempDirectory("backend-data").toFile();
        Path source = new File("stubs/backend-data").toPath();
        try (java.util.stream.Stream<Path> paths = Files.walk(source)) {
            // Files.walk visits a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = data.toPath().resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) to.toFile().mkdirs();
                else Files.copy(p, to);
            }
        }
        server = new BackendServer(0, data);
        // The overrides are written before the activity launches, and the launch is what starts
        // the first check.
        if (filesJson != null) Files.write(new File(data, "files.json").toPath(), filesJson.getBytes());
        if (appJson != null) Files.write(new File(data, "app.json").toPath(), appJson.getBytes());
        // stop() clears this property again so it does not reach other tests.
        System.setProperty("worldvpn.backend", "http://127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        // the device's notification sound: Robolectric's media player knows no media until told
        ShadowMediaPlayer.setMediaInfoProvider(media -> new ShadowMediaPlayer.MediaInfo(500, 0));
        InjectorService injector = Robolectric.buildService(InjectorService.class).create().get();
        // Registers the binder that Robolectric returns when bindService is called with a matching
        // intent. OpenVPNService is matched together with the WORLDVPN.BIND action.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, InjectorService.class),
                new ComponentName(app, InjectorService.class), injector.binder);
        service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, OpenVPNService.class).setAction("WORLDVPN.BIND"),
                new ComponentName(app, OpenVPNService.class), service.binder);
        // a device has been up for a while: checkForUpdates ignores calls within a second of 0
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // setup() drives the activity through create, start and resume, so the start-up checks
        // begin during this call.
        return Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    @After
    public void stop() {
        // Stops the server and the tunnel and removes the property, so the next test starts from a
        // clean state.
        server.stop();
        service.stopTunnel();
        System.clearProperty("worldvpn.backend");
    }

    /**
     * Polls for up to 10 s, idling the main looper every 10 ms so posted callbacks run. It returns
     * the final result instead of throwing, so each caller decides whether a timeout fails;
     * badJsonShowsNoDialog passes a condition that is never true just to wait.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The shown dialog whose message view says text. */
    static Dialog dialogSaying(String text) throws InterruptedException {
        // A one-element array, because the lambda can only assign into an effectively final
        // holder.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(R.id.message_alert);
                // Two dialog layouts are searched, one with message_alert and one with
                // dialog_message. The loop does not break, so the last matching dialog wins.
                if (message == null) message = d.findViewById(R.id.dialog_message);
                if (d.isShowing() && message != null && text.equals(message.getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        // This is null when no such dialog showed within 10 s, which
        // emptyAppVersionIsSkippedAndTheFilesCheckGoesOn relies on.
        return found[0];
    }

    static String title(Dialog d) {
        TextView title = d.findViewById(R.id.title_alert);
        return (title != null ? title : (TextView) d.findViewById(R.id.dialog_title)).getText().toString();
    }

    /** The confirm button of the update dialogs (layout dialog_confirm). */
    static void confirm(Dialog d) {
        d.findViewById(R.id.dialog_confirm).performClick();
    }

    int bundledRows(OpenVPNClient client) {
        return new BundledProfileDatabase(client).readAll().size();
    }

    float stored(OpenVPNClient client, String key) {
        // The stored float under key, or 0 when absent. The tests compare it against versions such
        // as 2.0f and 1.0f.
        return ((SharedPreferences) client.prefs.y).getFloat(key, 0f);
    }

    @Test
    public void newerProfilesDownloadUnpackAndAreStored() throws Exception {
        OpenVPNClient client = start(null, null);
        // The start-up offer is found by its message, and its title must end with the offered
        // version, 2.0.
        Dialog dialog = dialogSaying("New servers: Singapore and Japan.");
        assertNotNull(dialog);
        assertTrue(title(dialog), title(dialog).endsWith("(2.0)"));
        confirm(dialog);
        // each percent shown, whether the archive was already copied for unpacking then
        List<Boolean> unpacking = new ArrayList<>();
        // The watcher is attached after confirm, so its first entry must be false: a download
        // percentage was shown before profiles.zip appeared for unpacking.
        client.updateHelper.percentText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { unpacking.add(new File(client.getCacheDir(), "profiles.zip").exists()); }
        });
        // Waiting for version 2.0 also waits out the download and the unpacking.
        assertTrue(waitFor(() -> stored(client, "version") == 2.0f));
        assertFalse("the download's percent shows first", unpacking.get(0));
        assertEquals(2, bundledRows(client));
        // The JP Japan profile must carry this server's port in its remote line, which the row
        // counts below depend on.
        assertTrue(new BundledProfileDatabase(client).readAll().get("JP Japan.ovpn").contains("remote localhost " + server.port()));
        // After unpacking, world.zip is gone from the files dir and the progress dialog is closed.
        assertFalse(new File(client.getFilesDir(), "world.zip").exists());
        assertFalse(client.updateHelper.dialog.isShowing());
        // their rows in the drop-down ask the stand-in, their remote, for its device counts
        assertTrue(waitFor(() -> client.profileSpinner.getCount() == 2));
        // The row order is the adapter's, so the expected count is picked by each row's name: 7/10
        // for JP Japan, 3/10 otherwise.
        for (int i = 0; i < 2; i++) {
            View row = client.profileSpinner.getAdapter().getDropDownView(i, null, new FrameLayout(client));
            TextView count = row.findViewById(R.id.spinner_item_text_online);
            String name = ((TextView) row.findViewById(R.id.spinner_item_txt)).getText().toString();
            String expected = name.equals("JP Japan") ? "Online 7/10" : "Online 3/10";
            assertTrue(name + ": " + count.getText(), waitFor(() -> expected.equals(count.getText().toString())));
        }

        // asked again by hand: nothing newer
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        client.checkForUpdates(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        // RefreshTask shows itself in its constructor, so it is the latest dialog right after the
        // call. The no-updates toast must then come and the dialog close.
        assertTrue(loading instanceof RefreshTask && loading.isShowing());
        assertTrue(waitFor(() -> client.getString(R.string.no_updates_available).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(loading.isShowing());
    }

    @Test
    public void failedDownloadShowsItsErrorAndStoresNothing() throws Exception {
        OpenVPNClient client = start(null, null);
        Dialog dialog = dialogSaying("New servers: Singapore and Japan.");
        // Stopping the server between the offer and the confirm makes the download itself fail.
        server.stop();
        confirm(dialog);
        // The error shows in a dialog with the platform message view, and its text must mention
        // Connect.
        assertTrue(waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView message = latest.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains("Connect");
        }));
        // The failure stored nothing: no profile rows and no version.
        assertEquals(0, bundledRows(client));
        assertEquals(0f, stored(client, "version"), 0f);

        // a check by hand with the backend gone closes its loading dialog and says so
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // With no backend, the manual check ends with the error_file toast and closes its
        // RefreshTask.
        client.checkForUpdates(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> client.getString(R.string.error_file).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(loading.isShowing());
    }

    @Test
    public void wrongPasswordShowsTheUnzipErrorAndKeepsTheOldProfiles() throws Exception {
        // Changes the world-profiles text in files.json, so the archive does not open with the
        // password the app is given.
        String files = new String(Files.readAllBytes(new File("stubs/backend-data/files.json").toPath()))
                .replace("world-profiles", "not-the-password");
        OpenVPNClient client = start(files, null);
        // A row saved before confirming must survive, so one row afterwards shows the failed unzip
        // left the old profiles in place.
        new BundledProfileDatabase(client).save("Old.ovpn", "remote old 1194");
        confirm(dialogSaying("New servers: Singapore and Japan."));
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            TextView message = d.findViewById(android.R.id.message);
            return d.isShowing() && message != null && message.getText().toString().toLowerCase().contains("password");
        })));
        assertEquals(1, bundledRows(client));
        assertEquals(0f, stored(client, "version"), 0f);
        // the failed update is not also reported as a success
        Thread.sleep(300);
        // After the pause, idling lets any late success message reach errorView before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.getString(R.string.update_success).equals(client.errorView.getText().toString()));
    }

    @Test
    public void aCutOffArchiveShowsTheUnzipErrorNotSuccess() throws Exception {
        OpenVPNClient client = start(null, null);
        // Cuts each archive on the server to its first 100 bytes, so the download works but the
        // unzip fails.
        for (File zip : server.zipDir.listFiles())
            Files.write(zip.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(zip.toPath()), 100));
        confirm(dialogSaying("New servers: Singapore and Japan."));
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            TextView message = d.findViewById(android.R.id.message);
            return d.isShowing() && message != null && message.getText().toString().contains("zip");
        })));
        assertFalse(client.getString(R.string.update_success).equals(client.errorView.getText().toString()));
    }

    @Test
    public void newerAppVersionShowsTheLinkDialog() throws Exception {
        // Replaces every 64 in app.json with 65, making the offered app version newer.
        String app = new String(Files.readAllBytes(new File("stubs/backend-data/app.json").toPath())).replace("64", "65");
        OpenVPNClient client = start(null, app);
        Dialog dialog = dialogSaying("A new version of the app is out.");
        assertEquals(client.getString(R.string.new_update_app) + " (65)", title(dialog));
        // ok_alert starts an activity for the link taken from app.json.
        dialog.findViewById(R.id.ok_alert).performClick();
        Intent view = shadowOf(client).getNextStartedActivityForResult().intent;
        assertEquals("https://example.com/app", view.getDataString());
    }

    @Test
    public void emptyAppVersionIsSkippedAndTheFilesCheckGoesOn() throws Exception {
        String app = new String(Files.readAllBytes(new File("stubs/backend-data/app.json").toPath()))
                .replace("\"current_version\": \"64\"", "\"current_version\": \"\"");
        // An empty current_version must not stop the files check: the servers offer still comes,
        // and no app dialog appears in the 10 s wait.
        start(null, app);
        assertNotNull(dialogSaying("New servers: Singapore and Japan."));
        assertNull(dialogSaying("A new version of the app is out."));
    }

    @Test
    public void badJsonShowsNoDialog() throws Exception {
        // Both files hold broken JSON. waitFor(() -> false) just lets the full 10 s pass so that
        // any dialog would have shown.
        OpenVPNClient client = start("{\"Files\": [", "not json");
        waitFor(() -> false);
        // Other dialogs may show, but none with either update layout's message view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.message_alert));
            assertNull(d.findViewById(R.id.dialog_message));
        }
        assertEquals(0, bundledRows(client));
    }

    @Test
    public void afterTheFilesUpdateThePayloadListIsAskedStoredAndListed() throws Exception {
        OpenVPNClient client = start(null, null);
        // The payload switch stays hidden until a payload list is stored.
        assertEquals(View.GONE, client.payloadSwitchLayout.getVisibility());
        confirm(dialogSaying("New servers: Singapore and Japan."));
        // The payload offer comes only after the files update was confirmed.
        confirm(dialogSaying("New payload list."));
        // Version 1.0 under version_payload marks the payload list as stored. The switch then
        // shows, and the payload spinner lists two entries.
        assertTrue(waitFor(() -> stored(client, "version_payload") == 1.0f));
        assertTrue(client.prefs.v("newPayload", "").contains("SSL SNI"));
        assertTrue(waitFor(() -> client.payloadSwitchLayout.getVisibility() == View.VISIBLE));
        assertEquals(2, client.payloadSpinner.getAdapter().getCount());
    }
}

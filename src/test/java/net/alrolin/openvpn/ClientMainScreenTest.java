/*
 * Robolectric tests of the OpenVPNClient screen, launched as the launcher would launch it. Before
 * each test, startService registers InjectorService and a created OpenVPNService as the targets of
 * the screen's binds; after it, stop brings the tunnel down. Profiles are seeded through
 * ProfileDatabase by store. Commands the screen starts are only recorded, so nextCommand picks
 * them out of the record and deliver feeds them into the bound service. The main looper moves only
 * when idle, idleFor or awaitVisible advance it, and work posted by the screen or by the core
 * thread runs only then.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.serverlist.ServerSpinnerAdapter;

import storage.PreferenceStore;

import database.ProfileDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import model.ProxyList;

import net.alrolin.openvpn.service.InjectorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import worldvpn.worldvpn.appvpn.R;

/** The main screen as the launcher opens it, with OpenVPNService and the core stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreStandInShadowBuilder.class)
public class ClientMainScreenTest {
    /**
     * An OpenVPN config naming a TCP remote on port 443, asking for a username and password, and
     * carrying an inline ca block; the import test feeds it as the picked file's bytes and other
     * tests store it directly.
     */
    static final String PROFILE = "client\ndev tun\nproto tcp\nremote vpn.test 443\nauth-user-pass\n"
            + "<ca>\n-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n</ca>\n";

    /** The document a file picker hands back: its display name and its bytes. */
    public static final class PickedFile extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; a test sets name before
         * each pick so query can return it.
         */
        static String name;
        static String text;

        public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection and selection, and always answers with a single row whose
         * _display_name holds name; the screen reads the file name from this row, and the bytes
         * come from the stream the test registers on the content resolver.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{name});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app;
    ServiceController<OpenVPNService> service;
    ActivityController<OpenVPNClient> screen;
    OpenVPNClient client;

    /**
     * Runs before each test; the OpenVPNService controller is kept, so deliver later runs
     * startCommand on the same instance whose binder the screen receives.
     */
    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        InjectorService injector = Robolectric.buildService(InjectorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, InjectorService.class),
                new ComponentName(app, InjectorService.class), injector.binder);
        service = Robolectric.buildService(OpenVPNService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, OpenVPNService.class).setAction("WORLDVPN.BIND"),
                new ComponentName(app, OpenVPNService.class), service.get().binder);
    }

    @After
    public void stop() {
        // Stops any tunnel a test left up, then drains whatever the stop posted to the main
        // looper.
        service.get().stopTunnel();
        idle();
    }

    /**
     * Saves the text Base64-encoded under the title given; titles keep their .ovpn ending, while
     * the screen's keys drop it, as the checks on "office" and "Home" show.
     */
    static void store(String title, String text) {
        new ProfileDatabase(RuntimeEnvironment.getApplication())
                .save(title, Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    }

    OpenVPNClient launch(Intent intent) {
        // Adds the launcher action and category to the caller's Intent rather than replacing it,
        // so extras such as an autostart name survive.
        intent.setClass(app, OpenVPNClient.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create through resume, and the following idle lets the startup work posted to
        // the looper finish before any assertion.
        screen = Robolectric.buildActivity(OpenVPNClient.class, intent).setup();
        client = screen.get();
        idle();
        return client;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next command the screen sent to OpenVPNService, null when none. */
    Intent nextCommand() {
        // Drains the started-service record until it finds a WORLDVPN. action other than the bind
        // action; entries skipped on the way, such as an injector START, are consumed and gone for
        // later calls.
        for (Intent sent = shadowOf(app).getNextStartedService(); sent != null; sent = shadowOf(app).getNextStartedService())
            if (sent.getAction() != null && sent.getAction().startsWith("WORLDVPN.") && !sent.getAction().equals("WORLDVPN.BIND")) return sent;
        return null;
    }

    /** Hands the service the next command the screen sent, as the system would. */
    Intent deliver(String action) {
        Intent sent = nextCommand();
        assertNotNull("no command sent", sent);
        assertEquals(action, sent.getAction());
        // Flags 0 and startId 1; the command goes to the very instance the screen is bound to, so
        // the screen sees the service react.
        service.withIntent(sent).startCommand(0, 1);
        idle();
        return sent;
    }

    /** Taps connect and, when the system asks for the VPN consent first, gives it. */
    void tapConnect() {
        client.connectButton.performClick();
        // Consent is given only when the tap started an activity for result; answering RESULT_OK
        // lets the connect continue, and without an answer no command would follow.
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(client).getNextStartedActivityForResult();
        if (consent != null)
            shadowOf(client).receiveResult(consent.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** Runs the main looper until the view shows (the core thread posts its events to it). */
    void awaitVisible(View view) throws InterruptedException {
        // Up to 100 real 50 ms sleeps (about five seconds), because the core thread works on wall
        // time while the looper moves only when idled; the assert after the loop fails the test on
        // timeout.
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void emptyListThenImportedProfileIsListedAndOtherEndingRefused() {
        launch(new Intent());
        // With nothing stored, only the empty-list layout shows.
        assertEquals(View.VISIBLE, client.noProfileLayout.getVisibility());
        assertEquals(View.GONE, client.profileLayout.getVisibility());

        // Registers PickedFile under the client.test authority, so the resolver asks it for the
        // display name of the picked Uri.
        Robolectric.setupContentProvider(PickedFile.class, "client.test");
        Uri picked = Uri.parse("content://client.test/doc");
        // The first pick is a .txt with empty bytes, refused for its ending; the check is the
        // toast, the unchanged empty layout, and no notes.txt.ovpn written to the files dir.
        PickedFile.name = "notes.txt";
        client.onNavigationItemSelected(new RoboMenuItem(R.id.nav_import));
        Intent picker = shadowOf(client).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[0]));
        shadowOf(client).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(app.getString(R.string.profile_merge_ovpn_ext_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, client.noProfileLayout.getVisibility());
        assertFalse(new File(client.getFilesDir(), "notes.txt.ovpn").exists());

        // The second pick goes through openFilePicker directly, and idleFor runs one second of
        // looper time, including delayed posts, before the listed profile is checked under its
        // name without the ending.
        PickedFile.name = "Home.ovpn";
        shadowOf(app.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(PROFILE.getBytes(StandardCharsets.UTF_8)));
        client.openFilePicker();
        picker = shadowOf(client).getNextStartedActivityForResult().intent;
        shadowOf(client).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, client.profileLayout.getVisibility());
        assertEquals(View.GONE, client.noProfileLayout.getVisibility());
        assertEquals("Home", client.getSelectedKey());
    }

    @Test
    public void connectAsksForCredentialsThenShowsStatsAndDisconnects() throws Exception {
        // the server the profiles name: a loopback listener that the core's transport reaches
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Both profiles point at the loopback listener's port; choosing index 1 moves away from
        // the initial pick, and the choice is persisted under the "profile" preference.
        store("office.ovpn", ServiceTestBase.profileOn(server.getLocalPort()));
        store("home.ovpn", ServiceTestBase.profileOn(server.getLocalPort()));
        launch(new Intent());
        assertEquals(2, client.profileSpinner.getAdapter().getCount());
        client.profileSpinner.setSelection(1);
        idle();
        String chosen = client.getSelectedKey();
        assertEquals(chosen, new PreferenceStore(app).getString("profile", null));
        assertEquals(View.VISIBLE, client.usernameLayout.getVisibility());
        assertEquals(View.VISIBLE, client.passwordLayout.getVisibility());

        // With the username empty the connect stops inside the screen: the error text is set and
        // no WORLDVPN command is started.
        tapConnect();
        assertEquals(app.getString(R.string.username_error), client.errorView.getText().toString());
        assertNull(nextCommand());

        client.usernameField.setText("alice");
        client.passwordField.setText("secret");
        client.savePasswordBox.setChecked(true);
        tapConnect();
        // The extras show the screen passing the selected key and the typed credentials along with
        // the connect.
        Intent connect = deliver("WORLDVPN.CONNECT");
        assertEquals(chosen, connect.getStringExtra("WORLDVPN.PROFILE"));
        assertEquals("alice", connect.getStringExtra("WORLDVPN.USERNAME"));
        assertEquals("secret", connect.getStringExtra("WORLDVPN.PASSWORD"));

        awaitVisible(client.disconnectButton);
        assertEquals(View.GONE, client.connectButton.getVisibility());
        assertEquals(View.VISIBLE, client.bottomBar.getVisibility());
        assertEquals(app.getString(R.string.connected), client.errorView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The pattern accepts anything from 0:00:01 to 0:00:09, so the check does not hang on the
        // exact tick count after two seconds of looper time.
        assertTrue(client.durationView.getText().toString(), client.durationView.getText().toString().matches("0:00:0[1-9]"));
        assertTrue(client.inBytesView.getText().length() > 0);

        client.disconnectButton.performClick();
        deliver("WORLDVPN.DISCONNECT");
        // The disconnect is confirmed only when the core thread's event makes the connect button
        // visible again.
        awaitVisible(client.connectButton);
        // the password was saved with the box checked, so the next connect needs no typing
        assertEquals("secret", client.passwordField.getText().toString());
        server.close();
    }

    @Test
    public void autostartOfUnknownProfileShowsAlert() {
        store("office.ovpn", PROFILE);
        // The autostart name matches no stored profile, so the screen raises an alert titled with
        // the autostart error whose message is the name, and no command reaches the service.
        launch(new Intent().putExtra("WORLDVPN.AUTOSTART_PROFILE_NAME", "nowhere"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(app.getString(R.string.autostart_error), shadowOf(alert).getTitle().toString());
        assertEquals("nowhere", shadowOf(alert).getMessage().toString());
        assertNull(nextCommand());
    }

    @Test
    public void profileMenuForgetsCredentialsAndDeletes() {
        store("office.ovpn", PROFILE);
        PreferenceStore prefs = new PreferenceStore(app);
        // Two entries keyed through PreferenceStore.z and A from "office"; the launch check below
        // shows they make the screen fill the password field.
        prefs.putBoolean(PreferenceStore.z("office", "auth_password_save"), true);
        prefs.putString(PreferenceStore.A("auth", "office"), "secret");
        launch(new Intent());
        assertEquals("secret", client.passwordField.getText().toString());

        // Context-menu actions find their profile through the WORLDVPN.MENU_KEY extra on the
        // item's Intent, given as the name without .ovpn.
        Intent key = new Intent().putExtra("WORLDVPN.MENU_KEY", "office");
        client.onContextItemSelected(new RoboMenuItem(R.string.profile_forget_creds).setIntent(key));
        assertEquals("", client.passwordField.getText().toString());

        // renaming asks in a dialog that floats over the screen
        client.onContextItemSelected(new RoboMenuItem(R.string.profile_rename).setIntent(key));
        assertTrue(ShadowDialog.getLatestDialog().getWindow().isFloating());
        ShadowDialog.getLatestDialog().dismiss();

        // Deleting takes the dialog's confirm button; the screen then sends
        // WORLDVPN.DELETE_PROFILE, and once the service has handled it the empty layout returns.
        client.onContextItemSelected(new RoboMenuItem(R.string.profile_delete).setIntent(key));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals("office", deliver("WORLDVPN.DELETE_PROFILE").getStringExtra("WORLDVPN.PROFILE"));
        idle();
        assertEquals(View.VISIBLE, client.noProfileLayout.getVisibility());
    }

    @Test
    public void proxyEditedThenDeletedShowsAtOnce() {
        store("office.ovpn", PROFILE);
        ProxyList.ProxyEntry proxy = new ProxyList.ProxyEntry();
        proxy.name = "work";
        proxy.host = "127.0.0.1";
        // The proxy goes straight into the service's list before launch, so the proxy row shows
        // from the start.
        service.get().proxyList.update(proxy);
        launch(new Intent());
        assertEquals(View.VISIBLE, client.proxyLayout.getVisibility());

        client.onContextItemSelected(new RoboMenuItem(R.string.proxy_edit).setIntent(new Intent().putExtra("WORLDVPN.MENU_KEY", "work")));
        // The edit action starts OpenVPNAddProxy; building the activity from that started Intent
        // runs the editor on the "work" entry, and after the save the renamed "home" is in the
        // screen's spinner with no relaunch.
        OpenVPNAddProxy editor = Robolectric.buildActivity(OpenVPNAddProxy.class, shadowOf(client).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) editor.findViewById(R.id.proxy_name)).setText("home");
        editor.findViewById(R.id.proxy_save).performClick();
        idle();
        assertEquals("home", ((ServerSpinnerAdapter) client.proxySpinner.getAdapter()).items.get(0).name);

        // The delete goes by the new name and needs the positive button; with the list empty the
        // proxy row hides.
        client.onContextItemSelected(new RoboMenuItem(R.string.proxy_delete).setIntent(new Intent().putExtra("WORLDVPN.MENU_KEY", "home")));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, client.proxyLayout.getVisibility());
    }

    @Test
    public void titleRenameAndReset() {
        launch(new Intent());
        client.titleView.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's custom area holds the EditText as its first child; the new title is
        // shown and also stored under name_title.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("My VPN");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("My VPN", client.titleView.getText().toString());
        assertEquals("My VPN", new PreferenceStore(app).getString("name_title", ""));

        client.titleView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(app.getString(R.string.app_name), client.titleView.getText().toString());
    }

    @Test
    public void aboutDialogRowOpensAboutScreen() {
        launch(new Intent());
        MenuItem about = new RoboMenuItem(R.id.about);
        // The about item opens a dialog kept on the screen as aboutDialog; its row starts
        // WorldVpnAbout through the application.
        client.onOptionsItemSelected(about);
        assertTrue(client.aboutDialog.isShowing());
        client.aboutDialog.findViewById(R.id.about_row).performClick();
        assertEquals(WorldVpnAbout.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdownRunsAndStopsTheVpnWhenTimeIsOut() {
        launch(new Intent());
        // the start bonus is granted to a first start and the countdown shows it
        assertTrue(client.timeTracker.running);
        // After a first launch the tracker runs and the value read through u("w") is positive.
        assertTrue(new PreferenceStore(app).u("w") > 0);
        // After 31 minutes of looper time the value is 0, notification id 2 is posted, and the
        // screen asks the service to disconnect with WORLDVPN.STOP set to true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(0L, new PreferenceStore(app).u("w"));
        assertNotNull(shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(2));
        Intent stop = nextCommand();
        assertEquals("WORLDVPN.DISCONNECT", stop.getAction());
        assertTrue(stop.getBooleanExtra("WORLDVPN.STOP", false));

        // the bonus is a first-start bonus: once the stored end time has passed (the wall clock,
        // which the looper's clock does not move), a restarted screen stays at 0
        new PreferenceStore(app).H(System.currentTimeMillis() - 1L, "end_time");
        // A fresh controller builds a new screen, so the tracker is read again from preferences
        // rather than carried over.
        launch(new Intent());
        assertEquals(0L, new PreferenceStore(app).u("w"));
        assertEquals(0L, client.timeTracker.getRemaining());
    }
}

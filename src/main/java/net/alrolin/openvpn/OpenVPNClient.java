/*
 * Main screen of an Android VPN client: it lists profiles and proxies in spinners, collects
 * credentials and payload choices, and starts OpenVPNService with the connect intent built in
 * startVpnConnection. Status comes back from the service through onStatusUpdate and
 * onVpnStateChanged into updateConnectionUi, which reacts to particular status strings and calls
 * updateProfileUi to rebuild which rows, fields and buttons are visible. A few fields are shared
 * across these paths: connected remembers the last state drawn, startFlags gathers the two bits
 * handleAutostart waits for, and autostartProfile and connectState carry a profile named by the
 * launching intent through to an automatic connect and an optional finish. Alongside this it runs
 * a remaining-time countdown, ads, and network checks for new server files and payload lists,
 * whose answers come back through dialogs.
 */
package net.alrolin.openvpn;

import app.serverlist.ServerEntry;
import app.serverlist.ServerSpinnerAdapter;
import app.vpn.ui.AboutOrSettingsClick;
import app.vpn.ui.AppUpdateRequest;
import app.vpn.ui.AppUpdater;
import app.vpn.ui.BannerSetupTask;
import app.vpn.ui.BatteryAlertListener;
import app.vpn.ui.ClientRefreshTask;
import app.vpn.ui.DelayedAction;
import app.vpn.ui.ConsentFormCallback;
import app.vpn.ui.DownloadClick;
import app.vpn.ui.ErrorLogListener;
import app.vpn.ui.LogOrAddTimeListener;
import app.vpn.ui.MultiActionClickListener;
import app.vpn.ui.NoOpInitCallback;
import app.vpn.ui.OptionsMenuListener;
import app.vpn.ui.PayloadDialogClick;
import app.vpn.ui.PopupListClickListener;
import app.vpn.ui.PopupMenuClickListener;
import app.vpn.ui.ProfileCallbacks;
import app.vpn.ui.ProfileImportCallback;
import app.vpn.ui.ProxyDeleteListener;
import app.vpn.ui.RenameProfileListener;
import app.vpn.ui.StringPair;
import app.vpn.ui.VisibilityToggleListener;
import ads.AdRequest;
import ads.AdRequestBuilder;
import ads.BannerView;
import ads.PersonalizationState;
import ads.RequestSettings;
import config.AppConfig;
import core.AppInstance;
import core.RequestQueues;
import database.BundledProfileDatabase;
import database.ProfileDatabase;
import delayed.SelectProfileTask;
import dialog.PayloadErrorListener;
import downloader.DownloadCore;
import executor.HandlerExecutor;
import handlers.ResultListener;
import interstitial.InterstitialAd;
import listener.DownloadListener;
import misc.ConfigHolder;
import misc.LanguageCheck;
import model.DynamicChallenge;
import model.EventListener;
import model.ProfileEntry;
import model.ProfileList;
import model.ProxyList;
import model.VpnEvent;
import payload.PayloadAdapter;
import payload.PayloadItem;
import picker.ImagePicker;
import priority.Priority;
import profile.ConnectionStats;
import queue.DownloadQueue;
import queue.DownloadRunnable;
import queue.DownloadSettings;
import request.DownloadRequest;
import results.ResultHandler;
import selection.PayloadSelectedListener;
import spinner.SpinnerHelper;
import storage.PreferenceStore;
import support.RatingHelper;
import task.RefreshTask;
import tasks.SuccessContinuation;
import tasks.TaskExecutors;
import tasks.TaskState;
import timer.ChannelStyle;
import timer.PendingIntentProvider;
import timer.RemainingTimer;
import timer.TimeTracker;
import timer.TimerCallback;
import topic.TopicSubscription;
import update.UpdateHelper;
import util.ProfileComparator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.re;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.BottomNavigationView.OnNavigationItemSelectedListener;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the connect and disconnect buttons, for selections in
 * the profile and proxy spinners, for editor actions in the credential fields and for the bottom
 * navigation. startTimer also passes it to RemainingTimer twice, once as TimerCallback and once as
 * PendingIntentProvider.
 */
public class OpenVPNClient extends BaseClientActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, OnNavigationItemSelectedListener, TimerCallback, PendingIntentProvider {
    public static final int DEFAULT_TIME = 0;

    /**
     * View references are filled by findViewById in onCreate and stay null before it.
     * updateProfileUi is the main place that switches their visibility.
     */
    public NestedScrollView scrollView;
    public View noProfileLayout;
    public View profileLayout;
    public View profileInfoLayout;
    public View profileExtraLayout;
    public View profileFooterLayout;
    public View proxyLayout;
    public View usernameLayout;
    public View passwordLayout;
    public View bottomBar;
    public View connectLayout;
    public View statusLayout;
    public Spinner profileSpinner;
    public Spinner payloadSpinner;
    public Spinner proxySpinner;
    public EditText usernameField;
    public EditText passwordField;
    public CheckBox savePasswordBox;
    public TextView errorView;
    public ProgressBar progressBar;
    public AppCompatButton connectButton;
    public AppCompatButton disconnectButton;
    public TextView durationView;
    public TextView inBytesView;
    public TextView outBytesView;

    /**
     * inputLayouts and inputFields are parallel arrays: entry i of one holds the field inside
     * entry i of the other. Both list password first and username second, which is the order
     * onEditorAction searches.
     */
    public View[] inputLayouts;
    public TextView[] inputFields;

    public TextView timeRemainingView;
    public TextView titleView;
    /**
     * Runs work on the main thread. onCreate uses the platform main executor on API 28 and later,
     * and a HandlerExecutor on the main looper before that. importProfileFile posts DelayedAction
     * through it.
     */
    public Executor executor;
    public Handler mainHandler;
    public FrameLayout adContainer;
    public BannerView adView;
    public InterstitialAd interstitialAd;
    public re adHolder;
    /**
     * One-slot array. onCreate puts the launching intent's text in slot 0, and refreshProfileList
     * then overwrites it once per profile, so after a refresh it holds the text of the last
     * profile in sorted order.
     */
    public Object[] debugInfo;
    public PreferenceStore prefs;
    public CircleImageView profileImage;
    public ImageView galleryImage;
    public Dialog loadingDialog;
    public RatingHelper ratingHelper;
    /**
     * Profile name waiting to be connected. handleAutostart sets it, updateProfileUi takes it and
     * clears it once the client is disconnected, and onClick clears it so a manual tap cancels any
     * pending automatic connect.
     */
    public String autostartProfile;
    public AppUpdater appUpdater;
    public ImageView hourGlassView;
    public TimeTracker timeTracker;
    public RelativeLayout payloadSwitchLayout;
    public SwitchCompat payloadSwitch;
    public LinearLayout payloadLayout;
    public BundledProfileDatabase dataHelper;
    public ProfileDatabase profileStore;
    /** Progress of a server-files update and the index of the file being downloaded (DownloadClick). */
    public UpdateHelper updateHelper;
    public int downloadIndex;
    /**
     * Target directory for downloadProfile. checkForUpdates sets it to the app files directory, so
     * checkForUpdates has to run before any download; onCreate calls it at start-up.
     */
    public File cacheDir;

    /**
     * Set to 4 when updateConnectionUi shows the alert for status 2131952252. While it is 4, a
     * later connected status stores connectState into it instead of finishing the activity.
     */
    public int pendingUiState = 1;
    /**
     * Becomes 1 on any button click and after a connected status has been handled, 2 when
     * updateProfileUi starts a connection for an autostart profile, and 3 when onStart finds it at
     * 2. Any value other than 1 lets a connected status finish the activity.
     */
    public int connectState = 1;
    /**
     * Connected state that updateProfileUi last drew. A change in it forces the same full rebuild
     * as flag 0x10000.
     */
    public boolean connected = false;
    /**
     * Bit 1 is set by onVpnStateChanged and bit 2 by onStart. handleAutostart acts only once both
     * are set, that is when the value masked with 3 equals 3, so the service state and the started
     * activity are both known.
     */
    public int startFlags = 0;
    /**
     * uiHandler and uiTimerTask schedule the periodic refresh for a connected session. The task is
     * posted one second after the connect and removed on disconnect, onStop and onDestroy.
     */
    public final Handler uiHandler = new Handler();
    public final ClientRefreshTask uiTimerTask = new ClientRefreshTask(this);
    /**
     * Every entry point that changes the screen (updateProfileUi, onClick, onItemSelected) first
     * removes clearErrorTask from errorHandler, so a pending task can never act on a screen that
     * has already been redrawn.
     */
    public final Handler errorHandler = new Handler();
    public final UiRunnable clearErrorTask = new UiRunnable(this, 3);

    /**
     * All launchers are field initializers, so they are registered while the activity is being
     * constructed. The Activity Result API only accepts registration before the activity reaches
     * STARTED.
     */
    public final ActivityResultLauncher notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(1));
    public final ActivityResultLauncher extraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(2));
    /**
     * One-second throttle in elapsed-realtime milliseconds, shared by checkForUpdates and the
     * auth-failed dialog in updateConnectionUi. Because they share it, one of them can suppress
     * the other if both happen within a second.
     */
    public long lastActionTime = 0;
    /** One-second throttle of the taps on add time, the images and the payload, apart from lastActionTime. */
    public long lastClickTime = 0;
    /**
     * Holds the menu dialog built in onOptionsItemSelected. Any previous dialog still showing is
     * dismissed before a new one is built, and requestBatteryExemption dismisses it as well.
     */
    public androidx.appcompat.app.AlertDialog aboutDialog = null;
    /**
     * Set by checkForUpdates. handleUpdateFiles shows the no-updates toast, and dismisses the
     * loading dialog, only while this is true.
     */
    public boolean showNoUpdateToast = false;
    /**
     * Set by checkPayloadUpdates. showUpdateMessage shows the about dialog for an up-to-date
     * payload only when this is true.
     */
    public boolean vpnStartPending = false;
    public final ActivityResultLauncher profileActivityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultListener(this, 3));
    public final ActivityResultLauncher proxyActivityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultListener(this, 4));
    /**
     * interstitialCount and connectCount start at zero for each activity instance.
     * updateConnectionUi increments them on each connected status and passes the new value to
     * prefs.G.
     */
    public int interstitialCount = 0;
    public int adCount = 0;
    public int addProxyCount = 0;
    public int connectCount = 0;
    public final ActivityResultLauncher settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(3));
    public final ActivityResultLauncher payloadLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(4));
    public final ActivityResultLauncher updateLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(5));
    public final ActivityResultLauncher exportLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(6));
    public final ActivityResultLauncher galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultListener(this, 29));
    public final ActivityResultLauncher imageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ProfileCallbacks(this));
    /**
     * Launched with the consent intent from VpnService.prepare. Its result goes to ResultListener
     * with code 0.
     */
    public final ActivityResultLauncher vpnPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultListener(this, 0));
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultListener(this, 1));
    public final ActivityResultLauncher filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ProfileImportCallback(this));

    /**
     * Ids other than the WS and SSL radio buttons leave both views as they are.
     */
    public static void changeLayout(OpenVPNClient client, int id, LinearLayout l, LinearLayout payloadLayout) {
        // WS shows l and hides payloadLayout, and SSL does the reverse, so after either id exactly
        // one of the two views is visible.
        if (id == R.id.radioButtonWs) {
            l.setVisibility(View.VISIBLE);
            payloadLayout.setVisibility(View.GONE);
        } else if (id == R.id.radioButtonSsl) {
            l.setVisibility(View.GONE);
            payloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The url parameter is parsed as JSON text, not as a link. It must hold the keys version,
     * message_en, message_my and message_th, or getString throws and the JSONException is only
     * printed.
     */
    public static void showUpdateMessage(OpenVPNClient client, String url) {

        boolean isEnglish = Locale.getDefault().getLanguage().equals("en");
        // Myanmar and Thai availability come from LanguageCheck.isSupported, while English is
        // taken from the default locale; handleUpdateFiles compares the locale for all three.
        boolean isMyanmanAva = LanguageCheck.isSupported("my");
        boolean isThaiAva = LanguageCheck.isSupported("th");

        try {
            JSONObject jsonObject = new JSONObject(url);

            String version = jsonObject.getString("version");
            String messageEn = jsonObject.getString("message_en");
            String messageMy = jsonObject.getString("message_my");
            String messageTh = jsonObject.getString("message_th");


            final String currentVer = "version_payload";

            // The stored payload version is read as a float under "version_payload" with a default
            // of 0, so on first use any positive server version counts as newer. Example: stored
            // 1.2, server "1.3", so the update dialog is shown.
            float currentVersion = ((SharedPreferences) client.prefs.y).getFloat(
                    currentVer,
                    0.f
            );

            // A version string that is not a number makes Float.parseFloat throw
            // NumberFormatException, which the JSONException handler below does not catch.
            float newVersion = Float.parseFloat(version);

            // Message choice for a newer version: an English locale always gets message_en;
            // otherwise Myanmar is used if supported, then Thai if supported, and English when
            // neither is. The early returns make sure only one dialog opens.
            if (currentVersion < newVersion) {
                // when new version is available
                if (!isEnglish) {
                    if (isMyanmanAva) {
                        client.showPayloadUpdateDialog(version, messageMy, jsonObject);
                        return;
                    }
                    if (isThaiAva) {
                        client.showPayloadUpdateDialog(version, messageTh, jsonObject);
                        return;
                    }
                }
                client.showPayloadUpdateDialog(version, messageEn, jsonObject);
            } else {
                // No Update
                if (client.vpnStartPending) {
                    client.showAboutDialog(isEnglish, isMyanmanAva, isThaiAva, version, messageEn, messageMy, messageTh);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the menu and asks the system to let the app run without battery optimization, so
     * the VPN is not stopped in the background.
     */
    public static void requestBatteryExemption(OpenVPNClient client) {
        // aboutDialog has no null check here, so this is only reached from the menu that
        // onOptionsItemSelected has created.
        client.aboutDialog.dismiss();
        client.startActivity(new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + client.getPackageName())));
    }

    /**
     * Children are deleted before their directory because File.delete does not remove a directory
     * that still has entries. The boolean results of delete are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Reads back the key that addMenuItem stores in the item's intent. It returns null when the
     * item, its intent or the extra is missing.
     */
    public static String getMenuKey(MenuItem item) {
        if (item != null) {
            Intent intent = item.getIntent();
            if (intent != null)
                return intent.getStringExtra("WORLDVPN.MENU_KEY");
        }
        return null;
    }

    /**
     * id is used both as the item id and as the title string resource, so onContextItemSelected
     * matches the same numbers that give the items their titles. An intent is attached only when
     * key is non-null.
     */
    public static void addMenuItem(ContextMenu menu, int id, boolean enabled, String key) {
        MenuItem mi = menu.add(Menu.NONE, id, Menu.NONE, id).setEnabled(enabled);
        if (key != null)
            mi.setIntent(new Intent().putExtra("WORLDVPN.MENU_KEY", key));
    }

    /**
     * substring(slash) keeps the slash itself, and a slash at index 0 is not stripped. Example:
     * "dir/Server.OVPN" gives slash 3, then "/Server.OVPN", then "/Server", and "/server" is
     * returned.
     */
    public static String stripOvpnExtension(final String name) {
        int slash = name.lastIndexOf("/");
        String ret = (slash > 0 ? name.substring(slash) : name);
        ret = (ret.toLowerCase().endsWith(".ovpn")
                ? ret.substring(0, ret.length() - 5) : ret);
        return ret.toLowerCase();
    }


    /**
     * The thresholds are decimal but the divisors are binary, so values just over a threshold show
     * below 1. Example: 1,000,000 bytes is at least 1E6, and 1,000,000 / 1,048,576 gives "0.95
     * MB"; 1500 bytes gives "1.46 KB". String.format uses the default locale, so the decimal
     * separator follows the device.
     */
    public static String formatBytes(long numBytes) {
        String sizeUnit;
        float d;

        if (numBytes >= 1E12f){
            sizeUnit = "TB";
            d = (numBytes / 1099511627776f);
        }
        else if (numBytes >= 1E9f){
            sizeUnit = "GB";
            d = (numBytes / 1073741824f);
        }
        else if (numBytes >= 1E6f){
            sizeUnit = "MB";
            d = (numBytes / 1048576f);
        }
        else if (numBytes >= 1000f){
            sizeUnit = "KB";
            d = (numBytes / 1024f);
        }
        else {
            // Display bytes as whole number
            return String.format("%.0f", (float)numBytes);
        }

        // Display bytes as decimal number
        return String.format("%.2f %s", d, sizeUnit);
    }

    // set profile dropdown
    public static void updateProfileSpinner(Context context, Spinner spinner, String[][] profiles) {
        // A null table leaves the spinner and its selection untouched.
        if (profiles == null)
            return;
        // The current adapter rows are copied into the same [name, host] shape as the incoming
        // table. The adapter is replaced only when Arrays.deepEquals finds a difference, so an
        // unchanged list keeps the user's current selection.
        ServerSpinnerAdapter adapter = (ServerSpinnerAdapter) spinner.getAdapter();
        String[][] curProfiles = null;
        if (adapter != null) {
            final int length = adapter.items.size();
            curProfiles = new String[length][2];
            for (int i = 0; i < length; ++i) {
                curProfiles[i][0] = adapter.items.get(i).name;
                curProfiles[i][1] = adapter.items.get(i).host;
            }
        }
        // A spinner with no adapter yet (curProfiles null) always gets a new one. The cast assumes
        // any existing adapter is a ServerSpinnerAdapter.
        if (curProfiles == null || !Arrays.deepEquals(profiles, curProfiles)) {
            ArrayList<ServerEntry> list = new ArrayList<>();
            for (String[] profile : profiles) {
                String name = profile[0];
                String type = profile[1];
                ServerEntry p = new ServerEntry(name, type);
                list.add(p);
            }
            spinner.setAdapter(new ServerSpinnerAdapter(context, list, spinner));
        }
    }

    /**
     * Shares errorView with showStatus, which shows a string resource instead of literal text.
     * Nothing here hides the view again.
     */
    public final void showError(final String error) {
        // Show disappearing error message
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);
    }

    /**
     * Cancels any countdown that is already running first, so at most one RemainingTimer is active
     * for the tracker.
     */
    public final void startTimer() {
        TimeTracker timeTracker = this.timeTracker;
        ImageView hourGlassView = this.hourGlassView;
        TextView remainingTime = timeRemainingView;
        CountDownTimer countdown = timeTracker.countdown;
        if (countdown != null) {
            // If the timer is already running, stop it
            countdown.cancel();
            timeTracker.countdown = null;
            timeTracker.running = false;
        }

        // The remaining time read from the tracker is passed to the tracker's prefs.H under key
        // "w" before the new countdown starts.
        long currentTime = timeTracker.getRemaining();

        PreferenceStore trackerPrefs = timeTracker.prefs;
        trackerPrefs.H(currentTime, "w");
        timeTracker.running = true;

        // When the remaining time has dropped to AppConfig.no_time() or below, a bonus is granted.
        // The end time becomes now plus AppConfig.bonus() under the tracker's endTimeKey, and the
        // countdown runs for the bonus length.
        if (currentTime <= AppConfig.no_time()) {
            long bonusTime = AppConfig.bonus() + System.currentTimeMillis();
            trackerPrefs.H(bonusTime, timeTracker.endTimeKey);
            currentTime = AppConfig.bonus();
        }

        // RemainingTimer gets the tracker, the duration, both views and this twice. The started
        // timer is kept in timeTracker.countdown so the next call can cancel it.
        timeTracker.countdown = new RemainingTimer(timeTracker, currentTime, remainingTime, hourGlassView, this, this).start();
    }

    public final void updateProfileUi(int flags, String name, boolean connected) {
        // Any pending clearErrorTask is removed before the screen is redrawn.
        errorHandler.removeCallbacks(clearErrorTask);

        // 0x10000 forces a refresh and clears a pending challenge
        int clearConfig = flags & 0x10000;
        boolean do_connect = false;
        // The rebuild runs only when it is forced or the connected state has changed. Otherwise
        // the call only updates this.connected and may start an autostart connect below.
        if (clearConfig != 0 || connected != this.connected) {
            usernameField.setText("");
            passwordField.setText("");
            // An autostart profile is used only while disconnected. It is taken once and cleared,
            // so a later rebuild cannot connect it again.
            if (!connected && autostartProfile != null) {
                name = autostartProfile;
                autostartProfile = null;
                do_connect = true;
            }
            ProfileEntry pe;

            EditText focus = null;
            ProfileList pl = getProfileList();
            // A null or empty profile list takes the no-profile branch further down.
            if (pl != null && pl.size() > 0) {
                String key;
                int method;
                int length = pl.size();
                String[][] profs = new String[length][2];
                for (int i = 0; i < pl.size(); ++i) {
                    profs[i][0] = pl.get(i).name;
                    profs[i][1] = pl.get(i).remote;
                }
                updateProfileSpinner(this, profileSpinner, profs);
                // method records how pe was found: 2 the current connection, 3 by name, 5 the
                // spinner, 4 the saved "profile" value, 6 the first entry. Only 4 and 5 change
                // what happens afterwards.
                if (connected) {
                    method = 2;
                    pe = getCurrentProfile();
                } else {
                    method = 1;
                    pe = null;
                }
                // A named profile that is not in the list cancels the automatic connect and falls
                // through to the other choices.
                if (pe == null && name != null) {
                    method = 3;
                    pe = pl.findByTitle(name);
                    if (pe == null)
                        do_connect = false;
                }
                if (pe == null) {
                    if ((flags & 0x40000) != 0) {
                        pe = pl.findByTitle(SpinnerHelper.getSelectedName(profileSpinner));
                        method = 5;
                    } else {
                        // Without flag 0x40000, the choice comes from the value prefs.x returns
                        // for "profile".
                        pe = pl.findByTitle(prefs.x("profile"));
                        method = 4;
                    }
                }
                // The first entry is the last fallback, so from here on pe is non-null in this
                // branch.
                if (pe == null) {
                    method = 6;
                    pe = pl.get(0);
                }
                // The chosen name goes to prefs.K under "profile", followed by notifyPrefsChanged.
                // This is skipped when the choice came from that stored value (method 4) or when
                // the caller set 0x20000.
                if (method != 4 && (flags & 0x20000) == 0) {
                    prefs.K("profile", pe.name);
                    notifyPrefsChanged(true);
                }
                // A choice taken from the spinner (method 5) is already its selection, so the
                // spinner is not set again.
                if (method != 5) {
                    key = pe.name;
                    SpinnerHelper.setSelectedName(this.profileSpinner, key);
                }

                noProfileLayout.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
                profileInfoLayout.setVisibility(View.VISIBLE);
                profileExtraLayout.setVisibility(View.VISIBLE);
                profileFooterLayout.setVisibility(View.VISIBLE);

                // The profile spinner stays usable while disconnected, or while an automatic
                // connect is about to start.
                boolean enabled = !isConnected() || do_connect;
                ServerSpinnerAdapter adapter = (ServerSpinnerAdapter) profileSpinner.getAdapter();
                if (adapter != null)
                    adapter.enabled = enabled;

                // From API 33 notifications need a runtime permission. The request is made on each
                // rebuild for as long as the permission is missing.
                if (Build.VERSION.SDK_INT >= 33) {

                    if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.d("WORLD VPN", "requestPermissionPostNotification");
                    } else {

                        notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                    }
                }

                // Each rebuild with profiles restarts the countdown through startTimer.
                startTimer();

            } else {
                // With no profiles, only noProfileLayout stays visible, and pe is null so the
                // lower section hides the remaining rows.
                profileLayout.setVisibility(View.GONE);
                profileInfoLayout.setVisibility(View.GONE);
                profileExtraLayout.setVisibility(View.GONE);

                noProfileLayout.setVisibility(View.VISIBLE);
                profileFooterLayout.setVisibility(View.GONE);
                pe = null;
            }

            if (pe != null) {
                // A forced rebuild drops any pending challenge, so the password row further down
                // is shown again unless autologin hides it.
                if (clearConfig != 0)
                    pe.challenge = null;
                ProxyList proxies = getProxyList();
                // Proxies are offered only while disconnected. The table has one row per proxy
                // plus proxies.noneName as the last row. Example: two proxies give rows 0 and 1 by
                // name and row 2 as noneName.
                if (!connected && proxies.entries.size() > 0) {
                    int size = proxies.entries.size();
                    String[][] profs = new String[1 + size][2];
                    String[] keys = proxies.entries.keySet().toArray(new String[size]);
                    for (int i = 0; i < size; i++) {
                        profs[i][0] = keys[i];
                        profs[i][1] = "CustomProxy";
                    }
                    // Custom value
                    profs[size][0] = proxies.noneName;
                    profs[size][1] = "CustomProxy";
                    updateProfileSpinner(this, proxySpinner, profs);
                    String key = proxies.getSelectedName(true);
                    if (key != null) {
                        SpinnerHelper.setSelectedName(proxySpinner, key);
                    }
                    proxyLayout.setVisibility(View.VISIBLE);
                } else {
                    proxyLayout.setVisibility(View.GONE);
                }

               // check user name
                if (connected) {
                    usernameLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                } else {
                    // A non-empty challengeText hides the username row. A challenge whose expiry
                    // in elapsed-realtime milliseconds has passed is dropped before it is checked.
                    boolean needUserName = pe.challengeText.length() > 0;
                    DynamicChallenge challenge = pe.challenge;
                    if (challenge != null && SystemClock.elapsedRealtime() > challenge.expires)
                        pe.challenge = null;
                    boolean needPassword = pe.challenge != null;
                    String profile = pe.name;
                    boolean isAuthUser = pe.autologin;
                    // The expression reduces to isAuthUser || needPassword || needUserName, so the
                    // username row appears only for a profile without autologin, without challenge
                    // text and without a live challenge.
                    boolean disableUserName = !(!isAuthUser || needUserName) || needPassword || needUserName;
                    if (disableUserName) {
                        usernameLayout.setVisibility(View.GONE);
                    } else {
                        View vl = usernameField;
                        vl.setEnabled(true);
                        vl.setFocusable(true);
                        vl.setFocusableInTouchMode(true);
                        // The stored username is looked up under the key PreferenceStore.z builds
                        // from the profile name and "username". If none is stored, the empty field
                        // gets the focus.
                        String username = ((SharedPreferences) prefs
                                .y).getString(
                                PreferenceStore.z(
                                        profile,
                                        "username"
                                ),
                                null
                        );
                        if (username != null)
                            usernameField.setText(username);
                        else
                            focus = usernameField;
                        usernameLayout.setVisibility(View.VISIBLE);
                    }
                    // The password row is hidden for autologin profiles and while a live challenge
                    // is pending.
                    boolean disablePassword = isAuthUser || needPassword;
                    if (disablePassword) {
                        passwordLayout.setVisibility(View.GONE);
                    } else {
                        boolean canSavePassword = pe.allowPasswordSave;
                        // A saved password is used only when the profile allows saving and the
                        // per-profile "auth_password_save" flag, the one startVpnConnection
                        // writes, is true.
                        boolean shouldSavePassword =
                                canSavePassword && ((SharedPreferences) prefs
                                        .y).getBoolean(
                                        PreferenceStore.z(
                                                profile,
                                                "auth_password_save"
                                        ),
                                        false
                                );
                        passwordLayout.setVisibility(View.VISIBLE);
                        savePasswordBox.setEnabled(canSavePassword);
                        savePasswordBox.setChecked(shouldSavePassword);
                        String password = null;
                        // The key comes from PreferenceStore.A("auth", profile), the same key
                        // startVpnConnection writes a cached password to.
                        if (shouldSavePassword)
                            password = ((SharedPreferences) prefs
                                    .y).getString(
                                    PreferenceStore.A(
                                            "auth",
                                            profile
                                    ),
                                    null
                            );
                        // The username field claims the focus first. The password field takes it
                        // only if the username did not need input.
                        if (password != null)
                            passwordField.setText(password);
                        else if (focus == null)
                            focus = passwordField;
                    }
                }
                connectLayout.setVisibility(View.VISIBLE);

                statusLayout.setVisibility(View.VISIBLE);

                View barView = bottomBar;
                // While connected, the bottom bar and disconnect button are shown and the payload
                // switch row is hidden. Disconnected is the reverse, matching what
                // setupPayloadSwitch does at start-up.
                if (connected) {
                    barView.setVisibility(View.VISIBLE);
                    connectButton.setVisibility(View.GONE);
                    disconnectButton.setVisibility(View.VISIBLE);
                    if (hasNewPayload()) {
                        this.payloadSwitchLayout.setVisibility(View.GONE);
                    }
                } else {
                    barView.setVisibility(View.GONE);
                    connectButton.setVisibility(View.VISIBLE);
                    disconnectButton.setVisibility(View.GONE);
                    if (hasNewPayload()) {
                        this.payloadSwitchLayout.setVisibility(View.VISIBLE);
                    }
                }
                // A field that still needs input cancels the automatic connect, so the user can
                // type first.
                if (focus != null) {
                    do_connect = false;
                }

                // The keyboard is shown or hidden only when prefs.w reports true for
                // "auto_keyboard"; onCreate gives that key a default on first start.
                boolean autoKeyboard = prefs.w("auto_keyboard");
                if (focus != null) {
                    focus.requestFocus();
                    if (autoKeyboard) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    // With nothing to type, the scroll view takes the focus and the keyboard is
                    // hidden for both credential fields.
                    scrollView.requestFocus();
                    if (autoKeyboard) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            for (TextView field : inputFields)
                                imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
                        }
                    }
                }

            } else {
                // pe null, that is no profiles: every row below the profile selector is hidden.
                proxyLayout.setVisibility(View.GONE);
                usernameLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                connectLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
            }
            // The refresh task is always removed first, so at most one is pending. It is reposted
            // one second later only while connected.
            Handler handler = uiHandler;
            ClientRefreshTask runnable = uiTimerTask;
            if (connected) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            } else
                handler.removeCallbacks(runnable);
        }
        // this.connected is updated even when no rebuild ran, so the next call compares against
        // the latest state.
        this.connected = connected;
        // Automatic connect: connectState becomes 2, then VpnService.prepare returns an intent
        // when the user still has to approve the VPN, and null when approval already exists and
        // the service can be started at once.
        if (do_connect && !connected) {
            connectState = 2;
            Intent requestPermission = VpnService.prepare(this);
            if (requestPermission != null)
                vpnPermissionLauncher.launch(requestPermission);
            else
                startVpnConnection();
        }
    }

    public final void showVersion(){
        // Shows the float stored under "version", the key handleUpdateFiles compares against. With
        // nothing stored it shows 0.0.
        TextView textView = findViewById(R.id.version_number);


        float appVersion = ((SharedPreferences)prefs
                .y).getFloat(
                "version",
                0.f
        );
        textView.setText(getString(R.string.show_app_version) +" (" + appVersion + ")");
    }

    public final void loadPayloads(){

        try {


                // Uses the stored payload text reformatted by getNewPayloadJson. Each element of
                // the "payload" array must have all six string keys; a missing key throws
                // JSONException, which is rethrown as RuntimeException below.
                String newPayload = getNewPayloadJson();
                JSONObject json = new JSONObject(newPayload);
                ArrayList<PayloadItem> listItems = new ArrayList<>();

                JSONArray profilesArray = json.getJSONArray("payload");

            for (int a = 0; a < profilesArray.length(); a++) {
                JSONObject profileObject = profilesArray.getJSONObject(a);

                // Retrieve individual details of each profile
                String type = profileObject.getString("type");
                String name = profileObject.getString("name");
                String detail = profileObject.getString("detail");
                String payload = profileObject.getString("payload");
                String proxy = profileObject.getString("proxy");
                String port = profileObject.getString("port");

                PayloadItem item = new PayloadItem();
                item.type = type;
                item.name = name;
                item.detail = detail;
                item.payload = payload;
                item.proxy = proxy;
                item.port = port;

                listItems.add(item);
            }



                // An empty array only shows a toast and leaves the spinner's adapter as it was.
                if (listItems.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Payload Error", Toast.LENGTH_SHORT).show();
                } else {
                    BaseAdapter profileAdapter = new PayloadAdapter(this, listItems, payloadSpinner);
                    payloadSpinner.setAdapter(profileAdapter);
                    profileAdapter.notifyDataSetChanged();

                    Spinner spinner = payloadSpinner;
                    // The saved "payloadName" is matched by name. When it is not found, or nothing
                    // is saved, the first item is selected.
                    String savedPayload = prefs.v("payloadName", "");

                    boolean found = false;
                    if (!savedPayload.isEmpty()) {
                        for (int i = 0; i < listItems.size(); i++) {
                            if (listItems.get(i).name.equals(savedPayload)) {
                                spinner.setSelection(i);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        spinner.setSelection(0);
                    }

                }

        } catch (JSONException e) {
            throw new RuntimeException(e);

        }

        // The selection listener is attached after the list is loaded, and also when the list was
        // empty.
        payloadSpinner.setOnItemSelectedListener(new PayloadSelectedListener(3, this));
    }

    @Override
    public final void onVpnStateChanged() {
        // Sets bit 1 of startFlags before asking handleAutostart. Its return value is not used
        // here, unlike in onStart.
        startFlags |= 1;
        handleAutostart(isConnected());
        boolean connected = isConnected();
        OpenVPNService vpnService = service;
        VpnEvent status;
        // The service's lastEvent counts only while it is valid: an expires of 0 means it never
        // expires, otherwise elapsed realtime must not be past expires.
        if (vpnService != null && vpnService.lastEvent != null
                && (vpnService.lastEvent.expires == 0L || SystemClock.elapsedRealtime() <= vpnService.lastEvent.expires)) {
            status = vpnService.lastEvent;
        } else {
            status = null;
        }
        // With no valid event: an empty profile list gets a forced rebuild of the empty screen,
        // otherwise a DISCONNECTED event with flags 2 is made up so the screen still shows a
        // status.
        if (status == null) {
            ProfileList pl = getProfileList();
            if (pl == null || pl.size() <= 0) {
                errorView.setVisibility(View.GONE);
                updateProfileUi(65536, null, connected);
                progressBar.setVisibility(View.GONE);
            } else {
                status = new VpnEvent();
                status.flags = 2;
                status.resId = 2131951774;
                status.name = "DISCONNECTED";
                status.message = "";
                updateConnectionUi(status, true, connected, true);
            }
        } else {
            updateConnectionUi(status, true, connected, true);
        }
        VpnEvent errorEvent = null;
        // A valid pinnedEvent is applied after the status above, so its text is the one left on
        // screen.
        OpenVPNService currentService = service;
        if (currentService != null) {
            VpnEvent event = currentService.pinnedEvent;
            if (event != null && (event.expires == 0L || SystemClock.elapsedRealtime() <= event.expires)) {
                errorEvent = currentService.pinnedEvent;
            }
        }
        if (errorEvent != null) {
            updateConnectionUi(errorEvent, true, connected, true);
        }
    }

    public final File getResFile(){
        // Directory res_file inside the app files directory, the place hasNoProfiles looks for
        // content.
        String path = getFilesDir() + "/res_file";
        return new File(path);
    }

    public final void setupPayloadSwitch(){
        // Does nothing beyond hiding the switch row unless a payload is stored. The row is also
        // hidden while connected, as in updateProfileUi.
        if (hasNewPayload()) {
            if (isConnected()){
                payloadSwitchLayout.setVisibility(View.GONE);
            }
            else {
                payloadSwitchLayout.setVisibility(View.VISIBLE);
            }
            // The listener is attached before setChecked, so a saved true state also runs
            // VisibilityToggleListener, because the switch changes from unchecked.
            payloadSwitch.setOnCheckedChangeListener(new VisibilityToggleListener(this));
            // Load the initial switch state
            boolean initialState = prefs.w("switchPayloadState");
            payloadSwitch.setChecked(initialState);
            // Checked shows payloadLayout and never loads the list. Unchecked shows the spinner
            // and fills it through loadPayloads.
            if (initialState) {
                payloadLayout.setVisibility(View.VISIBLE);
                payloadSpinner.setVisibility(View.GONE);
            } else {
                payloadSpinner.setVisibility(View.VISIBLE);
                payloadLayout.setVisibility(View.GONE);
                loadPayloads();
            }

            payloadLayout.setOnClickListener(new PayloadDialogClick(this));
        }else {
            payloadSwitchLayout.setVisibility(View.GONE);
        }

    }

    public final void pickProfileImage (){
        ImagePicker imagePicker = new ImagePicker(this);

        // The picked image is cropped and limited to 1 MiB and 1080 by 1080 pixels. The result
        // goes to ImageResultHandler with mode 1; pickGalleryImage is the same with mode 0.
        imagePicker.crop = true;
        imagePicker.maxSize = 1024 * 1024L;
        imagePicker.maxWidth = 1080;
        imagePicker.maxHeight = 1080;

        imagePicker.start(new ImageResultHandler(this,1));
    }

    public final void pickGalleryImage(){
        ImagePicker imagePicker = new ImagePicker(this);

        imagePicker.crop = true;
        imagePicker.maxSize = 1024 * 1024L;
        imagePicker.maxWidth = 1080;
        imagePicker.maxHeight = 1080;

        imagePicker.start(new ImageResultHandler(this,0));
    }

    public final void refreshProfileList() {
        try {
            ProfileList profileList = getProfileList();

            // The list is cleared, then bundled and imported profiles are loaded in that order and
            // sorted with ProfileComparator. An IOException is only printed, which can leave the
            // list partly loaded.
            profileList.clear();
            profileList.load("bundled");
            profileList.load("imported");

            Collections.sort(profileList, new ProfileComparator());

            for (ProfileEntry profile : profileList)
                debugInfo[0] = profile.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final boolean hasNewPayload(){
        // True for any non-empty value under "newPayload". loadPayloads and getNewPayloadJson rely
        // on this check before parsing.
        String newPayload = prefs.v("newPayload", "");
        return !newPayload.equals("");
    }


    public final void checkForUpdates(boolean shouldShowToast) {
        // Calls within one second of the last throttled action return at once. The same timestamp
        // also throttles the auth-failed dialog.
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000) {
            return;
        }
        lastActionTime = SystemClock.elapsedRealtime();
        showNoUpdateToast = shouldShowToast;

        cacheDir = new File(getFilesDir().getAbsolutePath());

        loadingDialog = new RefreshTask(this);

        // For a silent check, the new loading dialog is dismissed if it is showing, so only a
        // manual check keeps it on screen while the request runs.
        if (!shouldShowToast && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Queues a request to AppConfig.ViewFile() with ProfileCallbacks as both success and error
        // handler; the trailing 0 differs from the 1 used for the payload request.
        RequestQueues.of(this).add(new ConfigRequest(AppConfig.ViewFile(), new ProfileCallbacks(this), new ProfileCallbacks(this), 0));
    }

    public final void checkPayloadUpdates(boolean vpnStart) {

        // Unlike checkForUpdates, this path has no one-second throttle.
        vpnStartPending = vpnStart;

        loadingDialog = new RefreshTask(this);

        if (!vpnStartPending && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The payload request goes to AppConfig.payloadUrl(). Failures go to PayloadErrorListener,
        // which also receives vpnStart.
        RequestQueues.of(this).add(new ConfigRequest(AppConfig.payloadUrl(), new ConfigHolder(17, this)
                , new PayloadErrorListener(this, vpnStart),1));
    }



    public final void downloadProfile(StringPair zipFile, DownloadListener downloadListener) {
        // Download a file from the server
        String url = zipFile.second;
        String dirPath = cacheDir.getPath();
        String fileName = zipFile.first + ".zip";

        DownloadRequest request = new DownloadRequest();

        request.url = url;
        request.dirPath = dirPath;
        request.fileName = fileName;

        request.headers = null;
        request.priority = Priority.MEDIUM;
        DownloadSettings settings = DownloadSettings.INSTANCE;
        // The shared read timeout is set to 20000 ms once, using double-checked locking on
        // DownloadSettings. Later requests copy whatever value it then holds.
        if (settings.readTimeout == 0) {
            synchronized (DownloadSettings.class) {
                if (settings.readTimeout == 0) {
                    settings.readTimeout = 20000;
                }
            }
        }
        request.readTimeout = settings.readTimeout;
        request.connectTimeout = DownloadRequest.defaultConnectTimeout();
        request.userAgent = null;
        request.progressListener = new PreferenceStore(17, this);

        request.downloadListener = downloadListener;

        // The id is the hashCode of the hex MD5 of "url/dir/file". The same URL, directory and
        // name always give the same id, so a repeat request replaces the earlier entry in the
        // queue's map.
        String hashToBeGenerated = request.url + File.separator + request.dirPath + File.separator + request.fileName;
        MessageDigest messageDigest;
        byte[] byteData = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byteData = messageDigest.digest(hashToBeGenerated.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        StringBuilder sb = new StringBuilder(byteData.length * 2);
        for (byte byteDatum : byteData) {
            int v = byteDatum & 0xFF;
            // Bytes below 16 get a leading zero so each byte gives exactly two hex digits.
            // Example: 0x0a becomes "0a" and 0xff becomes "ff".
            if (v < 16)
                sb.append("0");

            sb.append(Integer.toHexString(v));
        }
        request.downloadId = sb.toString().hashCode();

        DownloadQueue downloadRequestQueue = DownloadQueue.getInstance();
        downloadRequestQueue.requests.put(request.downloadId, request);


        // The request is marked with status 1 and given the next sequence number from the queue's
        // counter before it is submitted to the download executor.
        request.status = 1;
        request.sequence = downloadRequestQueue.sequence.incrementAndGet();

        DownloadCore.getInstance().executors.downloadExecutor.submit(new DownloadRunnable(request));
    }

    public final void loadProfileImageInto(Dialog viewDialog) {

        CircleImageView view = (CircleImageView) viewDialog.findViewById(2131362312);

        String encodedKey = "image_profile";
        String bitmap = prefs.v(encodedKey, null);

        byte[] decodedBitmapString = Base64.decode(String.valueOf(bitmap), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedBitmapString, 0, decodedBitmapString.length);

        // Without a stored "image_profile" value, the default drawable is shown instead.
        if(bitmap != null){
            view.setImageBitmap(decodedByte);

        }
        else {
            view.setImageResource(2131755010);
        }
    }

    /**
     * Requires "Files", "PassFile", "VersionFile" and the three message keys, and each value
     * passes through PreferenceStore.o before use. A missing key ends in a logged JSONException and no
     * dialog.
     */
    public final void handleUpdateFiles(JSONObject data) {
        try {

            // "Files" holds JSON array text inside a string, so it is parsed a second time here.
            String filesArray = data.getString("Files");

            JSONArray remoteFiles = new JSONArray(filesArray);

            String PASSWORD = PreferenceStore.o(data.getString("PassFile"));
            String versionDecrypted = PreferenceStore.o(data.getString("VersionFile"));
            String messageEnDecrypted = PreferenceStore.o(data.getString("MessageFileEn"));
            String messageMyDecrypted = PreferenceStore.o(data.getString("MessageFileMy"));
            String messageThDecrypted = PreferenceStore.o(data.getString("MessageFileTh"));

            ArrayList<StringPair> files = new ArrayList<>();

            // Each entry's name and url go through PreferenceStore.o into a StringPair(name, url),
            // the order downloadProfile reads as first and second.
            for (int i = 0; i < remoteFiles.length(); i++) {

                JSONObject fileObject = remoteFiles.getJSONObject(i);
                String nameDecrypted = PreferenceStore.o(fileObject.getString("name"));
                String urlDecrypted = PreferenceStore.o(fileObject.getString("url"));

                StringPair zipFile = new StringPair(nameDecrypted, urlDecrypted);

                files.add(zipFile);
            }

            final String currentVer = "version";
            float currentVersion = ((SharedPreferences) prefs.y).getFloat(
                    currentVer, 0.f
            );

            float newVersion = Float.parseFloat(versionDecrypted);

            // Here the language is taken from the locale for all three cases. An empty message
            // becomes the no_description text for English, Myanmar and Thai. Any other language
            // gets the English message unchanged, even when it is empty.
            if (currentVersion < newVersion) {
                boolean isEnglish = Locale.getDefault().getLanguage().equals("en");
                boolean isMyanmanAva = Locale.getDefault().getLanguage().equals("my");
                boolean isThaiAva = Locale.getDefault().getLanguage().equals("th");

                if (isEnglish){
                    if (!messageEnDecrypted.equals("")){
                        showUpdateFilesDialog(messageEnDecrypted, PASSWORD, versionDecrypted, files);
                    }else {
                        String noDescription = getString(R.string.no_description);
                        showUpdateFilesDialog(noDescription, PASSWORD, versionDecrypted, files);
                    }

                }else {

                    if (isMyanmanAva){
                        if (!messageMyDecrypted.equals("")){
                            showUpdateFilesDialog(messageMyDecrypted, PASSWORD, versionDecrypted, files);
                        }else {
                            String noDescription = getString(R.string.no_description);
                            showUpdateFilesDialog(noDescription, PASSWORD, versionDecrypted, files);
                        }
                    }else{
                        if (isThaiAva){
                            if (messageThDecrypted.equals("")){
                                messageThDecrypted = getString(R.string.no_description);
                            }
                            showUpdateFilesDialog(messageThDecrypted, PASSWORD, versionDecrypted, files);
                        }else {
                            showUpdateFilesDialog(messageEnDecrypted, PASSWORD, versionDecrypted, files);
                        }
                    }

                }
            } else {
                // No Update

                if(showNoUpdateToast){
                    // The loading dialog is dismissed and the toast shown only for a manual check;
                    // a silent check that finds nothing leaves no trace.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.no_updates_available),
                                    Toast.LENGTH_SHORT)
                            .show();
                }



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final PendingIntent createPendingIntent(int index) {
        // FLAG_IMMUTABLE is added from API 23, and Android 12 requires a mutability flag. ONE_SHOT
        // lets the intent be used once and UPDATE_CURRENT refreshes its extras.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        // Uses the current intent, which onNewIntent replaces. index is the request code, so
        // different indexes give separate pending intents.
        Intent intent = getIntent();
        return PendingIntent.getActivity(this, index, intent, flags);
    }

    public final boolean hasNoProfiles() {
        // True when res_file is missing, is not a directory, cannot be listed, or is empty.
        if (getResFile().exists() && getResFile().isDirectory()) {
            String[] files = getResFile().list();
            return files == null || files.length == 0;
        }
        return true;
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
            return true;
        } else {
            // A false result also shows the no-network toast, so callers do not need their own
            // message.
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    public final String getNewPayloadJson() {

        String newPayload = prefs.v("newPayload", "");
       JSONObject json;
       // Returns the stored JSON indented by four spaces. Text that does not parse, including an
       // empty value, is rethrown as RuntimeException, so callers check hasNewPayload first.
       try{
           json = new JSONObject(newPayload);

           return json.toString(4);
       }
       catch (JSONException e){
           throw new RuntimeException(e);
       }

    }

    public final void loadGalleryImage(){

        View view = findViewById(R.id.cardGallery);

        String encodedKey = "image_gallery";
        String bitmap = prefs.v(encodedKey, null);

        byte[] decodedBitmapString = Base64.decode(String.valueOf(bitmap), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedBitmapString, 0, decodedBitmapString.length);

        // The gallery card is shown only when the stored text decodes to a bitmap; otherwise the
        // whole card is hidden.
        if(decodedByte != null){
            view.setVisibility(View.VISIBLE);
            galleryImage.setImageBitmap(decodedByte);
        }
        else {

            view.setVisibility(View.GONE);

        }
    }

    /**
     * Base64 of the picture as JPEG, the counterpart of the decoding in loadProfileImage and
     * loadGalleryImage. Pictures above 1080 pixels on a side are scaled down first.
     */
    public final String encodeBitmap(Bitmap bitmap) {
        // The scale is 1080 over the longer side, capped at 1. Example: 2160 by 1440 gives 0.5, so
        // the image becomes 1080 by 720; images at or below 1080 are left as they are.
        float scale = Math.min(1f, 1080f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public final void loadProfileImage(){
        String encodedKey = "image_profile";
        String bitmap = prefs.v(encodedKey, null);

        byte[] decodedBitmapString = Base64.decode(String.valueOf(bitmap), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedBitmapString, 0, decodedBitmapString.length);

        // Unlike loadProfileImageInto, the fallback is chosen by the decoded result, so text that
        // cannot be decoded also shows the default drawable.
        if(decodedByte != null){
            profileImage.setImageBitmap(decodedByte);
        }
        else {
            profileImage.setImageResource(2131755010);

        }
    }

    public final void showAboutDialog(boolean isEnglish, boolean isMyanmanAva, boolean isThaiAva, String version, String messageEn, String messageMy, String messageTh) {

        // Non-English locales use the Myanmar message when that flag is set, then the Thai one;
        // otherwise messageEn stays. The result is shown under the version line.
        if (!isEnglish) {
            if (isMyanmanAva) {
                messageEn = messageMy;

            } else if (isThaiAva) {
                messageEn = messageTh;
            }
        }
        androidx.appcompat.app.AlertDialog.Builder altdialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        altdialog.setCancelable(true);
        // Uses the same layout as the other dialogs here. Title and message are filled, the button
        // with id 2131361934 is hidden, and the one with id 2131362276 closes the dialog.
        altdialog.setView(li.inflate(2131558459, null));
        androidx.appcompat.app.AlertDialog alertDialog = altdialog.create();
        alertDialog.show();

        TextView titleTxt = (TextView) alertDialog.findViewById(2131362508);
        TextView msgTxt = (TextView) alertDialog.findViewById(2131362214);
        titleTxt.setText(getString(R.string.about_app));
        msgTxt.setText(
                getString(R.string.app_version) + ": Version " + version + "\n" + messageEn
        );

        ((Button) alertDialog.findViewById(2131361934)).setVisibility(View.GONE);
        ((Button) alertDialog.findViewById(2131362276)).setOnClickListener(new DismissClickListener(alertDialog, 2));
    }

    public final boolean handleAutostart(boolean connected) {
        // Acts only once both startFlags bits are set. The extra is removed after reading, so each
        // launching intent is handled at most once.
        if ((startFlags & 3) == 3) {
            Intent intent = getIntent();
            String profileName = intent.getStringExtra("WORLDVPN.AUTOSTART_PROFILE_NAME");
            if (profileName != null) {
                autostartProfile = null;
                intent.removeExtra("WORLDVPN.AUTOSTART_PROFILE_NAME");
                // While disconnected, a known profile is remembered and true is returned so the
                // caller rebuilds the screen, which then connects it. An unknown name shows an
                // alert instead.
                if (!connected) {
                    ProfileList pl = getProfileList();
                    if (pl != null && pl.findByTitle(profileName) != null) {
                        autostartProfile = profileName;
                        return true;
                    } else {
                        showAlert(
                                getString(R.string.autostart_error),
                                profileName,
                                null
                        );
                    }
                } else {
                    // Connected to a different profile: the name is remembered and the VPN
                    // stopped. The later disconnected rebuild in updateProfileUi then connects it;
                    // the return stays false. Connected to the same profile does nothing.
                    if (!getCurrentProfile().name.equals(profileName)) {
                        autostartProfile = profileName;
                        stopVpn(false);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void onStatusUpdate(VpnEvent status) {
        // Live updates pass logStatus false, so updateConnectionUi may react to the status string.
        // correctStaus false allows the alerts for 2131952179 and 2131952204.
        updateConnectionUi(status, false, isConnected(), false);

    }

    @Override
    public void onClick(View view) {

        // A manual click cancels the error timer, any pending autostart profile, and the
        // finish-after-connect, because connectState goes back to 1.
        errorHandler.removeCallbacks(clearErrorTask);
        autostartProfile = null;
        connectState = 1;

        int id = view.getId();
        if (id == R.id.connectButton) {
            // Connecting needs an active network (otherwise only a toast) and VPN consent. A null
            // prepare intent means consent is already given.
            if (isNetworkAvailable()) {
                Intent intent = VpnService.prepare(this);
                if (intent != null)
                    vpnPermissionLauncher.launch(intent);
                else
                    startVpnConnection();
            }

        } else if (id == R.id.disconnectButton) {
            stopVpn(false);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Menu item ids are the string resource ids set in onCreateContextMenu. The two
        // header-footer ids do nothing but count as handled.
        if (itemId == 2131952076 || itemId == 2131952106) {
            return true;
        }
        if (itemId == 2131952077) {
            ProfileList pl = getProfileList();
            if (pl == null)
                return true;
            ProfileEntry pe = pl.findByTitle(getMenuKey(item));
            if (pe == null)
                return true;
            String profile = pe.name;
            // The profile name is passed to prefs.D for "pk" and "auth", then a forced rebuild
            // reloads the credential fields from storage.
            prefs.D("pk", profile);
            prefs.D("auth", profile);
            updateProfileUi(65536, null, isConnected());
            return true;
        }
        if (itemId == 2131952078) {
            // Opens the profile spinner's dropdown to switch profile.
            profileSpinner.performClick();
            return true;
        }
        if (itemId == 2131952080) {
            String key = getMenuKey(item);
            if (key == null)
                return true;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();
            builder.setCancelable(true);
            builder.setView(li.inflate(2131558459, null));
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
            TextView titleTxt = (TextView) alertDialog.findViewById(2131362508);
            TextView msgTxt = (TextView) alertDialog.findViewById(2131362214);
            titleTxt.setText(getString(2131951767));
            msgTxt.setText(key);
            ((Button) alertDialog.findViewById(2131361934)).setOnClickListener(new DismissClickListener(alertDialog, 7));
            ((Button) alertDialog.findViewById(2131362276)).setOnClickListener(new ProfileConfirmListener(this, alertDialog, key, 1));
            return true;
        }
        if (itemId == 2131952079) {
            // For this item onCreateContextMenu stores the profile_delete_menu string as the key,
            // so the message shows that text. ProfileDeleteListener is not given a profile name.
            String key = getMenuKey(item);
            if (key == null)
                return true;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();
            builder.setCancelable(true);
            builder.setView(li.inflate(2131558459, null));
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
            TextView titleTxt = (TextView) alertDialog.findViewById(2131362508);
            TextView msgTxt = (TextView) alertDialog.findViewById(2131362214);
            titleTxt.setText(getString(2131951767));
            msgTxt.setText(key);
            ((Button) alertDialog.findViewById(2131361934)).setOnClickListener(new DismissClickListener(alertDialog, 0));
            ((Button) alertDialog.findViewById(2131362276)).setOnClickListener(new ProfileDeleteListener(this, 0, alertDialog));
            return true;
        }
        if (itemId == 2131952081) {
            String key = getMenuKey(item);
            if (key == null)
                return true;
            View view = getLayoutInflater().inflate(2131558553, null);
            EditText nameField = (EditText) view.findViewById(2131362360);
            nameField.setText(key);
            // The current name is preselected so typing replaces it. RenameProfileListener handles
            // both buttons with the old name and the field.
            nameField.selectAll();
            RenameProfileListener listener = new RenameProfileListener(this, key, nameField);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, 2132017163);
            builder.setView(view);
            builder.setPositiveButton(2131952143, listener);
            builder.setNegativeButton(2131952141, listener);
            builder.create().show();
            return true;
        }
        if (itemId == 2131952107) {
            proxySpinner.performClick();
            return true;
        }
        if (itemId == 2131952108) {
            String key = getMenuKey(item);
            ProxyList proxies = getProxyList();
            // ProxyDeleteListener handles both buttons; the dialog shows the proxy name as its
            // message.
            ProxyDeleteListener listener = new ProxyDeleteListener(this, proxies, key);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, 2132017163);
            builder.setTitle(2131952117);
            builder.setMessage(key);
            builder.setPositiveButton(2131952118, listener);
            builder.setNegativeButton(2131952116, listener);
            builder.create().show();
            return true;
        }
        if (itemId == 2131952111) {
            String key = getMenuKey(item);
            if (key == null)
                return true;
            // Opens OpenVPNAddProxy with the proxy's name, so it edits that entry.
            startActivity(new Intent(this, OpenVPNAddProxy.class).putExtra("WORLDVPN.PROXY_NAME", key));
            return true;
        }
        if (itemId == 2131952113) {
            String key = getMenuKey(item);
            ProxyList proxies = getProxyList();
            if (proxies == null)
                return true;
            ProxyList.ProxyEntry pe = proxies.findByName(key);
            if (pe != null) {
                // forget the saved proxy credentials
                pe.username = "";
                pe.password = "";
                proxies.modified = true;
            }
            proxies.save();
            return true;
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // prefs is created before setContentView, since much of the set-up below reads it.
        prefs = new PreferenceStore(this);
        setContentView(2131558428);
        dataHelper = new BundledProfileDatabase(this);
        profileStore = new ProfileDatabase(this);
        Executor mainExecutor;
        if (Build.VERSION.SDK_INT >= 28) {
            mainExecutor = ContextCompat.getMainExecutor(this);
        } else {
            Handler handler = new Handler(getMainLooper());
            mainExecutor = new HandlerExecutor(0, handler);
        }
        executor = mainExecutor;
        mainHandler = new Handler(Looper.getMainLooper());
        Intent intent = getIntent();
        (debugInfo = new Object[1])[0] = intent.toString();

        // default settings on first start
        PreferenceStore defaults = prefs;
        // Each key gets a default only when prefs.m returns true for it; K is given text values
        // and J boolean values. The vpn_proto, ipv6, conn_timeout and compression_mode values are
        // later read by startVpnConnection.
        if (defaults.m("vpn_proto")) {
            defaults.K("vpn_proto", "adaptive");
        }
        if (defaults.m("ipv6")) {
            defaults.K("ipv6", "default");
        }
        if (defaults.m("conn_timeout")) {
            defaults.K("conn_timeout", "60");
        }
        if (defaults.m("compression_mode")) {
            defaults.K("compression_mode", "yes");
        }
        if (defaults.m("tls_version_min_override")) {
            defaults.K("tls_version_min_override", "default");
        }
        if (defaults.m("auto_keyboard")) {
            defaults.J("auto_keyboard", true);
        }
        if (defaults.m("google_dns_fallback")) {
            defaults.J("google_dns_fallback", true);
        }
        if (defaults.m("autostart_finish_on_connect")) {
            defaults.J("autostart_finish_on_connect", true);
        }
        if (defaults.m("theme_mode")) {
            defaults.K("theme_mode", "system_default");
        }
        if (defaults.m("oh")) {
            defaults.J("oh", false);
        }
        if (defaults.m("ff")) {
            defaults.J("ff", false);
        }
        if (defaults.m("dh")) {
            defaults.J("dh", false);
        }
        if (defaults.m("rf")) {
            defaults.J("rf", false);
        }
        if (defaults.m("ka")) {
            defaults.J("ka", false);
        }
        if (defaults.m("fq")) {
            defaults.J("fq", false);
        }
        if (defaults.m("bq")) {
            defaults.J("bq", false);
        }
        if (defaults.m("dc")) {
            defaults.J("dc", false);
        }
        if (defaults.m("rp")) {
            defaults.J("rp", false);
        }
        if (defaults.m("ua")) {
            defaults.J("ua", false);
        }
        if (defaults.m("raw")) {
            defaults.J("raw", false);
        }
        if (defaults.m("rot")) {
            defaults.J("rot", false);
        }
        ratingHelper = new RatingHelper(this);
        appUpdater = new AppUpdater();
        setSupportActionBar((Toolbar) findViewById(2131362514));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        scrollView = (NestedScrollView) findViewById(2131362182);
        noProfileLayout = findViewById(2131362317);
        profileLayout = findViewById(2131362109);
        profileInfoLayout = findViewById(2131362326);
        profileExtraLayout = findViewById(2131362179);
        profileFooterLayout = findViewById(2131362325);
        proxyLayout = findViewById(2131362340);
        usernameLayout = findViewById(2131362556);
        passwordLayout = findViewById(2131362304);
        bottomBar = findViewById(2131361980);
        connectLayout = findViewById(2131362504);
        statusLayout = findViewById(2131361929);
        profileSpinner = (Spinner) findViewById(R.id.profile);
        payloadSwitchLayout = (RelativeLayout) findViewById(2131362152);
        payloadSwitch = (SwitchCompat) findViewById(2131362464);
        payloadLayout = (LinearLayout) findViewById(2131362426);
        payloadSpinner = (Spinner) findViewById(2131362435);
        proxySpinner = (Spinner) findViewById(R.id.proxy);
        usernameField = (EditText) findViewById(2131362555);
        passwordField = (EditText) findViewById(2131362303);
        savePasswordBox = (CheckBox) findViewById(2131362305);
        errorView = (TextView) findViewById(2131362457);
        progressBar = (ProgressBar) findViewById(2131362327);
        connectButton = (AppCompatButton) findViewById(R.id.connectButton);
        disconnectButton = (AppCompatButton) findViewById(R.id.disconnectButton);
        durationView = (TextView) findViewById(2131362044);
        inBytesView = (TextView) findViewById(2131361930);
        outBytesView = (TextView) findViewById(2131361931);
        ((BottomNavigationView) findViewById(2131362251)).setOnNavigationItemSelectedListener(this);
        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        profileSpinner.setOnItemSelectedListener(this);
        proxySpinner.setOnItemSelectedListener(this);
        // Long-pressing either spinner opens the menu built in onCreateContextMenu.
        registerForContextMenu(profileSpinner);
        registerForContextMenu(proxySpinner);
        usernameField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);
        // Password comes first in both arrays, which sets the search order in onEditorAction.
        inputLayouts = new View[]{passwordLayout, usernameLayout};
        inputFields = new EditText[]{passwordField, usernameField};
        doBindService();
        timeRemainingView = (TextView) findViewById(2131362543);
        hourGlassView = (ImageView) findViewById(2131361882);
        // The tracker and both timer views must exist before startTimer runs; the start-up update
        // check then runs silently.
        timeTracker = new TimeTracker(this);
        startTimer();
        checkForUpdates(false);
        ratingHelper.attach(this);

        // ask for a rating after enough days and launches
        RatingPrompt ratingPrompt = new RatingPrompt(this);
        // The prompt appears once launches reach 10 and at least 14 days have passed since the
        // first launch, that is 14 times 86,400,000 = 1,209,600,000 ms. The launch count rises on
        // every onCreate while "dont_show_again" is false.
        ratingPrompt.daysUntilPrompt = 14L;
        ratingPrompt.launchesUntilPrompt = 10L;
        PreferenceStore ratingPrefs = ratingPrompt.prefs;
        if (!ratingPrefs.s("dont_show_again", false)) {
            long launchCount = ratingPrefs.u("launch_count") + 1L;
            ratingPrefs.H(launchCount, "launch_count");
            long firstLaunch = ratingPrefs.u("date_firstlaunch");
            if (firstLaunch == 0L) {
                firstLaunch = System.currentTimeMillis();
                ratingPrefs.H(firstLaunch, "date_firstlaunch");
            }
            if (launchCount >= ratingPrompt.launchesUntilPrompt
                    && System.currentTimeMillis() >= ratingPrompt.daysUntilPrompt * 86400000L + firstLaunch) {
                Context applicationContext = getApplicationContext();
                PackageManager packageManager = applicationContext.getPackageManager();
                ApplicationInfo info = null;
                try {
                    info = packageManager.getApplicationInfo(applicationContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {}
                // An app label that cannot be found shows as "(unknown)". The title and message
                // strings are formatted with that name.
                String appName = (String) (info != null ? packageManager.getApplicationLabel(info) : "(unknown)");
                String title = String.format(ratingPrompt.context.getResources().getString(2131951673), appName);
                String message = String.format(ratingPrompt.context.getResources().getString(2131951670), appName);
                String rateText = ratingPrompt.context.getResources().getString(2131951671);
                new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(rateText, ratingPrompt)
                        .setNegativeButton(ratingPrompt.context.getResources().getString(2131951669), ratingPrompt)
                        .setNeutralButton(ratingPrompt.context.getResources().getString(2131951672), ratingPrompt)
                        .setOnCancelListener(ratingPrompt)
                        .create().show();
            }
        }
        try {
            // The first-use time is recorded once, guarded by "FirstUseBool". Any exception in
            // this block is ignored.
            if (!prefs.w("FirstUseBool")) {
                prefs.J("FirstUseBool", true);
                prefs.K("FirstUse", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            }
        } catch (Exception e) {}
        AppInstance.initialize(this);
        MobileAds.b(this, NoOpInitCallback.INSTANCE);
        Log.d("OpenVPNClient", "Google Mobile Ads SDK Version: " + MobileAds.a());
        List<String> testDevices = Collections.singletonList("YOUR_TEST_DEVICE_ID");
        ArrayList<String> testDeviceIds = new ArrayList<>();
        PersonalizationState personalizationState = PersonalizationState.DEFAULT;
        if (testDevices != null) {
            testDeviceIds.addAll(testDevices);
        }
        MobileAds.c(new RequestSettings(-1, -1, null, testDeviceIds, personalizationState));
        // Ad unit ids are read from prefs with AppConfig values as defaults.
        String appId = prefs.v(AppConfig.app_id(), AppConfig.app_id_value());
        String bannerId = prefs.v(AppConfig.banner(), AppConfig.banner_value_true());
        String interstitialId = prefs.v(AppConfig.mInterestitials(), AppConfig.mInterestitials_value_true());
        String rewardId = prefs.v(AppConfig.reward(), AppConfig.reward_value_true());
        String extraAdId = prefs.l();
        try {
            // The ad app id is written into the meta-data bundle fetched here. Lookup failures and
            // a missing bundle are only logged.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle metaData = applicationInfo.metaData;
            Log.d("OpenVPNClient", "Name Found: " + metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
            applicationInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", appId);
            Log.d("OpenVPNClient",
                    "ReNamed Found: " + metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("OpenVPNClient", "Failed to load meta-CheckOnline, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("OpenVPNClient", "Failed to load meta-CheckOnline, NullPointer: " + e.getMessage());
        }
        adContainer = (FrameLayout) findViewById(2131361866);
        // Ads are set up when at least one id is non-empty. The banner is posted to adContainer so
        // it runs after layout, and an interstitial is loaded straight away.
        if (!appId.equals("") || !bannerId.equals("") || !interstitialId.equals("") || !rewardId.equals("") || !extraAdId.equals("")) {
            adContainer.post(new BannerSetupTask(this, 0));
            String interstitialUnit = prefs.v(AppConfig.mInterestitials(), AppConfig.mInterestitials_value_true());
            AdRequestBuilder adRequest = new AdRequestBuilder(5);
            InterstitialAd.load(this, interstitialUnit, new AdRequest(adRequest), new InterstitialCallback(this));
        }
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class) {
            instance = FirebaseMessaging.getInstance(AppInstance.getDefault());
        }
        // subscribe to the release topic
        TopicSubscription subscription = new TopicSubscription(10, "worldvpn_release");
        TaskState task = instance.h;
        HandlerExecutor immediate = TaskExecutors.IMMEDIATE;
        TaskState result = new TaskState();
        SuccessContinuation continuation = new SuccessContinuation(immediate, subscription, result);
        task.listenerQueue.add(continuation);
        task.notifyListeners();
        result.addListener(new ResultListener(28));
        (titleView = (TextView) findViewById(2131362489)).setOnClickListener(new OptionsMenuListener(this, 0));
        showVersion();
        profileImage = (CircleImageView) findViewById(2131362121);
        galleryImage = (ImageView) findViewById(2131362119);
        profileImage.setOnClickListener(new PopupMenuClickListener(this, 0));
        galleryImage.setOnClickListener(new PopupListClickListener(this, 0));
        ((AppCompatButton) findViewById(2131361921)).setOnClickListener(new MultiActionClickListener(this, 0));
        setupPayloadSwitch();
        // The payload check runs at start-up only when a payload is stored and a server-files
        // version above 0 has been saved.
        if (hasNewPayload() && ((SharedPreferences) prefs.y).getFloat("version", 0.0F) > 0.0F) {
            checkPayloadUpdates(false);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        int viewId = view.getId();
        // No context menu is built while connected; the proxy branch returns early in that case
        // too.
        boolean connected = isConnected();
        int footerId;
        if (!connected && viewId == R.id.profile) {
            ProfileList pl = getProfileList();
            ProfileEntry pe = null;
            if (pl != null)
                pe = pl.findByTitle(getSelectedKey());
            if (pe != null) {
                String profile = pe.name;
                menu.setHeaderTitle(profile);
                ServerSpinnerAdapter adapter = (ServerSpinnerAdapter) profileSpinner.getAdapter();
                // Item enablement: switching needs more than one entry, the next two need an
                // imported profile, rename needs an imported or bundled one, and the last item is
                // always enabled.
                addMenuItem(
                        menu,
                        2131952078,
                        adapter != null && adapter.items.size() > 1, null
                );
                addMenuItem(
                        menu,
                        2131952080,
                        pe.source != null && pe.source.equals("imported"), profile
                );
                addMenuItem(
                        menu,
                        2131952079,
                        pe.source != null && pe.source.equals("imported"),
                        getString(R.string.profile_delete_menu)
                );

                boolean edit = pe.source != null && (pe.source.equals("imported") || pe.source.equals("bundled"));

                addMenuItem(
                        menu,
                        2131952081,
                        edit, profile
                );

                addMenuItem(
                        menu,
                        2131952077, true, profile
                );
            } else
                menu.setHeaderTitle(R.string.profile_none_available);
            footerId = 2131952076;
        } else {
            if (isConnected() || viewId != R.id.proxy)
                return;
            ProxyList pl = getProxyList();
            if (pl != null) {
                String proxyname = pl.getSelectedName(true);
                // Reserved proxies cannot be edited or deleted. The credential item is enabled
                // only when a username is stored.
                boolean reserved = pl.isReserved(proxyname);
                menu.setHeaderTitle(proxyname);
                ServerSpinnerAdapter adapter = (ServerSpinnerAdapter) proxySpinner.getAdapter();
                addMenuItem(
                        menu,
                        2131952107,
                        adapter != null && adapter.items.size() > 1, null
                );
                addMenuItem(menu, 2131952111, !reserved, proxyname);
                addMenuItem(menu, 2131952108, !reserved, proxyname);
                ProxyList.ProxyEntry pe = pl.findByName(proxyname);
                addMenuItem(menu, 2131952113, pe != null && pe.username.length() > 0, proxyname);
            } else
                menu.setHeaderTitle(R.string.selected_proxy);
            footerId = 2131952106;
        }
        // Each menu ends with an always-enabled footer item without a key.
        addMenuItem(menu, footerId, true, null);
    }

    @Override
    public final void onDestroy() {
        // Stops the refresh, unbinds the service, releases the banner and dismisses the loading
        // dialog, since a dialog still showing when the activity is destroyed leaks its window.
        uiHandler.removeCallbacks(uiTimerTask);
        doUnbindService();
        if (adView != null) {
            adView.destroy();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        TextView nextField = null;

        // Finds the first visible field in the order password, then username. Example: with both
        // visible it is the password field, so Done in the username field returns false and leaves
        // the action to the system.
        int i = 0;
        while (true) {
            if (i >= inputLayouts.length) break;
            View layout = inputLayouts[i];
            if (layout.getVisibility() == View.VISIBLE) {
                nextField = inputFields[i];
                break;
            }
            i++;
        }

        if (v != nextField)
            return false;

        // A done action in that field clicks connect, but only when the connect button is visible.
        if (BaseClientActivity.isDoneAction(actionId, event)) {
            if (connectButton.getVisibility() == View.VISIBLE)
                onClick(connectButton);
        }
        return true;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String key;
        errorHandler.removeCallbacks(clearErrorTask);
        int parentId = parent.getId();
        if (parentId == R.id.profile) {
            // Profile selection forces a rebuild that takes the spinner's choice (0x10000 plus
            // 0x40000).
            updateProfileUi(327680, null, isConnected());
        } else if (parentId == R.id.proxy) {
            ProxyList pl = getProxyList();
            if (pl != null) {
                ServerSpinnerAdapter adapter = (ServerSpinnerAdapter) proxySpinner.getAdapter();
                key = null;

                if (adapter != null) {

                    // position indexes the rows built in updateProfileUi, where the last row is
                    // noneName. The name is selected, saved and reported through
                    // notifyPrefsChanged.
                    key = adapter.items.get(position).name;
                }
                pl.select(key);
                pl.save();
                notifyPrefsChanged(true);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int menuID = item.getItemId();

        if (menuID == R.id.about) {

            // Only one menu dialog exists at a time; a dialog still showing is dismissed first.
            if (aboutDialog != null && aboutDialog.isShowing()) {
                aboutDialog.dismiss();
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            LayoutInflater li = getLayoutInflater();

            builder.setCancelable(true);
            builder.setView(li.inflate(R.layout.about, null));
            aboutDialog = builder.create();
            aboutDialog.show();

            CircleImageView dialogButton = (CircleImageView) aboutDialog.findViewById(2131362211);
            // show profile image
            String encodedKey = "image_profile";
            String bitmap = prefs.v(encodedKey, null);

            byte[] decodedBitmapString = Base64.decode(String.valueOf(bitmap), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedBitmapString, 0, decodedBitmapString.length);

            // The header shows the stored profile picture, or the default drawable when none is
            // stored.
            if(bitmap != null){
                dialogButton.setImageBitmap(decodedByte);

            }
            else {
                dialogButton.setImageResource(2131755010);
            }

            View proxyType = aboutDialog.findViewById(2131362553);
            View protocolHelper = aboutDialog.findViewById(2131362086);
            View settingHelper = aboutDialog.findViewById(2131362269);
            View setting2Helper = aboutDialog.findViewById(2131361947);
            View rssFeed = aboutDialog.findViewById(2131362362);
            View settings = aboutDialog.findViewById(2131362413);
            View privacy = aboutDialog.findViewById(2131361868);
            View rate = aboutDialog.findViewById(2131362502);
            View about = aboutDialog.findViewById(2131361807);
            View update = aboutDialog.findViewById(2131361958);

            // Each row slides up with its own duration, 100 to 700 ms, so the rows appear one
            // after another.
            Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            proxyType.setAnimation(animation1);
            animation1.setDuration(100);

            Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            protocolHelper.setAnimation(animation2);
            animation2.setDuration(300);

            Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            settingHelper.setAnimation(animation3);
            animation3.setDuration(400);

            Animation animation4 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            setting2Helper.setAnimation(animation4);
            animation4.setDuration(400);

            Animation animation5 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            rssFeed.setAnimation(animation5);
            animation5.setDuration(500);

            Animation animation6 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            settings.setAnimation(animation6);
            animation6.setDuration(500);

            Animation animation7 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            privacy.setAnimation(animation7);
            animation7.setDuration(600);

            Animation animation8 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            rate.setAnimation(animation8);
            animation8.setDuration(600);

            Animation animation9 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            about.setAnimation(animation9);
            animation9.setDuration(700);

            Animation animation10 = AnimationUtils.loadAnimation(this, R.anim.slideup);
            update.setAnimation(animation10);
            animation10.setDuration(700);

            proxyType.setOnClickListener(new MenuClickListener(this, 0));


            // hidden menu item
            protocolHelper.setVisibility(View.GONE);


            protocolHelper.setOnClickListener(new PopupMenuClickListener(this, 1));


            settingHelper.setOnClickListener(new BatteryAlertListener(this, 0));

            setting2Helper.setOnClickListener(new LogOrAddTimeListener(this, 0));

            rssFeed.setOnClickListener(new PopupListClickListener(this, 1));

            // hidden menu item
            settings.setVisibility(View.GONE);

            settings.setOnClickListener(new OptionsMenuListener(this, 1));

            privacy.setOnClickListener(new AboutOrSettingsClick(this, 1));

            rate.setOnClickListener(new MenuClickListener(this, 7));

            about.setOnClickListener(new AboutOrSettingsClick(this, 0));


            update.setOnClickListener(new MultiActionClickListener(this, 1));

        }

        // Returns true for every item, including ids other than about; onNavigationItemSelected
        // forwards here too.
        return true;
    }

    /**
     * Bottom navigation: the import item opens the file picker, the other items act as the options
     * menu item of the same id.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_import) {
            openFilePicker();
            return true;
        }
        return onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // Pictures and the title are reloaded on every resume, so changes made on other screens
        // appear at once; an empty "name_title" shows app_name.
        loadProfileImage();
        loadGalleryImage();

        String title = prefs.v("name_title","");
        if (title.equals("")){
            titleView.setText(
                    R.string.app_name
            );
        }else{
            titleView.setText(title);
        }


        // The updater gets the activity, manualCheck false and a fresh PreferenceStore before the
        // app update request is queued on each resume.
        AppUpdater helper = appUpdater;
        helper.activity =this;
        helper.manualCheck = false;
        helper.prefs =new PreferenceStore(this);

        RequestQueues.of(this).add(new AppUpdateRequest(
                AppConfig.ViewApp(), new ConsentFormCallback(helper, this),new ErrorLogListener()));

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sets bit 2 of startFlags. A connectState of 2 from an automatic connect becomes 3.
        startFlags |= 2;
        if (connectState == 2) {
            connectState = 3;

        }
        boolean connected = isConnected();
        // Restarts the refresh task that onStop removed, if still connected.
        if (connected) {
            Handler handler = uiHandler;
            ClientRefreshTask runnable = uiTimerTask;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
        // A pending autostart profile forces a rebuild, which runs the connect in updateProfileUi.
        if (handleAutostart(connected)) {
            updateProfileUi(
                    65536,
                    null,
                    connected
            );
        }
    }

    @Override
    public final void onStop() {
        // The refresh task is removed while the screen is not visible.
        uiHandler.removeCallbacks(uiTimerTask);
        super.onStop();
    }

    public final void updateConnectionUi(VpnEvent status, boolean logStatus, boolean connected, boolean correctStaus) {

        int u = status.flags;
        EventListener sender;
        sender = status.sender;
        // Events from another sender, or with bit 0x10, gain 0x20000 so updateProfileUi does not
        // write the profile choice back. Example: flags 2 from another sender become 0x20002.
        if (sender != null && ((u & 0x10) != 0 || sender != this))
            u |= 0x20000;

        // The status-specific reactions run only for live updates without bit 8 and without a
        // profile name; anything else triggers a forced rebuild that may select the named profile.
        if (!logStatus && (u & 8) == 0 && status.profileName == null) {
            int resid = status.resId;
            if (resid == 2131951759) {
                updateProfileUi(u, null, true);
            } else if (resid == 2131951761) {
                updateProfileUi(u, null, false);
            } else if (resid == R.string.connected) {
                scrollView.fullScroll(View.FOCUS_UP);

            } else if (resid == R.string.auth_failed) {
                // The auth-failed dialog is throttled to one per second through lastActionTime,
                // the timestamp checkForUpdates also uses.
                if (SystemClock.elapsedRealtime() - lastActionTime >= 1000) {
                    lastActionTime = SystemClock.elapsedRealtime();

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    LayoutInflater li = getLayoutInflater();
                    builder.setCancelable(true);
                    builder.setView(li.inflate(2131558456, null));
                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    Button confirmButton = (Button) alertDialog.findViewById(2131362448);
                    confirmButton.setText(R.string.oks);

                    TextView titleTxt = (TextView) alertDialog.findViewById(2131362506);
                    TextView msgTxt = (TextView) alertDialog.findViewById(2131362213);

                    ImageView imageView = (ImageView) alertDialog.findViewById(2131362129);
                    imageView.setVisibility(View.GONE);
                    titleTxt.setText(getString(2131952078));
                    msgTxt.setText(getString(R.string.auth_failed));

                    ImageButton closeButton = (ImageButton) alertDialog.findViewById(2131361956);
                    closeButton.setOnClickListener(new DismissClickListener(alertDialog, 3));
                    confirmButton.setOnClickListener(new DismissClickListener(alertDialog, 4));
                }

            } else if (resid == 2131951746) {
                updateProfileUi(u, null, false);
            } else if (resid == 2131951858) {
                // A message starting with "OPEN_URL:" opens the text after those 9 characters in a
                // browser, and only when some activity can handle it.
                if (status.message.startsWith("OPEN_URL:")) {
                    Intent goToClient = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(status.message.substring(9))
                    );
                    goToClient.putExtra(
                            "com.android.browser.application_id",
                            getPackageName()
                    );
                    if (goToClient.resolveActivity(getPackageManager()) != null)
                        startActivity(goToClient);
                }
            } else if (resid == 2131952179) {

                // These two alerts appear only for live updates; the replay in onVpnStateChanged
                // passes correctStaus true.
                if (!correctStaus) {
                    showAlert(resString(2131952181), resString(2131952180), null);

                }

            } else if (resid == 2131952204) {
                if (!correctStaus) {
                    showAlert(resString(2131952206), resString(2131952205), null);
                }
            } else if (resid == 2131952252) {
                // pendingUiState 4 makes a following connected status store connectState instead
                // of finishing the activity.
                pendingUiState = 4;

                showAlert(
                        resString(2131952253),
                        status.message,
                        new UiRunnable(this, 0)
                );
            }
        } else {
            updateProfileUi(u | 0x10000, status.profileName, connected);
        }
        // Only events with priority 1 or more change the status text.
        if (status.priority >= 1) {

            int resid = status.resId;
            if (resid == R.string.connected) {

                showStatus(resid);

                // prefs for counting connect App
                int count = ++connectCount;
                prefs.G("CountConnect", count);

                // An interstitial that has loaded is shown and counted, and a new one is loaded
                // either way for the next connect.
                if (interstitialAd != null) {

                    interstitialAd.show(this);
                    int shown = ++interstitialCount;
                    prefs.G("CountInterstitial", shown);

                } else {

                    Log.d("TAG", "interstitialAd did not load");
                }

                String interstitialUnit = prefs.v(AppConfig.mInterestitials(), AppConfig.mInterestitials_value_true());

                AdRequestBuilder adRequest = new AdRequestBuilder(5);
                InterstitialAd.load(this, interstitialUnit, new AdRequest(adRequest), new InterstitialCallback(this));

                //  show a notification that time has started
                TimeTracker timeTracker = this.timeTracker;

                if (timeTracker.isNotificationEnabled()) {
                    Context context = timeTracker.context;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);

                    // From API 26 notifications need a channel; it is created once and reused when
                    // it already exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("TIME_REMAINING_CHANNEL") == null) {
                        NotificationChannel notificationChannel = new NotificationChannel("TIME_REMAINING_CHANNEL",
                                context.getString(R.string.time_tracker), NotificationManager.IMPORTANCE_DEFAULT);

                        ChannelStyle.applyLights(notificationChannel);
                        ChannelStyle.applyVibration(notificationChannel);
                        ChannelStyle.applyBadge(notificationChannel);
                        ChannelStyle.applySound(notificationChannel);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    // Show a notification for the app status and remaining time
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "TIME_REMAINING_CHANNEL");
                    notificationBuilder.setSmallIcon(R.drawable.ic_hour_glass);
                    notificationBuilder.setContentTitle(context.getString(R.string.time_tracker));
                    notificationBuilder.setAutoCancel(true);
                    // AppConfig.timeless() in ms is split into days, hours, minutes and seconds.
                    // Example: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
                    long timeless = AppConfig.timeless();
                    long days = timeless / 86400000L;
                    long hours = timeless / 3600000L % 24L;
                    long minutes = timeless / 60000L % 60L;
                    long seconds = timeless / 1000L % 60L;
                    notificationBuilder.setContentText(
                            context.getString(R.string.time_content)
                                    + "\n" + days + context.getString(R.string.days)
                                    + " " + hours + context.getString(R.string.hours)
                                    + " " + minutes + context.getString(R.string.minutes)
                                    + " " + seconds + context.getString(R.string.seconds));
                    // Priority 1 is PRIORITY_HIGH and defaults -1 is DEFAULT_ALL. Id 1 replaces
                    // any earlier notification with that id.
                    notificationBuilder.setPriority(1);
                    notificationBuilder.setDefaults(-1);
                    Notification notification = notificationBuilder.build();
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                    if (notificationManager != null) {
                        notificationManager.notify(1, notification);
                    }
                }
                // If the countdown is not running when the connection comes up, the VPN is stopped
                // at once with stopVpn(true).
                if (!this.timeTracker.running) {

                    stopVpn(true);

                }

            } else if (status.message.length() > 0) {
                    showError(resString(status.resId));
            } else {

                showStatus(status.resId);
            }
        }

        int progress = status.progress;
        // The bar is shown only for progress from 1 to 98; 0 and 99 or above hide it.
        if (progress > 0 && progress < 99) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }


        updateStats();


        // Only a connect started automatically (connectState not 1) may finish the screen. With
        // "autostart_finish_on_connect" set, it finishes after one second unless an alert is
        // pending (pendingUiState 4), and connectState is left as it is.
        if (status.resId == R.string.connected && connectState != 1) {
            if (prefs.w("autostart_finish_on_connect")) {
                if (pendingUiState == 4) {
                    pendingUiState = connectState;
                } else {
                    // lets wait 1(s)
                    Handler handler = new Handler();
                    handler.postDelayed(this::finish, 1000);
                }
                return;
            }
            connectState = 1;

        }
    }

    /**
     * The result goes to ProfileImportCallback. Any MIME type may be picked.
     */
    public final void openFilePicker() {
        // Open a file picker to select the file
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(
                        "android.provider.extra.INITIAL_URI",
                        "/storage/emulated/0"
                )
                .putExtra("android.content.extra.SHOW_ADVANCED", true)
                .setType("*/*");

        filePickerLauncher.launch(intent);

    }

    public final void startVpnConnection(){
        ProfileList pl = getProfileList();
        ProfileEntry pe = null;
        if (pl != null)
            pe = pl.findByTitle(getSelectedKey());
        String epki_alias = null;
        if (pe != null) {
            // A profile using external PKI without an alias is sent "DISABLE_CLIENT_CERT" as its
            // alias.
            if (pe.usesExternalPki && pe.epkiAlias == null)
                epki_alias = "DISABLE_CLIENT_CERT";
        }

        // proxyName holds the selected profile name. It is sent as the profile and keys the stored
        // username and password.
        String proxyName = getSelectedKey();



        String proxyName_new = null;
        //  get proxy name


        if(proxyLayout.getVisibility() == View.VISIBLE) {
            ProxyList pl_new = getProxyList();
            if (pl_new != null)
                proxyName_new = pl_new.getSelectedName(false);
        }

        String username = null;
        if (usernameLayout.getVisibility() == View.VISIBLE) {
            // Get user name
            username = usernameField.getText().toString();
            // A non-empty username is stored before the check, and an empty one stops the connect
            // with an error and no service start.
            if (username.length() > 0) {
                SharedPreferences.Editor editor = ((SharedPreferences) prefs.y).edit();
                String key = PreferenceStore.z(proxyName, "username");
                editor.putString(key, username);
                editor.apply();
            }
            if (username.length() == 0) {
                // no user name entered
                showError(
                        getString(R.string.username_error)
                );
                return;
            }
        }

        String password = null;
        boolean cachePassword = false;
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            // Get the password
            password = passwordField.getText().toString();
            // The save-password flag is stored even when the password turns out empty and the
            // connect stops.
            cachePassword = savePasswordBox.isChecked();
            SharedPreferences.Editor editor = ((SharedPreferences) prefs.y).edit();
            String key = PreferenceStore.z(proxyName, "auth_password_save");
            editor.putBoolean(key, cachePassword);
            editor.apply();
            if (password.length() == 0) {
                // no password entered
                showError(
                        getString(R.string.password_error)
                );
                return;
            }
            // A cached password goes under the same "auth" key updateProfileUi reads. Otherwise
            // prefs.D is called for that key.
            if (cachePassword) {
                editor = ((SharedPreferences) prefs.y).edit();
                key = PreferenceStore.A("auth", proxyName);
                editor.putString(key, password);
                editor.apply();
            } else {
                // remove saved password
                prefs.D("auth", proxyName);
            }
        }

        // Connect to profile
        usernameField.setText("");
        passwordField.setText("");

        //   Vpn Protocol to connect
        final String VPN_PROTO = prefs.x(
                "vpn_proto"
        );

        //   ipv6
        final String IPV6 = prefs.x(
                "ipv6"
        );

        //  connection timeout
        final String CONN_TIMEOUT = prefs.x(
                "conn_timeout"
        );

        //    compression mode
        final String COMPRESSION_MODE = prefs.x(
                "compression_mode"
        );

        // The traffic views are cleared so figures from the last session do not show until
        // updateStats runs.
        durationView.setText("");
        inBytesView.setText("");
        outBytesView.setText("");

        final String GUI_PK = getPackageName();

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Example: an English locale in the US gives "Language_en_Country_US".
        final String ZERO = "Language_" + language + "_Country_" + country;

        final String ONE = signatureDigest("MD5");
        final String TWO = signatureDigest("SHA-1");
        final String THREE = signatureDigest("SHA-256");
        final boolean COUNT = timeTracker.running;

        boolean hasKillSwitch;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long versionCode;
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            // The flag is true only for version code 64 and false for any other; a failing lookup
            // sets it to true.
            hasKillSwitch = versionCode == 64L;
        } catch (Exception e) {
            e.printStackTrace();
            hasKillSwitch = true;
        }
        final Intent intent = new Intent(this, OpenVPNService.class)
                .setAction("WORLDVPN.CONNECT")
                .putExtra("WORLDVPN.PROFILE", proxyName)
                .putExtra("WORLDVPN.PROXY_NAME", proxyName_new)
                .putExtra("WORLDVPN.PROXY_USERNAME", (String) null)
                .putExtra("WORLDVPN.PROXY_PASSWORD", (String) null)
                .putExtra("WORLDVPN.PROXY_ALLOW_CREDS_DIALOG", true)
                .putExtra("WORLDVPN.SERVER", (String) null)
                .putExtra("WORLDVPN.PROTO", VPN_PROTO)
                .putExtra("WORLDVPN.IPv6", IPV6)
                .putExtra("WORLDVPN.CONN_TIMEOUT", CONN_TIMEOUT)
                .putExtra("WORLDVPN.USERNAME", username)
                .putExtra("WORLDVPN.PASSWORD", password)
                .putExtra("WORLDVPN.CACHE_PASSWORD", cachePassword)
                .putExtra("WORLDVPN.PK_PASSWORD", (String) null)
                .putExtra("WORLDVPN.RESPONSE", (String) null)

                .putExtra("WORLDVPN.EPKI_ALIAS", epki_alias)
                .putExtra("WORLDVPN.COMPRESSION_MODE", COMPRESSION_MODE)

                .putExtra("WORLDVPN.BUILD_TYPE", "release")
                .putExtra("WORLDVPN.GUI_PK", GUI_PK)
                .putExtra("WORLDVPN.GUI_VERSION", "worldvpn-release-64")
                .putExtra("WORLDVPN.ZERO", ZERO)
                .putExtra("WORLDVPN.ONE", ONE)
                .putExtra("WORLDVPN.TWO", TWO)
                .putExtra("WORLDVPN.THREE", THREE)
                .putExtra("WORLDVPN.COUNT", COUNT)
                .putExtra("WORLDVPN.KILL", hasKillSwitch);

        startService(intent);
    }

    public final String getSelectedKey() {
        String key = null;
        ProfileList pl = getProfileList();
        if (pl != null) {
            // A single profile is used whatever the spinner shows; several use the spinner's
            // selection; none, or no selection, gives "UNDEFINED_PROFILE".
            if (pl.size() > 0) {
                if (pl.size() == 1) {
                    key = pl.get(0).name;
                } else {
                    key = SpinnerHelper.getSelectedName(profileSpinner);
                }
            }
        }
        if (key == null)
            key = "UNDEFINED_PROFILE";
        return key;
    }

    // import a profile file into the user profiles
    public final void importProfileFile(Spinner spinner, String FILENAME) {
        try {
            FileInputStream inputStream = openFileInput(FILENAME);

            // The file text comes from prefs.j and is checked with eval_config_static before
            // anything is saved.
            String content = prefs.j(inputStream, FILENAME);

            ClientAPI_Config cc = new ClientAPI_Config();
            cc.setContent(content);

            ClientAPI_EvalConfig eval = ClientAPI_OpenVPNClient.eval_config_static(cc);
            String file_path = null;

            // An invalid profile shows profile_error, deletes the file, calls prefs.p with
            // "nameSpin" and stops.
            if (eval.getError()) {

                showStatus(R.string.profile_error);
                deleteFile(FILENAME);
                prefs.p("nameSpin");
                return;
            }

            File internalStorage = getFilesDir();

            File[] files = internalStorage.listFiles();

            if (files != null) {


                // The file with the same name is read in full and stored with profileStore.save as
                // Base64 of its raw bytes. file_path stays null if it is not found.
                for (File file : files) {
                    String originalFileName = file.getName();
                    if (originalFileName.equals(FILENAME)) {
                        InputStream inputStreamFile = new FileInputStream(file);
                        file_path = file.getName();

                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStreamFile.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        inputStreamFile.close();
                        String base64Content = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

                        // Add the imported profile to the user profile
                        this.profileStore.save(file_path, base64Content);
                    }

                }
                // The source file is deleted, the profile list reloaded, and after 500 ms
                // SelectProfileTask selects the new entry in the spinner.
                if (internalStorage.exists()) {
                    deleteFile(FILENAME);
                }

                refreshProfileList();

                executor.execute(new DelayedAction(this, 0));

                new Handler().postDelayed(new SelectProfileTask(this, spinner, file_path,1), 500);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



    }

    /**
     * content receives the password that handleUpdateFiles passes. DownloadClick gets it with the
     * version and the list of files to download.
     */
    public final void showUpdateFilesDialog(String message, String content, String versionDecrypted, ArrayList filesArray) {
        androidx.appcompat.app.AlertDialog.Builder altdialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        altdialog.setCancelable(true);
        altdialog.setView(li.inflate(2131558459, null));
        androidx.appcompat.app.AlertDialog alertDialog = altdialog.create();
        alertDialog.show();

        TextView titleTxt = (TextView) alertDialog.findViewById(2131362508);
        TextView msgTxt = (TextView) alertDialog.findViewById(2131362214);
        titleTxt.setText(getString(2131951998) + " (" + versionDecrypted + ")");
        msgTxt.setText(message);

        View cancelButton = alertDialog.findViewById(2131361934);
        View confirmButton = alertDialog.findViewById(2131362276);


        cancelButton.setOnClickListener(new DismissClickListener(alertDialog, 1));

        confirmButton.setOnClickListener(new DownloadClick(this, alertDialog, content, versionDecrypted, filesArray));
    }

    /**
     * messageEn is whichever language's message the caller picked. UpdatePayloadListener gets the
     * version and the whole JSON object.
     */
    public final void showPayloadUpdateDialog(String version, String messageEn, JSONObject jsonObject) {

        androidx.appcompat.app.AlertDialog.Builder altdialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        altdialog.setCancelable(true);
        altdialog.setView(li.inflate(2131558459, null));
        androidx.appcompat.app.AlertDialog alertDialog = altdialog.create();
        alertDialog.show();

        TextView titleTxt = (TextView) alertDialog.findViewById(2131362508);
        TextView msgTxt = (TextView) alertDialog.findViewById(2131362214);
        titleTxt.setText(getString(2131951999) + " (" + version + ")");
        msgTxt.setText(messageEn);

        View cancelButton = alertDialog.findViewById(2131361934);
        View confirmButton = alertDialog.findViewById(2131362276);

        cancelButton.setOnClickListener(new DismissClickListener(alertDialog, 6));

        confirmButton.setOnClickListener(new UpdatePayloadListener(this, alertDialog, version, jsonObject));
    }

    public final void updateStats() {
        // Derive the status var.
        if (isConnected()) {
            ConnectionStats status = null;
            OpenVPNService h = service;
            if (h != null) {
                status = new ConnectionStats();
                ClientAPI_TransportStats ts = h.vpnClient.transport_stats();
                // Duration is whole seconds since the service's connectStartTime, clamped at 0. A
                // service that is not running shows zeros.
                if (h.running) {
                    long timeNow = SystemClock.elapsedRealtime();
                    int duration = (int) ((timeNow - h.connectStartTime) / 1000);
                    status.duration = duration;
                    if (status.duration < 0)
                        status.duration = 0;
                    status.bytesIn = ts.getBytesIn();
                    status.bytesOut = ts.getBytesOut();

                } else {

                    status.duration = 0;
                    status.bytesIn = 0;
                    status.bytesOut = 0;
                }
            }

            // Set the text views
            int value;


            value = status.duration;

            // Hours are not wrapped at 24. Example: 3725 s gives "1:02:05" and 90000 s gives
            // "25:00:00".
            int second = value % 60;
            int minute = (value / 60) % 60;
            int hour = value / 3600;

            durationView.setText(String.format("%d:%02d:%02d", hour, minute, second));
            inBytesView.setText(formatBytes(status.bytesIn));
            outBytesView.setText(formatBytes(status.bytesOut));
        }
    }

    /**
     * Uses the same view as showError, so a status replaces any error text.
     */
    public final void showStatus(int resid) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(resid);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);

        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(
                "OpenVPNClient",
                "CLI: onNewIntent intent=" + intent.toString()
        );
        // Stores the new intent so later handleAutostart and createPendingIntent calls read its
        // extras.
        setIntent(intent);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onPause() {
        // The banner is paused here and resumed in onResume.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }
}

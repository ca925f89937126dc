package net.alrolin.openvpn;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import build.BuildInfo;

import config.ConfigTemplate;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import database.BundledProfileDatabase;
import database.ProfileDatabase;

import images.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import model.DynamicChallenge;
import model.EventListener;
import model.LogEntry;
import model.ProfileEntry;
import model.ProfileList;
import model.ProxyList;
import model.ProxySession;
import model.ResourceResolver;
import model.StateInfo;
import model.VpnEvent;

import net.alrolin.openvpn.service.InjectorService;

import org.json.JSONObject;
import org.json.JSONTokener;

import registry.VpnServiceRegistry;

import storage.PreferenceStore;

import storage.FileStore;

import app.vpn.ui.BackgroundTask;
import app.vpn.ui.ServiceStarter;

import util.ProfileComparator;

import worldvpn.worldvpn.appvpn.R;

/**
 * Implements the core's client callbacks and the injector's callback, and is the Handler.Callback
 * for its own event queue, so core events, injector events and UI messages all meet in this one
 * object.
 */
public class OpenVPNService extends VpnService implements VpnServiceRegistry.StatusListener, Handler.Callback,
        VpnClient.VpnClientCallback, InjectorService.InjectorCallback
{
  public static final int NO_FLAGS = 0;

  /**
   * Handed out by onBind only for the WORLDVPN.BIND action, so in-process callers can reach this
   * instance through getService.
   */
  public final ServiceBinder binder = new ServiceBinder();
  /**
   * Created in onCreate with this as its callback. Messages with what 1 carry VpnEvents from
   * postEvent and messages with what 2 carry LogEntry items, and both are handled in handleMessage
   * on the thread that created the handler.
   */
  public Handler eventHandler;
  public NetworkReceiver networkReceiver;
  public PreferenceStore prefs;
  public ProfileDatabase profileDb;
  public BundledProfileDatabase bundledProfileDb;
  public boolean notificationsEnabled;

  public ConfigTemplate configResolver;
  public ResourceResolver resourceHelper;
  /**
   * Filled once in onCreate. postEvent looks up the state name here, and a name with no entry
   * produces an event with R.string.unknown.
   */
  public HashMap<String, StateInfo> stateMap;
  public ProxyList proxyList;
  public ProfileList profileList;
  public CPUUsage cpuUsage;
  /**
   * Set by connect only after the core accepts the credentials. handleMessage reads it to clear
   * the proxy context, store a dynamic challenge and find the proxy session.
   */
  public ProfileEntry activeProfile;
  public InjectorService injectorService;
  /**
   * Non-null only while the service is in the foreground for a connection. connect builds it once
   * and the CORE_THREAD_INACTIVE event drops it together with the foreground state.
   */
  public NotificationCompat.Builder foregroundNotification;
  public VpnClient vpnClient;

  /**
   * Loads the native library and runs the core's one-time process setup when the class is first
   * loaded, before any ClientAPI object is created.
   */
  static
  {
    System.loadLibrary("ovpncli");
    ClientAPI_OpenVPNClient.init_process();
  }

  /**
   * True from the moment connect starts the core thread until done runs. It decides whether
   * stopTunnel acts, whether startConnection restarts with a delay, and whether NetworkReceiver
   * touches the client.
   */
  public boolean running = false;
  /**
   * Listeners for events, log entries and configure intents. Each handler pass walks it in order,
   * so the order of the deque is the order of delivery.
   */
  public final ArrayDeque<EventListener> mcallback = new ArrayDeque<>();
  @SuppressLint("SimpleDateFormat")
  public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
  public Bitmap profileImage;
  /**
   * Keeps the most recent log lines. addLogEntry drops from the front once the deque holds more
   * than 250 entries.
   */
  public final ArrayDeque<LogEntry> logBuffer = new ArrayDeque<>();
  /**
   * Holds the last event carrying flag bit 4. lastEvent holds the last other event whose priority
   * is 2 or more, and handleMessage treats that one as the previous event when it detects
   * transitions.
   */
  public VpnEvent pinnedEvent;
  public VpnEvent lastEvent;
  /**
   * Set at the start of onDestroy so that the CORE_THREAD_INACTIVE event during teardown does not
   * remove the saved autostart profile.
   */
  public boolean shuttingDown = false;
  /**
   * Elapsed-realtime stamp taken when the core thread starts. It is reset on each successful
   * connect.
   */
  public long connectStartTime = 0L;

  /**
   * Local binder whose only job is to return the enclosing service instance.
   */
  public final class ServiceBinder extends Binder {
    public OpenVPNService getService() {
      return OpenVPNService.this;
    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // Every other action, such as the platform's own VPN binding, falls through to
    // VpnService.onBind.
    if (intent != null && intent.getAction().equals("WORLDVPN.BIND")) return binder;
    else return super.onBind(intent);
  }

  @Override
  public final boolean onUnbind(Intent intent) {
    intent.toString();
    return super.onUnbind(intent);
  }

  /**
   * VpnService.Builder is an inner class of the service, so the subclass is declared here to tie
   * each new builder to this service instance.
   */
  public final class VpnBuilder extends VpnService.Builder {
    public VpnBuilder() {
      super();
    }
  }

  // VpnClient's tun_builder_new: a fresh builder for each tunnel the core sets up.
  public final VpnService.Builder newBuilder() {
    return new VpnBuilder();
  }

  // Posted by VpnClient.reportDone after CORE_THREAD_INACTIVE, so the next connect starts a new core thread.
  public final void done(ClientAPI_Status status) {
    running = false;
  }

  @Override
  public final void onRevoke() {
    // Called when the system revokes the VPN permission. It tears down both the tunnel and the
    // injector, but leaves the service itself alive.
    stopTunnel();
    stopInjector();
  }

  /**
   * Stores the bound InjectorService and registers this service as its callback. The reference
   * stays null until the asynchronous bind completes, which is why stopInjector and onDestroy
   * check it.
   */
  public final ServiceConnection myConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      injectorService = ((InjectorService.InjectorBinder) service).getService();
      injectorService.mcallback = OpenVPNService.this;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      injectorService = null;
    }
  };

  @Override
  public final void onCreate() {
    // The order of the steps matters: the crypto self test runs first, then the helpers and the
    // state table are built, and only after that do the receiver registration, the proxy list and
    // the injector binding follow.
    super.onCreate();

    // requireNonNull throws if the core's self test returns null, which aborts creation of the
    // service.
    Objects.requireNonNull(ClientAPI_OpenVPNClient.crypto_self_test());

    configResolver = new ConfigTemplate(this);
    resourceHelper = new ResourceResolver();
    profileDb = new ProfileDatabase(this);
    bundledProfileDb = new BundledProfileDatabase(this);
    eventHandler = new Handler(this);
    stateMap = new HashMap<>();

    // Each core or UI state name maps to a StateInfo. postEvent copies its resource id, priority,
    // progress and flags onto every event. handleMessage shows a short toast for priority 2 and a
    // long one for 3, updates the notification for 1 or more, and records priority 2 or more as
    // lastEvent.
    stateMap.put("RECONNECTING", new StateInfo(R.string.reconnecting, NO_FLAGS, 20, 2, 0));
    stateMap.put("RESOLVE", new StateInfo(R.string.resolve, NO_FLAGS, 30, 1, 0));
    stateMap.put("WAIT_PROXY", new StateInfo(R.string.wait_proxy, NO_FLAGS, 40, 1, 0));
    stateMap.put("WAIT", new StateInfo(R.string.wait, NO_FLAGS, 50, 1, 0));
    stateMap.put("CONNECTING", new StateInfo(R.string.connecting, NO_FLAGS, 60, 1, 0));
    stateMap.put("GET_CONFIG", new StateInfo(R.string.get_config, NO_FLAGS, 70, 1, 0));
    stateMap.put("ASSIGN_IP", new StateInfo(R.string.assign_ip, NO_FLAGS, 80, 1, 0));
    stateMap.put("ADD_ROUTES", new StateInfo(R.string.add_routes, NO_FLAGS, 90, 1, 0));
    stateMap.put("CONNECTED", new StateInfo(R.string.connected, NO_FLAGS, 100, 3, 0));
    stateMap.put("DISCONNECTED", new StateInfo(R.string.disconnected, NO_FLAGS, 0, 2, 0));
    stateMap.put("AUTH_FAILED", new StateInfo(R.string.auth_failed, NO_FLAGS, 0, 3, 0));
    stateMap.put("PEM_PASSWORD_FAIL", new StateInfo(R.string.pem_password_fail, NO_FLAGS, 0, 3, 0));
    stateMap.put("CERT_VERIFY_FAIL", new StateInfo(R.string.cert_verify_fail, NO_FLAGS, 0, 3, 0));
    stateMap.put("TLS_VERSION_MIN", new StateInfo(R.string.tls_version_min, NO_FLAGS, 0, 3, 0));
    stateMap.put("DYNAMIC_CHALLENGE", new StateInfo(R.string.dynamic_challenge, NO_FLAGS, 0, 2, 0));
    stateMap.put("TUN_SETUP_FAILED", new StateInfo(R.string.tun_setup_failed, NO_FLAGS, 0, 3, 0));
    stateMap.put("TUN_IFACE_CREATE", new StateInfo(R.string.tun_iface_create, NO_FLAGS, 0, 3, 0));
    stateMap.put("TAP_NOT_SUPPORTED", new StateInfo(R.string.tap_not_supported, NO_FLAGS, 0, 3, 0));
    stateMap.put("PROFILE_NOT_FOUND", new StateInfo(R.string.profile_not_found, NO_FLAGS, 0, 3, 0));
    stateMap.put("CONFIG_FILE_PARSE_ERROR", new StateInfo(R.string.config_file_parse_error, NO_FLAGS, 0, 3, 0));
    stateMap.put("NEED_CREDS_ERROR", new StateInfo(R.string.need_creds_error, NO_FLAGS, 0, 3, 0));
    stateMap.put("CREDS_ERROR", new StateInfo(R.string.creds_error, NO_FLAGS, 0, 3, 0));
    stateMap.put("CONNECTION_TIMEOUT", new StateInfo(R.string.connection_timeout, NO_FLAGS, 0, 3, 0));
    stateMap.put("INACTIVE_TIMEOUT", new StateInfo(R.string.inactive_timeout, NO_FLAGS, 0, 3, 0));
    stateMap.put("INFO", new StateInfo(R.string.info_msg, NO_FLAGS, 0, 0, 0));
    stateMap.put("PROXY_NEED_CREDS", new StateInfo(R.string.proxy_need_creds, NO_FLAGS, 0, 3, 0));
    stateMap.put("PROXY_ERROR", new StateInfo(R.string.proxy_error, NO_FLAGS, 0, 3, 0));
    stateMap.put("PROXY_CONTEXT_EXPIRED", new StateInfo(R.string.proxy_context_expired, NO_FLAGS, 0, 3, 0));
    stateMap.put("EPKI_ERROR", new StateInfo(R.string.epki_error, NO_FLAGS, 0, 3, 0));
    stateMap.put("EPKI_INVALID_ALIAS", new StateInfo(R.string.epki_invalid_alias, NO_FLAGS, 0, 0, 0));
    stateMap.put("PAUSE", new StateInfo(R.string.pause, NO_FLAGS, 0, 3, 0));
    stateMap.put("RESUME", new StateInfo(R.string.resume, NO_FLAGS, 0, 2, 0));
    stateMap.put("CORE_THREAD_ACTIVE", new StateInfo(R.string.core_thread_active, NO_FLAGS, 10, 1, 0));
    stateMap.put("CORE_THREAD_INACTIVE", new StateInfo(R.string.core_thread_inactive, -1, 0, 0, 0));
    stateMap.put("CORE_THREAD_ERROR", new StateInfo(R.string.core_thread_error, NO_FLAGS, 0, 3, 0));
    stateMap.put("CORE_THREAD_ABANDONED", new StateInfo(R.string.core_thread_abandoned, NO_FLAGS, 0, 3, 0));
    stateMap.put("CLIENT_HALT", new StateInfo(R.string.client_halt, NO_FLAGS, 0, 3, 0));
    stateMap.put("CLIENT_RESTART", new StateInfo(R.string.client_restart, NO_FLAGS, 0, 2, 0));
    stateMap.put("PROFILE_IMPORT_SUCCESS", new StateInfo(R.string.profile_import_success, NO_FLAGS, 0, 2, 44));
    stateMap.put("PROFILE_DELETE_SUCCESS", new StateInfo(R.string.profile_delete_success, NO_FLAGS, 0, 2, 12));
    stateMap.put("PROFILE_DELETE_FAILED", new StateInfo(R.string.profile_delete_failed, NO_FLAGS, 0, 2, 4));
    stateMap.put("PROFILE_ACTIVE_SUCCESS", new StateInfo(R.string.update_online_success, NO_FLAGS, 100, 3, 0));
    stateMap.put("PROFILE_ACTIVE_FAILED", new StateInfo(R.string.error_fail_load, NO_FLAGS, 0, 2, 4));
    stateMap.put("PROFILE_PARSE_ERROR", new StateInfo(R.string.profile_parse_error, NO_FLAGS, 0, 3, 4));
    stateMap.put("PROFILE_CONFLICT", new StateInfo(R.string.profile_conflict, NO_FLAGS, 0, 3, 4));
    stateMap.put("PROFILE_WRITE_ERROR", new StateInfo(R.string.profile_write_error, NO_FLAGS, 0, 3, 4));
    stateMap.put("PROFILE_FILENAME_ERROR", new StateInfo(R.string.profile_filename_error, NO_FLAGS, 0, 3, 4));
    stateMap.put("PROFILE_RENAME_SUCCESS", new StateInfo(R.string.profile_rename_success, NO_FLAGS, 0, 2, 12));
    stateMap.put("PROFILE_RENAME_FAILED", new StateInfo(R.string.profile_rename_failed, NO_FLAGS, 0, 2, 4));
    stateMap.put("PROFILE_MERGE_EXCEPTION", new StateInfo(R.string.profile_merge_exception, NO_FLAGS, 0, 2, 4));
    stateMap.put("PROFILE_MERGE_OVPN_EXT_FAIL", new StateInfo(R.string.profile_merge_ovpn_ext_fail, NO_FLAGS, 0, 2, 4));
    stateMap.put("PROFILE_MERGE_OVPN_FILE_FAIL", new StateInfo(R.string.profile_merge_ovpn_file_fail, NO_FLAGS, 0, 2, 4));
    stateMap.put("PROFILE_MERGE_REF_FAIL", new StateInfo(R.string.profile_merge_ref_fail, NO_FLAGS, 0, 2, 4));
    stateMap.put("PROFILE_MERGE_MULTIPLE_REF_FAIL", new StateInfo(R.string.profile_merge_multiple_ref_fail, NO_FLAGS, 0, 2, 4));
    stateMap.put("UI_RESET", new StateInfo(R.string.ui_reset, NO_FLAGS, 0, 0, 8));

    // Listens for connectivity changes and screen on/off so the tunnel can be paused, resumed or
    // reconnected. It is unregistered in onDestroy.
    networkReceiver = new NetworkReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    // onReceive runs on the main thread, so it cannot run before onCreate returns, and prefs,
    // which it reads, is assigned a few lines below before that happens.
    registerReceiver(networkReceiver, intentFilter);

    prefs = new PreferenceStore(this);

    // Built with the label for the "no proxy" choice. The file name and file store must be set
    // before the load below reads them, and ProxyList.prefs is a static field shared by every
    // ProxyList.
    ProxyList proxies = new ProxyList(getString(R.string.proxy_none));
    proxyList = proxies;
    proxies.context = this;
    proxies.fileName = "CustomProxy.json";
    proxies.fileStore = new FileStore(this);
    ProxyList.prefs = new PreferenceStore(this);

    // load the custom proxy list from its JSON file
    ProxyList list = proxyList;
    // A missing file shows up as an IOException and leaves the freshly built list in place. Any
    // other failure, including a top-level JSON value that is not an object, is logged and also
    // keeps the empty list.
    try {
      if (list.fileName != null) {
        ProxyList loaded = list.fromJson(
                (JSONObject) new JSONTokener(list.fileStore.readFile(list.context, list.fileName)).nextValue(),
                list.noneName);
        // Only the entries and the current selection are copied from the parsed list. Clearing
        // modified marks the in-memory list as matching the file.
        list.entries = loaded.entries;
        list.current = loaded.current;
        list.modified = false;
      }
    } catch (IOException e) {
      Log.d("CustomProxy", "ProxyList.load: no proxy file present");
    } catch (Exception e) {
      Log.e("CustomProxy", "ProxyList.load", e);
    }

    // bind the injector background service
    Intent myService = new Intent(this, InjectorService.class);
    // BIND_AUTO_CREATE creates InjectorService if it is not running yet. injectorService is only
    // set later, in onServiceConnected.
    bindService(myService, myConnection, Context.BIND_AUTO_CREATE);
  }

  @SuppressLint("WrongConstant")
  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      // Registering this instance in the static VpnServiceRegistry fields before connecting lets
      // other components reach the service and receive its status.
      if (action.equals("WORLDVPN.CONNECT")) {
        VpnServiceRegistry.statusListener = this;
        VpnServiceRegistry.vpnService = this;
        startConnection(intent, false);
      } else if (action.equals("WORLDVPN.ACTION_SUBMIT_PROXY_CREDS")) {
        try {
          submitProxyCreds(intent);
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (action.equals("WORLDVPN.DISCONNECT")) {
        // With WORLDVPN.STOP set to true, the whole service also stops after the tunnel and the
        // injector are shut down.
        boolean terminate = intent.getBooleanExtra("WORLDVPN.STOP", false);
        stopTunnel();
        stopInjector();

        if (terminate) {
          stopSelf();
        }
      } else if (action.equals("WORLDVPN.DELETE_PROFILE")) {
        try {
          deleteProfile(intent);
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (action.equals("WORLDVPN.RENAME_PROFILE")) {
        try {
          renameProfile(intent);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // START_STICKY lets the system recreate the service after it is killed, passing a null intent,
    // which the null check above ignores.
    return START_STICKY;
  }

  @Override
  public final void onDestroy() {
    // Set before stopping so that the CORE_THREAD_INACTIVE event handled later still sees the
    // service as shutting down.
    shuttingDown = true;
    stopTunnel();
    stopInjector();
    unregisterReceiver(networkReceiver);

    // Unbinds only when the injector connection was actually made.
    if (injectorService != null) {
      unbindService(myConnection);
      injectorService = null;
    }

    super.onDestroy();
  }

  @Override
  @SuppressLint({"WrongConstant", "NonConstantResourceId"})
  public final boolean handleMessage(Message msg) {
    // oldev is the previously recorded lastEvent, and only once its isActive() has returned false.
    // The transition checks and the disconnected handling below compare against it.
    VpnEvent curev = lastEvent;
    VpnEvent oldev = null;

    if (curev != null && !curev.isActive()) {
      oldev = lastEvent;
    }

    // what 1 is a VpnEvent from postEvent and what 2 is a LogEntry. Any other value is ignored,
    // but the message still counts as handled.
    if (msg.what == 1) {
      VpnEvent ev = (VpnEvent) msg.obj;

      if (ev.resId == R.string.auth_failed) {
        // no action for a failed authentication
      } else if (ev.resId == R.string.connected) {
        // Reaching connected ends any pending proxy negotiation, so the profile's proxy context is
        // dropped.
        if (activeProfile != null) {
          activeProfile.proxyContext = null;
        }
      } else if (ev.resId == R.string.core_thread_inactive) {
        // The core thread has ended: CPU accounting is reset, the foreground state and its
        // notification are removed, and the autostart profile is cleared unless the service is
        // being destroyed.
        if (cpuUsage != null) {
          cpuUsage.reset();
        }

        if (foregroundNotification != null) {
          foregroundNotification = null;
          stopForeground(true);
        }

        if (!shuttingDown) {
          saveAutostartProfile(null);
        }
      } else if (ev.resId == R.string.disconnected) {
        // If the previous event carried flag bit 1, this disconnect is lowered to priority 0, so
        // it shows no toast, leaves the notification alone and does not replace lastEvent.
        if (oldev != null) {
          if ((oldev.flags & 1) != 0) {
            ev.priority = 0;
          }

          if (activeProfile != null) {
            // The proxy context is kept when the disconnect follows a proxy-credentials request or
            // a dynamic challenge, because a reconnect for those cases still needs it.
            if (oldev.resId != R.string.proxy_need_creds && oldev.resId != R.string.dynamic_challenge) {
              activeProfile.proxyContext = null;
            }
          }
        }
      } else if (ev.resId == R.string.dynamic_challenge) {
        if (activeProfile != null) {
          // The event message holds the challenge text from the core. If it parses, the challenge
          // and the raw message as cookie are stored on the active profile with a 60-second
          // expiry, and connect later sends the cookie back with the user's response.
          ClientAPI_DynamicChallenge dc = new ClientAPI_DynamicChallenge();
          if (ClientAPI_OpenVPNClient.parse_dynamic_challenge(ev.message, dc)) {
            DynamicChallenge challenge = new DynamicChallenge();
            challenge.expires = SystemClock.elapsedRealtime() + 60000L;
            challenge.cookie = ev.message;
            challenge.info.challenge = dc.getChallenge();
            challenge.info.echo = dc.getEcho();
            challenge.info.responseRequired = dc.getResponseRequired();
            activeProfile.challenge = challenge;
            // Blanked so the challenge text does not travel on in the event to the log and the
            // listeners.
            ev.message = "";
          }
        }
      } else if (ev.resId == R.string.pem_password_fail) {
        // The message of a PEM password failure is also blanked before it is logged or delivered.
        ev.message = "";
      } else if (ev.resId == R.string.proxy_need_creds) {
        // When the core asks for proxy credentials and the session allows a dialog, the stored
        // credentials are wiped and OpenVPNProxyCreds is launched. Its answer comes back through
        // WORLDVPN.ACTION_SUBMIT_PROXY_CREDS and submitProxyCreds.
        ProfileEntry profileEntry = activeProfile;
        if (profileEntry != null) {
          ProxySession proxySession = profileEntry.getProxySession(false);
          if (proxySession != null) {
            ProxyList.ProxyEntry proxy = proxySession.proxy;
            boolean allow = proxy != null && proxySession.allowCredsDialog;

            if (allow) {
              ProxyList pl = proxyList;
              // forget remembered credentials that were rejected
              if (proxy.rememberCreds) {
                proxy.username = "";
                proxy.password = "";
                proxy.rememberCreds = false;
                pl.update(proxy);
                pl.save();
              }
              proxySession.username = null;
              proxySession.password = null;

              // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
              // application context, not from an activity.
              Intent intent = new Intent(getBaseContext(), OpenVPNProxyCreds.class)
                      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              if (proxySession.proxy != null) {
                String profileName = proxySession.profileName;
                if (profileName != null) {
                  intent.putExtra("WORLDVPN.PROFILE", profileName);
                  intent.putExtra("WORLDVPN.PROXY_NAME", proxySession.proxy.getName());
                  intent.putExtra("WORLDVPN.N_RETRIES", proxySession.retries);
                  intent.putExtra("WORLDVPN.EXPIRES", proxySession.expires);
                }
              }
              getApplication().startActivity(intent);
            }
          }
        }
      }

      // The core rejected an external-PKI alias, so every profile holding that alias forgets it.
      // The next connect then sends no alias unless the intent supplies one.
      if (ev.resId == R.string.epki_invalid_alias) {
        ProfileList p = profileList;
        String bad_alias = ev.message;
        if (p != null) {
          for (ProfileEntry profile : p) {
            String alias = profile.epkiAlias;
            if (alias != null && alias.equals(bad_alias)) {
              profile.epkiAlias = null;
            }
          }
        }
      }

      // Toasts appear only when the user enabled notifications, which connect reads from the
      // preferences on each connect.
      if (notificationsEnabled) {
        if (ev.priority == 2) {
          Toast toast = Toast.makeText(this, ev.resId, Toast.LENGTH_SHORT);
          toast.show();
        } else if (ev.priority == 3) {
          Toast toast = Toast.makeText(this, ev.resId, Toast.LENGTH_LONG);
          toast.show();
        }
      }

      // TO_CONNECTED is set only on the first connected event after a non-connected previous
      // event, so repeated connected events log nothing. TO_DISCONNECTED is set when any other
      // state follows a connected one.
      if (ev.resId == R.string.connected && (oldev == null || oldev.resId != R.string.connected)) {
        ev.transition = VpnEvent.VpnEventTransition.TO_CONNECTED;
        this.logLine(getString(R.string.connected));

        // stop when the stored "w" value is missing or above BuildInfo.max()
        if (prefs.getLong("w") == 0L
                || prefs.getLong("w") > BuildInfo.max()) {
          stopInjector();
          stopTunnel();
        }
      } else if (ev.resId != R.string.connected && oldev != null && oldev.resId == R.string.connected) {
        ev.transition = VpnEvent.VpnEventTransition.TO_DISCONNECTED;
        this.logLine(getString(R.string.disconnected));
      }

      // The pinned slot takes precedence. Events with priority 0 or 1 never become lastEvent, so
      // they are never seen as oldev either.
      if ((ev.flags & 4) != 0) {
        pinnedEvent = ev;
      } else if (ev.priority >= 2) {
        lastEvent = ev;
      }

      String detail = null;

      // UI_RESET events are not written to the log.
      if (ev.resId != R.string.ui_reset) {
        detail = ev.toString();
      }
      if (ev.resId == R.string.core_thread_active) {
        this.logLine(getString(R.string.app_name) + " START");
      }

      if (detail != null) {
        this.logLine(detail);
      }
      if (ev.resId == R.string.core_thread_inactive) {
        // Throughput for the finished session is logged before the STOP marker, and the injector
        // is stopped along with the core.
        long bps = this.getBytesPerCpuSecond();
        this.logLine(String.format("Tunnel bytes per CPU second: %d", bps));
        this.logLine(getString(R.string.app_name) + " STOP");

        stopInjector();
      }

      // The notification is touched only while it exists and only for events with priority 1 or
      // more. The icon colour follows the state, and the content text is set to the event's string
      // in every case.
      if (foregroundNotification != null && ev.priority >= 1) {
        if (ev.resId == R.string.connected) {
          foregroundNotification.setSmallIcon(R.drawable.icon);
          foregroundNotification.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (ev.resId == R.string.connecting) {
          foregroundNotification.setSmallIcon(R.drawable.icon);
          foregroundNotification.setColor(ContextCompat.getColor(this, R.color.material_orange));
        } else if (ev.resId == R.string.auth_failed || ev.resId == R.string.disconnected) {
          foregroundNotification.setSmallIcon(R.drawable.icon);
          foregroundNotification.setColor(ContextCompat.getColor(this, R.color.material_red));
        } else {
          foregroundNotification.setContentText(getString(ev.resId));
          foregroundNotification.setSmallIcon(R.drawable.icon);
        }

        foregroundNotification.setContentText(getString(ev.resId));
        // Reposting with the same id as connect replaces the existing foreground notification
        // instead of adding a second one.
        startForeground(1642, foregroundNotification.build());
      }

      for (EventListener cb : mcallback) {
        // With flag bit 16 set, the listener recorded as the sender does not get its own event
        // back. Every other listener receives it.
        if ((ev.flags & 16) == 0 || cb != ev.sender) {
          cb.event(ev);
        }
      }
    } else if (msg.what == 2) {
      LogEntry logItem = (LogEntry) msg.obj;
      this.addLogEntry(logItem);
    }

    return true;
  }

  /**
   * Tracks screen and network state across broadcasts and pauses, resumes or reconnects the
   * running core as they change.
   */
  public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * Time of the last connectivity broadcast. A failover reconnect needs an earlier broadcast,
     * recorded in networkEventSeen, more than 10 seconds before the current one.
     */
    public long lastNetworkEventTime;
    public boolean screenStateKnown = false;
    public boolean screenOn = false;
    public boolean networkStateKnown = false;
    public boolean networkConnected = false;
    /**
     * Whether this receiver last left the tunnel running. It starts true, so the first event that
     * makes runTunnel false pauses the core.
     */
    public boolean active = true;
    public boolean networkEventSeen = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Read on every broadcast, so changing the preference takes effect at the next screen or
      // network event.
      boolean pauseOnScreenOff = OpenVPNService.this.prefs.getBoolean("pause_vpn_on_blanked_screen");
      boolean screenEvent;
      boolean networkEvent;
      boolean networkFailover;
      if (Intent.ACTION_SCREEN_ON.equals(action)) {
        screenEvent = true;
        networkEvent = false;
        networkFailover = false;
        this.screenOn = true;
        this.screenStateKnown = true;
      } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        screenEvent = true;
        networkEvent = false;
        networkFailover = false;
        this.screenOn = false;
        this.screenStateKnown = true;
      } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        screenEvent = false;
        networkEvent = true;
        // Reads the platform's no-connectivity and failover extras from the connectivity
        // broadcast. A missing extra counts as connected and as no failover.
        this.networkConnected = !intent.getBooleanExtra("noConnectivity", false);
        networkFailover = intent.getBooleanExtra("isFailover", false);
        this.networkStateKnown = true;
      } else {
        intent.toString();
        screenEvent = false;
        networkEvent = false;
        networkFailover = false;
      }

      if (screenEvent || networkEvent) {
        // the tunnel may run unless paused for a blanked screen or a lost network
        boolean runTunnel = (!pauseOnScreenOff || !this.screenStateKnown || this.screenOn)
                && (!this.networkStateKnown || this.networkConnected);

        if (OpenVPNService.this.running) {
          // pause and resume are called only when the decision changes. Equal decisions fall
          // through to the two special cases below.
          if (runTunnel != this.active) {
            if (runTunnel) {
              if (OpenVPNService.this.running) {
                OpenVPNService.this.vpnClient.resume();
              }
            } else if (OpenVPNService.this.running) {
              OpenVPNService.this.vpnClient.pause("");
            }

            this.active = runTunnel;
          } else if (screenEvent && this.screenOn && runTunnel && !pauseOnScreenOff) {
            if (OpenVPNService.this.running) {
              OpenVPNService.this.vpnClient.resume();
            }
          } else if (networkEvent && networkFailover && runTunnel && this.networkEventSeen
                  && SystemClock.elapsedRealtime() - this.lastNetworkEventTime > 10000L) {
            if (OpenVPNService.this.running) {
              OpenVPNService.this.vpnClient.reconnect(2);
            }
          }
        }

        // The time is stored after the decision, so the 10-second check above compares against the
        // previous broadcast and not this one.
        if (networkEvent) {
          this.networkEventSeen = true;
          this.lastNetworkEventTime = SystemClock.elapsedRealtime();
        }
      }
    }
  }

  /**
   * When a tunnel is already running, it and the injector are stopped, and a ServiceStarter with
   * the same intent and flag is posted 2000 ms later on the calling thread's looper. Otherwise
   * connect runs at once.
   */
  public final void startConnection(final Intent intent, final boolean reuseSession) {
    if (running) {
      stopTunnel();
      stopInjector();
      // wait for graceful disconnect
      new Handler().postDelayed(new ServiceStarter(this, intent, reuseSession), 2000L);
    } else {
      try {
        this.connect(intent, reuseSession);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Starts InjectorService with the START action, whether or not the bind from onCreate has
   * completed.
   */
  public final void startInjector() {
    Intent intent = new Intent(this, InjectorService.class);
    intent.setAction("START");
    startService(intent);
  }

  public final void stopInjector() {
    // Runs only when the bound service reports it is running. It clears the static flag, logs,
    // resets the status, runs BackgroundTask with code 2 on a new thread and stops the service
    // from inside. stopService below is called in every case.
    InjectorService service = injectorService;
    if (service != null && InjectorService.running) {
      InjectorService.running = false;
      service.addLog("InjectorService Stopped");
      service.status = 0;
      new Thread(new BackgroundTask(service, 2)).start();
      service.stopForeground(true);
      service.stopSelf();
    }

    Intent intent;
    intent = new Intent(this, InjectorService.class);
    stopService(intent);
  }

  public final void stopTunnel() {
    // stop asks the core to end, then this waits up to 5 seconds for its thread. running is not
    // changed here: it drops when done runs.
    if (running) {
      vpnClient.stop();
      VpnClient client = vpnClient;
      Thread thread = client.thread;
      if (thread != null) {
        try {
          thread.join(5000L);
        } catch (InterruptedException ignored) {
        }
        // report the core thread as abandoned if it did not finish in time
        if (thread.isAlive()) {
          // A synthetic error status goes through reportDone, so the usual done path still runs
          // even though the thread never finished.
          ClientAPI_Status status = new ClientAPI_Status();
          status.setError(true);
          status.setMessage("CORE_THREAD_ABANDONED");
          client.reportDone(status);
        }
      }
    }
  }

  /**
   * Shortcut for an event with no profile name and no sender.
   */
  public final void sendEvent(int eventType, String errorId, String errorMessage)
  {
    postEvent(eventType, errorId, errorMessage, null, null);
  }

  /**
   * The event's flags are the caller's type with bit 2 added, plus the StateInfo flags. For
   * example, sendEvent(1, "PROFILE_NOT_FOUND", name) gives flags 3, that state's string and
   * priority, and the name as its message. An unknown name keeps VpnEvent's default priority and
   * progress and gets R.string.unknown.
   */
  public final void postEvent(int eventType, String errorId, String errorMessage, String profileName, EventListener callback)
  {
    StateInfo error = stateMap.get(errorId);

    VpnEvent vpnEvent = new VpnEvent();
    vpnEvent.flags = eventType | 2;

    if (error != null) {
      vpnEvent.progress = error.progress;
      vpnEvent.priority = error.priority;
      vpnEvent.resId = error.resId;
      vpnEvent.sender = callback;
      vpnEvent.flags |= error.flags;
    } else {
      vpnEvent.resId = R.string.unknown;
    }

    vpnEvent.name = errorId;

    if (errorMessage != null) {
      vpnEvent.message = errorMessage;
    } else {
      vpnEvent.message = "";
    }

    // Events with flag bit 4 expire 60 seconds after being posted.
    if ((vpnEvent.flags & 4) != 0) {
      vpnEvent.expires = SystemClock.elapsedRealtime() + 60000L;
    }

    vpnEvent.profileName = profileName;

    // Going through the handler means handleMessage runs on the handler's thread, whichever thread
    // calls postEvent, including the core thread.
    Message msg = eventHandler.obtainMessage(1, vpnEvent);
    eventHandler.sendMessage(msg);
  }

  public final PendingIntent getConfigureIntent(int event)
  {
    PendingIntent result = null;

    // Returns the first non-null intent from the listeners in deque order, or null when there are
    // no listeners or none supplies one.
    for (EventListener entry : mcallback) {
      result = entry.get_configure_intent(event);
      if (result != null) {
        break;
      }
    }

    return result;
  }

  public final ProfileList getProfiles()
  {
    // Loaded lazily on first use. deleteProfile and renameProfile replace it through
    // reloadProfiles.
    if (profileList == null) {
      reloadProfiles();
    }

    return profileList;
  }

  public final long getBytesPerCpuSecond()
  {
    // Tunnel bytes in and out divided by the CPU seconds from cpuUsage. For example, 3,000,000
    // bytes over 1.5 CPU seconds gives 2,000,000. The result is 0 when there is no cpuUsage or its
    // usage is not positive.
    long result = 0;

    if (cpuUsage != null) {
      double cpuSeconds = cpuUsage.usagePerSecond();
      if (cpuSeconds > 0) {
        ClientAPI_InterfaceStats stats = vpnClient.tun_stats();
        long bps = stats.getBytesIn() + stats.getBytesOut();
        double result_f = (double) bps / cpuSeconds;
        result = (long) result_f;
      }
    }
    return result;
  }

  public final void addLogEntry(LogEntry item)
  {
    Date logDate = new Date();
    // The item is changed in place, so its text becomes "HH:mm:ss.SSS -- text" for both the buffer
    // and the listeners.
    item.text = String.format("%s -- %s", timeFormat.format(logDate), item.text);
    logBuffer.addLast(item);

    // Trims from the oldest end until 250 entries remain.
    while (logBuffer.size() > 250) {
      logBuffer.removeFirst();
    }

    for (EventListener entry : mcallback) {
      entry.log(item);
    }
  }

  public final void saveAutostartProfile(String profileId)
  {
    // A null id removes the key altogether instead of storing an empty name.
    if (profileId != null) {
      prefs.putString("autostart_profile_name", profileId);
    } else {
      SharedPreferences.Editor editor = prefs.preferences.edit();
      editor.remove("autostart_profile_name");
      editor.apply();
    }
  }

  public final String toPem(X509Certificate x509Certificate) throws CertificateEncodingException
  {
    // Base64.DEFAULT breaks lines and ends its output with a newline, so the END marker starts on
    // its own line.
    return  String.format(
            "-----BEGIN CERTIFICATE-----%n%s-----END CERTIFICATE-----%n",
            Base64.encodeToString(x509Certificate.getEncoded(), Base64.DEFAULT)
    );
  }

  public final void connect(Intent intent, boolean restart)
          throws IOException {

    /*
     * Extract information from the intent.
     */
    String prof_id = intent.getStringExtra("WORLDVPN.PROFILE");
    String guiVersion = intent.getStringExtra("WORLDVPN.GUI_VERSION");
    String proxyName = intent.getStringExtra("WORLDVPN.PROXY_NAME");
    String proxyUsername = intent.getStringExtra("WORLDVPN.PROXY_USERNAME");
    String proxyPassword = intent.getStringExtra("WORLDVPN.PROXY_PASSWORD");
    boolean proxyAllowCredsDialog = intent.getBooleanExtra("WORLDVPN.PROXY_ALLOW_CREDS_DIALOG", false);
    String server = intent.getStringExtra("WORLDVPN.SERVER");

    String proto = intent.getStringExtra("WORLDVPN.PROTO");
    String ipv6 = intent.getStringExtra("WORLDVPN.IPv6");
    String connTimeout = intent.getStringExtra("WORLDVPN.CONN_TIMEOUT");
    String username = intent.getStringExtra("WORLDVPN.USERNAME");
    String password = intent.getStringExtra("WORLDVPN.PASSWORD");
    boolean cachePassword = intent.getBooleanExtra("WORLDVPN.CACHE_PASSWORD", false);
    String privateKeyPassword = intent.getStringExtra("WORLDVPN.PK_PASSWORD");
    String response = intent.getStringExtra("WORLDVPN.RESPONSE");
    String epki_alias = intent.getStringExtra("WORLDVPN.EPKI_ALIAS");
    String compressionMode = intent.getStringExtra("WORLDVPN.COMPRESSION_MODE");

    /*
     * Look up the profile and set up profile data.
     */
    ProfileList pl = getProfiles();
    // A missing profile posts PROFILE_NOT_FOUND with the requested name and ends the connect
    // without touching the tunnel.
    ProfileEntry profileEntry = pl.findByTitle(prof_id);

    if (profileEntry == null) {
      sendEvent(1, "PROFILE_NOT_FOUND", prof_id);
    }

    if (profileEntry == null) {
      return;
    }

    ProxySession proxySession = null;

    // With restart true, the existing proxy session is kept as it is, which is how a retry after
    // submitProxyCreds holds on to the credentials just entered.
    if (proxyName != null) {
      proxySession = profileEntry.getProxySession(true);
      ProxyList proxies = proxyList;
      if (!restart) {
        ProxyList.ProxyEntry pe = proxies.findByName(proxyName);

        if (pe != null) {
          proxySession.proxy = pe;
          proxySession.profileName = prof_id;
          proxySession.intent = intent;
          proxySession.allowCredsDialog = proxyAllowCredsDialog;
          proxySession.retries = 0;
          // The proxy session is valid for 120 seconds from now, and the intent is kept so the
          // connect can be repeated once credentials arrive.
          proxySession.expires = SystemClock.elapsedRealtime() + 120000L;

          // Credentials entered in the dialog win. Otherwise the intent's pair is used when both
          // parts are present, and the proxy's stored pair when they are not.
          if (!proxySession.credsSupplied) {
            if (proxyUsername != null && proxyPassword != null) {
              proxySession.username = proxyUsername;
              proxySession.password = proxyPassword;
            } else {
              proxySession.username = pe.username;
              proxySession.password = pe.password;
            }
          }
        } else {
          // A proxy name not found in the list resets the whole session, so no proxy is configured
          // below.
          proxySession.profileName = null;
          proxySession.proxy = null;
          proxySession.intent = null;
          proxySession.expires = 0;
          proxySession.credsSupplied = false;
          proxySession.username = null;
          proxySession.password = null;
          proxySession.allowCredsDialog = false;
          proxySession.retries = 0;
        }
      }
    } else {
      profileEntry.proxyContext = null;
    }

    String profileSource = profileEntry.source;
    String profileKey = profileEntry.getKey();
    // The config text is fetched by the profile's source and key. fullConfig may be rewritten
    // below, while configBlob stays untouched.
    String configBlob = configResolver.loadConfig(profileSource, profileKey);
    String fullConfig = configBlob;

    String remote = profileEntry.remote;
    String defHostname;
    // The host part is taken from the profile's remote. For example, "vpn.example.org:1194" gives
    // "vpn.example.org", and a remote with no colon is used whole.
    int firstColon = remote.indexOf(":");

    if (firstColon != -1) {
      defHostname = remote.substring(0, firstColon);
    }
    else {
      defHostname = profileEntry.remote;
    }
    // payload
    String payloadType = prefs.getString("payloadType", "");
    String payloadData = prefs.getString("payloadData", "");
    String payloadProxy = prefs.getString("payloadProxy", "");
    String payloadPort = prefs.getString("payloadPort", "");
    boolean switchPayloadState = prefs.getBoolean("switchPayloadState");

    // route the tunnel through the local injector proxy on 127.0.0.1:8989
    if (switchPayloadState) {
      //default payload
      int tProxy_selectedRadioButtonId = prefs.getInt("selectedRadioButtonId", R.id.radioButtonWs);
      String tProxy_payload_ws = prefs.getString("payload_ws", "");
      String tProxy_proxy_ws = prefs.getString("proxy_ws", "");
      String tProxy_port_ws = prefs.getString("port_ws", "");
      String tProxy_payload_ssl = prefs.getString("payload_ssl", "");
      String tProxy_port_ssl = prefs.getString("port_ssl", "");
      // WS mode: an empty payload stops everything, shows a toast and returns. Otherwise the
      // payload, proxy host and port and the server host are stored for the injector.
      if (tProxy_selectedRadioButtonId == R.id.radioButtonWs) {
        if (tProxy_payload_ws.equals("")) {
          stopTunnel();
          stopInjector();
          Toast.makeText(getApplicationContext(), getString(R.string.payload_ws_empty), Toast.LENGTH_SHORT).show();
          return;
        }
        prefs.setPayload(tProxy_payload_ws);
        prefs.setProxyHost(tProxy_proxy_ws);
        prefs.setProxyPort(tProxy_port_ws);
        prefs.setServerHost(defHostname);
        fullConfig = fullConfig
                .replace("http-", "#http-")
                .replace("route ", "#route");
        // Adds a default route through the VPN gateway and points the core at the local proxy on
        // port 8989, with retry and a 5-second proxy timeout.
        fullConfig = fullConfig + "\nroute 0.0.0.0 0.0.0.0 vpn_gateway\n";
        fullConfig = fullConfig + "http-proxy 127.0.0.1 8989" + "\nhttp-proxy-retry" + "\nhttp-proxy-timeout 5" + "\n";
        startInjector();
      } else if (tProxy_selectedRadioButtonId == R.id.radioButtonSsl) {
        if (tProxy_payload_ssl.equals("")) {
          stopTunnel();
          stopInjector();
          Toast.makeText(getApplicationContext(), getString(R.string.payload_ssl_empty), Toast.LENGTH_SHORT).show();
          return;
        }
        prefs.setPayload(tProxy_payload_ssl);
        prefs.setProxyHost(defHostname);
        prefs.setProxyPort(tProxy_port_ssl);
        prefs.setServerHost(defHostname);
        fullConfig = fullConfig
                .replace("port ", "#port")
                .replace("http-", "#http-")
                .replace("route ", "#route");
        fullConfig = fullConfig + "\nport " + tProxy_port_ssl.trim() + "\n";
        fullConfig = fullConfig + "\nroute 0.0.0.0 0.0.0.0 vpn_gateway\n";
        fullConfig = fullConfig + "http-proxy 127.0.0.1 8989" + "\nhttp-proxy-retry" + "\nhttp-proxy-timeout 5" + "\n";
        startInjector();
      }
    } else {//reserve payload
      // Without the switch, the stored payloadType picks the same two rewrites using the reserve
      // payload values. Any other type leaves the config unchanged and does not start the
      // injector.
      if (payloadType.equals("ws")) {
        prefs.setPayload(payloadData);
        prefs.setProxyHost(payloadProxy);
        prefs.setProxyPort(payloadPort);
        prefs.setServerHost(defHostname);
        fullConfig = fullConfig
                .replace("http-", "#http-")
                .replace("route ", "#route");
        fullConfig = fullConfig + "\nroute 0.0.0.0 0.0.0.0 vpn_gateway\n";
        fullConfig = fullConfig + "http-proxy 127.0.0.1 8989" + "\nhttp-proxy-retry" + "\nhttp-proxy-timeout 5" + "\n";
        startInjector();
      } else if (payloadType.equals("ssl")) {
        prefs.setPayload(payloadData);
        prefs.setProxyHost(defHostname);
        prefs.setProxyPort(payloadPort);
        prefs.setServerHost(defHostname);
        fullConfig = fullConfig
                .replace("port ", "#port")
                .replace("http-", "#http-")
                .replace("route ", "#route");
        fullConfig = fullConfig + "\nport " + payloadPort.trim() + "\n";
        fullConfig = fullConfig + "\nroute 0.0.0.0 0.0.0.0 vpn_gateway\n";
        fullConfig = fullConfig + "http-proxy 127.0.0.1 8989" + "\nhttp-proxy-retry" + "\nhttp-proxy-timeout 5" + "\n";
        startInjector();
      }
    }

    // Everything from here on runs only when no tunnel is running. Otherwise the config rewrite
    // and the injector start above are the only effects.
    if (!running) {
      /*
       * Receive profile preferences.
       */
      notificationsEnabled = prefs.getBoolean("enable_notifications");

      VpnClient vpnclient = new VpnClient();

      /*
       * Build a configuration file using the parameters
       * we got from the Intent.
       */
      ClientAPI_Config config = new ClientAPI_Config();
      // The possibly rewritten config text is what the core evaluates. setInfo(true) is set on
      // every config.
      config.setContent(fullConfig);
      config.setInfo(true);

      if (server != null) {
        config.setServerOverride(server);
      }
      if (proto != null) {
        config.setProtoOverride(proto);
      }
      if (ipv6 != null) {
        config.setIpv6(ipv6);
      }
      if (connTimeout != null) {
        // A timeout that does not parse is logged and passed on as 0.
        int cton = 0;
        try {
          cton = Integer.parseInt(connTimeout);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        config.setConnTimeout(cton);
      }
      if (compressionMode != null) {
        config.setCompressionMode(compressionMode);
      }
      if (privateKeyPassword != null) {
        config.setPrivateKeyPassword(privateKeyPassword);
      }
      config.setTunPersist(prefs.getBoolean("tun_persist"));
      config.setGoogleDnsFallback(prefs.getBoolean("google_dns_fallback"));
      config.setForceAesCbcCiphersuites(prefs.getBoolean("force_aes_cbc_ciphersuites_v2"));
      config.setAltProxy(prefs.getBoolean("alt_proxy"));
      String tvmOverride = prefs.getStringOrNull("tls_version_min_override");
      if (tvmOverride != null) {
        config.setTlsVersionMinOverride(tvmOverride);
      }

      // Pass app version to OpenVPN core
      if (guiVersion != null) {
        // Only when the intent carries a GUI version does the core receive it, together with build
        // information and the stored "w" value.
        guiVersion = guiVersion + "\n" + BuildInfo.getVersion() + prefs.getLong("w") + "\n" + BuildInfo.getModel() + BuildInfo.max();
        config.setGuiVersion(guiVersion);
      }

      // An alias from the intent replaces the profile's saved one. The value DISABLE_CLIENT_CERT
      // turns client certificates off instead of naming a key.
      if (profileEntry.usesExternalPki) {
        String alias;
        if (epki_alias != null) {
          alias = profileEntry.epkiAlias = epki_alias;
        } else {
          alias = profileEntry.epkiAlias;
        }
        if (alias != null) {
          if (alias.equals("DISABLE_CLIENT_CERT")) {
            config.setDisableClientCert(true);
          } else {
            config.setExternalPkiAlias(alias);
          }
        }
      }

      if (proxySession != null) {
        ProxyList.ProxyEntry pe = proxySession.proxy;
        if (pe != null) {
          config.setProxyHost(pe.host);
          config.setProxyPort(proxySession.proxy.port);

          String sessionUsername = proxySession.username;
          // Proxy credentials are passed only when both the username and the password are present.
          if (sessionUsername != null && proxySession.password != null) {
            config.setProxyUsername(sessionUsername);
            config.setProxyPassword(proxySession.password);
          }

          config.setProxyAllowCleartextAuth(proxySession.proxy.allowCleartextAuth);
        }
      }

      /*
       * Evaluate the config file.
       */
      ClientAPI_EvalConfig ec = vpnclient.eval_config(config);

      // A config the core rejects posts CONFIG_FILE_PARSE_ERROR with the core's message, and
      // nothing is started.
      if (ec.getError()) {
        sendEvent(1, "CONFIG_FILE_PARSE_ERROR", ec.getMessage());
        return;
      }

      ClientAPI_ProvideCreds creds = new ClientAPI_ProvideCreds();

      // A pending dynamic challenge is answered with its cookie and cleared, so each challenge is
      // used for one connect only.
      if (profileEntry.hasDynamicChallenge()) {
        // dynamic-challenge/static-challenge response
        if (response != null) {
          creds.setResponse(response);
        }

        creds.setDynamicChallengeCookie(profileEntry.challenge.cookie);
        profileEntry.challenge = null;
      } else {
        // username/password response
        if (!ec.getAutologin() && username != null && username.length() == 0) {
          sendEvent(1, "NEED_CREDS_ERROR", null);
          return;
        }
        if (username != null) {
          creds.setUsername(username);
        }
        if (password != null) {
          creds.setPassword(password);
        }
        if (response != null) {
          creds.setResponse(response);
        }
      }

      creds.setCachePassword(cachePassword);
      // The core is asked to swap the password for a session id after the first authentication.
      creds.setReplacePasswordWithSessionID(true);

      /*
       * Provide creds to the OpenVPN core
       */
      ClientAPI_Status cs = vpnclient.provide_creds(creds);

      // Rejected credentials post CREDS_ERROR, and the active profile and the autostart setting
      // stay as they were.
      if (cs.getError()) {
        sendEvent(1, "CREDS_ERROR", cs.getMessage());
        return;
      }

      // The profile becomes active and is saved for autostart only once the core has accepted the
      // config and the credentials.
      activeProfile = profileEntry;
      saveAutostartProfile(profileEntry.name);
      loadProfileImage();

      /*
       * Build notification icon for foreground service.
       */
      if (foregroundNotification == null && activeProfile != null) {
        String channel;
        if (Build.VERSION.SDK_INT >= 26) {
          NotificationChannel chan = new NotificationChannel("WORLDVPN.CHANNEL_ID", "WORLDVPN.NotificationCompat", 2);
          chan.setLightColor(Color.BLUE);
          chan.setVibrationPattern(new long[]{0});
          chan.enableVibration(false);
          chan.setLockscreenVisibility(1);
          NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          service.createNotificationChannel(chan);
          channel = "WORLDVPN.CHANNEL_ID";
        } else {
          channel = "";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel);
        builder.setContentIntent(getConfigureIntent(1));
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setContentTitle(activeProfile.name);
        builder.setContentText(getString(R.string.notification_initial_content));
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(activeProfile.name);
        builder.setStyle(style);
        Bitmap largeIcon = profileImage;
        // Every flag asset is decoded up front. A file that fails to open is stored as null, so
        // the chosen large icon can be null.
        HashMap<String, Bitmap> allFlags = new HashMap<>();

        final String[] allCountryNames = {
                "flag_au", "flag_bd", "flag_ca", "flag_cl", "flag_de", "flag_hk", "flag_id", "flag_in", "flag_jp", "flag_kh", "flag_kr",
                "flag_la", "flag_my", "flag_ph", "flag_sg", "flag_th", "flag_uk", "flag_us", "flag_vn", "flag_za"
        };

        for (int i = 0; i < allCountryNames.length; i++) {

          String countryName = allCountryNames[i];
          String fileName = countryName + ".png";
          Bitmap flag = null;
          try
          {
            InputStream ims = getAssets().open("flags/" + fileName);
            flag = BitmapFactory.decodeStream(ims);
            ims.close();
          }
          catch(IOException ignored)
          {
            ignored.printStackTrace();
          }
          allFlags.put(countryName, flag);
        }

        // pick the large icon flag from the saved profile name (the connecting one's when none is
        // saved), in lower case so that capitalized names such as "Australia" match too
        String string = prefs.getString("profile", activeProfile.name).toLowerCase(Locale.ENGLISH);

        // The first match wins, so the order of the checks matters. For example, "germany" fails
        // every earlier test and matches "ge", giving flag_de, and "usa-texas" reaches "us" and
        // gets flag_us.
        if (string.contains("aa") || string.contains("AA")) {
          largeIcon = allFlags.get("flag_ca");

        } else if (string.contains("bd") || string.contains("BD") || string.contains("buct") || string.contains("BUCT")) {
          largeIcon = allFlags.get("flag_bd");

        } else if (string.contains("cat") || string.contains("CAT") || string.contains("th_cat") || string.contains("TH_CAT")) {
          largeIcon = allFlags.get("flag_th");

        } else if (string.contains("au") || string.contains("AU")) {
          largeIcon = allFlags.get("flag_au");

        } else if (string.contains("th_bangmod") || string.contains("TH_BANGMOD")) {
          largeIcon = allFlags.get("flag_th");

        } else if (string.contains("my") || string.contains("MY")) {
          largeIcon = allFlags.get("flag_my");

        } else if (string.contains("th_inet") || string.contains("TH_INET") || string.contains("th_metra") || string.contains("TH_METRA")
                || string.contains("th_ready") || string.contains("TH_READY") || string.contains("th_sheeplink") || string.contains("TH_SHEEPLINK")) {
          largeIcon = allFlags.get("flag_th");

        } else if (string.contains("ca") || string.contains("CA")) {
          largeIcon = allFlags.get("flag_ca");

        } else if (string.contains("th") || string.contains("TH")) {
          largeIcon = allFlags.get("flag_th");

        } else if (string.contains("ge") || string.contains("GE")) {
          largeIcon = allFlags.get("flag_de");

        } else if (string.contains("hk") || string.contains("HK")) {
          largeIcon = allFlags.get("flag_hk");

        } else if (string.contains("jp") || string.contains("JP")) {
          largeIcon = allFlags.get("flag_jp");

        } else if (string.contains("kr") || string.contains("KR")) {
          largeIcon = allFlags.get("flag_kr");

        } else if (string.contains("sg") || string.contains("SG")) {
          largeIcon = allFlags.get("flag_sg");

        } else if (string.contains("us") || string.contains("US")) {
          largeIcon = allFlags.get("flag_us");

        } else if (string.contains("uk") || string.contains("UK")) {
          largeIcon = allFlags.get("flag_uk");

        } else if (string.contains("zcom") || string.contains("ZCOM")) {
          largeIcon = allFlags.get("flag_th");

        } else if (string.contains("in") || string.contains("IN")) {
          largeIcon = allFlags.get("flag_in");
        } else {
          // No name matched, so the profile image is reloaded from the preferences.
          loadProfileImage();
        }

        builder.setLargeIcon(largeIcon);

        String title1 = getString(R.string.disconnect);
        Intent intent1 = new Intent(this, OpenVPNDisconnect.class);
        intent1.setAction("WORLDVPN.DISCONNECT");
        intent1.putExtra("WORLDVPN.STOP", false);
        int pIntent1Flags;

        // FLAG_IMMUTABLE exists only from API 23, so older versions get the same flags without it.
        // ONE_SHOT lets the disconnect intent fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
          pIntent1Flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        else
        {
          pIntent1Flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent intentDisconnect = PendingIntent.getActivity(this, 0, intent1, pIntent1Flags);

        // Adds a disconnect button that opens OpenVPNDisconnect with STOP false, which ends the
        // tunnel but keeps the service.
        builder.mActions.add(
                new NotificationCompat.Action(
                        R.drawable.button_cancel, title1, intentDisconnect
                )
        );

        builder.setColorized(true);
        builder.setShowWhen(true);
        foregroundNotification = builder;
        // The same notification id is used later by handleMessage to update this notification.
        startForeground(1642, builder.build());
      }

      // CORE_THREAD_ACTIVE is posted before the thread starts, so the START log line comes before
      // any event from the core.
      sendEvent(0, "CORE_THREAD_ACTIVE", null);

      /*
       * Start the client thread.
       */
      if (vpnclient.started) {
        throw new VpnClient.AlreadyStartedException();
      }
      // The callback must be set before the thread starts so that the core's first callbacks reach
      // this service. vpnClient is assigned only after the start.
      vpnclient.started = true;
      vpnclient.callback = this;
      vpnclient.connectStatus = null;
      vpnclient.thread = new Thread(vpnclient, "OpenVPNClientThread");
      vpnclient.thread.start();
      vpnClient = vpnclient;

      connectStartTime = SystemClock.elapsedRealtime();
      // A new CPU sampler for each session, read when the core thread ends to compute throughput.
      cpuUsage = new CPUUsage();
      running = true;
    }
  }

  public final void reloadProfiles()
  {
    // Builds a new list from the bundled source and then the imported one, sorts it with
    // ProfileComparator and replaces the cached list as a whole.
    ProfileList list = new ProfileList(this);
    list.addSource("bundled");
    list.addSource("imported");
    Collections.sort(list, new ProfileComparator());

    profileList = list;
  }

  public final void deleteProfile(Intent intent) throws IOException
  {
    String profNamePlain = intent.getStringExtra("WORLDVPN.PROFILE");
    ProfileList list = getProfiles();
    ProfileEntry profile = list.findByTitle(profNamePlain);

    if (profile == null) {
      return;
    }

    // Profiles that cannot be deleted post PROFILE_DELETE_FAILED. If the profile being deleted is
    // connected, its tunnel and the injector are stopped first.
    if (profile.canDelete()) {
      if (running) {
        if (profile == activeProfile) {
          stopTunnel();
          stopInjector();
        }
      }

      String key = profile.getKey();
      SQLiteDatabase db = profileDb.getWritableDatabase();
      // Removes the rows whose title equals the profile key. Only a positive row count clears the
      // stored auth and private-key credentials and reloads the list.
      int result = db.delete("data", "title = ?", new String[]{key});
      db.close();

      if (result > 0) {
        prefs.clearCredentials("auth", profNamePlain);
        prefs.clearCredentials("pk", profNamePlain);
        profileDb.refresh();
        sendEvent(0, "PROFILE_DELETE_SUCCESS", profile.name);
        reloadProfiles();
      } else {
        sendEvent(1, "PROFILE_DELETE_FAILED", profile.name);
      }
    } else {
      sendEvent(1, "PROFILE_DELETE_FAILED", profNamePlain);
    }
  }

  public final void renameProfile(Intent intent) throws IOException
  {
    String profNamePlain = intent.getStringExtra("WORLDVPN.PROFILE");
    String newProfileName = intent.getStringExtra("WORLDVPN.NEW_PROFILE");
    ProfileList list = getProfiles();
    ProfileEntry profile = list.findByTitle(profNamePlain);
    ProfileEntry newprofile = null;
    if (profile == null) {
      return;
    }

    // A rename needs a profile that allows it and a non-empty new name. Both names are turned into
    // stored titles through ImageLoader.toFileName.
    if (profile.canRename() && newProfileName != null && newProfileName.length() != 0) {
      String oldAlias = new ImageLoader().toFileName(profNamePlain);
      String newAlias = new ImageLoader().toFileName(newProfileName);
      Cursor curs;
      int result;
      SQLiteDatabase db;
      ContentValues values;

      // Imported and bundled profiles each update their own database. Any other source fails the
      // rename.
      if (profile.source != null && profile.source.equals("imported")) {
        curs = profileDb.queryTitle(oldAlias);
        // The old title must exist before the update is tried, and after the update the reloaded
        // list must contain the new name, or the rename is reported as failed.
        if (curs == null || curs.getCount() <= 0) {
          curs.close();
          sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
          return;
        }

        db = profileDb.getWritableDatabase();
        values = new ContentValues();
        values.put("title", newAlias);

        result = db.update("data", values, "title = ?", new String[]{oldAlias});
        db.close();

        if (result <= 0) {
          curs.close();
          sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
          return;
        }

        curs.close();
        reloadProfiles();
        newprofile = profileList.findByTitle(newProfileName);
        if (newprofile == null) {
          sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
          return;
        }

      } else if (profile.source != null && profile.source.equals("bundled")) {

        curs = bundledProfileDb.queryTitle(oldAlias);
        if (curs == null || curs.getCount() <= 0) {
          curs.close();
          sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
          return;
        }

        db = bundledProfileDb.getWritableDatabase();
        values = new ContentValues();
        values.put("title", newAlias);

        result = db.update("data", values, "title = ?", new String[]{oldAlias});
        db.close();

        if (result <= 0) {
          curs.close();
          sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
          return;
        }

        curs.close();
        reloadProfiles();
        newprofile = profileList.findByTitle(newProfileName);

        if (newprofile == null) {
          sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
          return;
        }

      } else {
        sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
        return;
      }

      // Credentials stored under the old name are cleared. The success event carries the new name
      // both as message and as profile name.
      prefs.clearCredentials("auth", profNamePlain);
      prefs.clearCredentials("pk", profNamePlain);

      String name = newprofile.name;
      postEvent(0, "PROFILE_RENAME_SUCCESS", name, name, null);
      return;
    }
    sendEvent(1, "PROFILE_RENAME_FAILED", profNamePlain);
  }

  public final void submitProxyCreds(Intent intent) throws IOException
  {
    String profNamePlain = intent.getStringExtra("WORLDVPN.PROFILE");
    ProfileList list = getProfiles();
    ProfileEntry profile = list.findByTitle(profNamePlain);

    if (profile == null) {
      sendEvent(1, "PROFILE_NOT_FOUND", profNamePlain);
    }

    if (profile != null) {
      ProxySession proxySession = profile.getProxySession(false);
      if (proxySession != null) {
        String proxyName = intent.getStringExtra("WORLDVPN.PROXY_NAME");
        String proxyUsername = intent.getStringExtra("WORLDVPN.PROXY_USERNAME");
        String proxyPassword = intent.getStringExtra("WORLDVPN.PROXY_PASSWORD");
        boolean rememberCreds = intent.getBooleanExtra("WORLDVPN.PROXY_REMEMBER_CREDS", false);
        ProxyList proxies = proxyList;
        ProxyList.ProxyEntry proxy = proxySession.proxy;
        Intent restartIntent;

        // Credentials are accepted only when the named proxy is the session's proxy and both parts
        // are present. Rejected or missing ones end up in PROXY_CONTEXT_EXPIRED.
        if (proxy != null && proxy.getName().equals(proxyName) && proxyUsername != null && proxyPassword != null) {
          proxySession.username = proxyUsername;
          proxySession.password = proxyPassword;
          proxySession.credsSupplied = true;
          // With remember set, the credentials are also written to the proxy list and saved, so
          // later sessions take them from the proxy entry.
          if (rememberCreds) {
            ProxyList.ProxyEntry remembered = proxySession.proxy;
            remembered.username = proxyUsername;
            remembered.password = proxyPassword;
            remembered.rememberCreds = rememberCreds;
            proxies.update(remembered);
            proxies.save();
          }
          proxySession.retries++;
          restartIntent = proxySession.intent;
        } else {
          restartIntent = null;
        }

        // The original connect intent is replayed with reuseSession true, so connect keeps this
        // session and its new credentials.
        if (restartIntent != null) {
          startConnection(restartIntent, true);
          return;
        }
      }
    }
    // Reached whenever no restart happened. A missing profile therefore posts both
    // PROFILE_NOT_FOUND and this event.
    sendEvent(1, "PROXY_CONTEXT_EXPIRED", null);
  }

  public final void loadProfileImage()
  {
    String img = prefs.getString("image_profile", null);
    // String.valueOf turns a missing preference into the text "null" rather than a null reference.
    byte[] decodedString = Base64.decode(String.valueOf(img), Base64.DEFAULT);

    Bitmap decoded = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    // When the bytes do not decode as an image, decodeByteArray returns null and the bundled icon
    // is used instead.
    profileImage = decoded == null ? BitmapFactory.decodeResource(getResources(), R.drawable.icon) : decoded;
  }

  public final void logLine(String line)
  {
    LogEntry item = new LogEntry();
    // The trailing newline is added here, and addLogEntry then puts the timestamp in front.
    item.text = line + "\n";
    addLogEntry(item);
  }
}

package net.alrolin.openvpn;

import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The app's side of the OpenVPN core. OpenVPNService starts it on its own thread; connect() runs
 * there, and the core's callbacks become service events, log lines and VpnService.Builder calls.
 */
public final class VpnClient extends ClientAPI_OpenVPNClient implements Runnable {
  /** What the core thread needs from its service. */
  public interface VpnClientCallback {
    // Thread-safe: posts the event to the service's handler.
    void sendEvent(int eventType, String errorId, String errorMessage);

    // Called on the main looper.
    void logLine(String line);

    VpnService.Builder newBuilder();

    // Called on the main looper once the core thread has ended or been abandoned.
    void done(ClientAPI_Status status);
  }

  public static final class AlreadyStartedException extends RuntimeException {
  }

  public boolean started;
  public VpnClientCallback callback;
  public ClientAPI_Status connectStatus;
  public Thread thread;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private VpnService.Builder builder;
  private ParcelFileDescriptor tunFd;

  @Override
  public void run() {
    reportDone(connect());
  }

  /** Reports the end of the core thread once: an error status first, then CORE_THREAD_INACTIVE. */
  public synchronized void reportDone(final ClientAPI_Status status) {
    if (connectStatus != null) {
      return;
    }
    connectStatus = status;
    closeTun();
    if (status.getError()) {
      // A state name (CORE_THREAD_ABANDONED from the service) is its own event; other text is the detail of a core error.
      String msg = status.getMessage();
      if (msg.matches("[A-Z_]+")) {
        callback.sendEvent(1, msg, null);
      } else {
        callback.sendEvent(1, "CORE_THREAD_ERROR", msg);
      }
    }
    callback.sendEvent(0, "CORE_THREAD_INACTIVE", null);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        callback.done(status);
      }
    });
  }

  @Override
  public void event(ClientAPI_Event ev) {
    callback.sendEvent(ev.getError() ? 1 : 0, ev.getName(), ev.getInfo());
  }

  @Override
  public void log(ClientAPI_LogInfo info) {
    final String text = info.getText();
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        callback.logLine(text);
      }
    });
  }

  @Override
  public boolean tun_builder_new() {
    builder = callback.newBuilder();
    return builder != null;
  }

  @Override
  public boolean tun_builder_add_address(String address, int prefixLength, String gateway, boolean ipv6, boolean net30) {
    try {
      builder.addAddress(numeric(address), prefixLength);
      return true;
    } catch (IllegalArgumentException e) {
      log(new ClientAPI_LogInfo("tun address " + address + "/" + prefixLength + ": " + e.getMessage()));
      return false;
    }
  }

  @Override
  public boolean tun_builder_add_route(String address, int prefixLength, int metric, boolean ipv6) {
    try {
      builder.addRoute(numeric(address), prefixLength);
      return true;
    } catch (IllegalArgumentException e) {
      log(new ClientAPI_LogInfo("tun route " + address + "/" + prefixLength + ": " + e.getMessage()));
      return false;
    }
  }

  @Override
  public boolean tun_builder_add_dns_server(String address, boolean ipv6) {
    try {
      builder.addDnsServer(numeric(address));
      return true;
    } catch (IllegalArgumentException e) {
      log(new ClientAPI_LogInfo("tun DNS " + address + ": " + e.getMessage()));
      return false;
    }
  }

  @Override
  public boolean tun_builder_set_mtu(int mtu) {
    builder.setMtu(mtu);
    return true;
  }

  @Override
  public boolean tun_builder_set_session_name(String name) {
    builder.setSession(name);
    return true;
  }

  /** Returns the tun file descriptor, or -1 when the system gives none (no VPN permission). */
  @Override
  public int tun_builder_establish() {
    ParcelFileDescriptor fd;
    try {
      fd = builder.establish();
    } catch (RuntimeException e) {
      log(new ClientAPI_LogInfo("tun establish: " + e));
      fd = null;
    }
    if (fd == null) {
      return -1;
    }
    closeTun();
    tunFd = fd;
    return fd.getFd();
  }

  /** The core hands over numeric addresses only; anything else is refused without a DNS lookup. */
  private static InetAddress numeric(String address) {
    if (!address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
      throw new IllegalArgumentException("not a numeric address");
    }
    try {
      return InetAddress.getByName(address);
    } catch (UnknownHostException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  private void closeTun() {
    if (tunFd != null) {
      try {
        tunFd.close();
      } catch (IOException ignored) {
      }
      tunFd = null;
    }
  }
}

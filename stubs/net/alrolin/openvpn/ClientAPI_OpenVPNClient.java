/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. It reads the profile text for real (remotes, certificates, auth,
   challenges, tunnel settings), checks credentials against what the profile asks for, drives the
   event and tun-builder callbacks and opens the transport connection: for a TCP remote (or through
   an HTTP proxy) a socket to the remote, CONNECTED only once it is open, its bytes counted; a remote
   it cannot reach ends the session with CONNECTION_TIMEOUT. A UDP remote without a proxy is not
   checked (there is no handshake to make without the OpenVPN protocol): it goes to CONNECTED as it is,
   with its counters at 0. The VPN server, the OpenVPN protocol and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ClientAPI_OpenVPNClient {
  private Profile profile;
  private ClientAPI_Config config;
  private ClientAPI_ProvideCreds creds;
  private boolean stopRequested;
  private String pauseReason;
  private int reconnectSeconds = -1;
  private Socket transport;
  private final ClientAPI_TransportStats transportStats = new ClientAPI_TransportStats();
  private long lastInbound;
  private final ClientAPI_InterfaceStats tunStats = new ClientAPI_InterfaceStats();

  /**
   * Does nothing here, whereas the core's version sets up its process-wide state before any client
   * is made.
   */
  public static void init_process() {
  }

  /**
   * Here it only asks the Java crypto providers for SHA-256 and AES/CBC and returns an empty
   * string, or the exception text when one is missing; the core instead runs the self-tests of its
   * own crypto library.
   */
  public static String crypto_self_test() {
    try {
      java.security.MessageDigest.getInstance("SHA-256");
      javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
      return "";
    } catch (Exception e) {
      return e.toString();
    }
  }

  // Callbacks the app's subclass receives (on the thread that runs connect).
  public abstract void event(ClientAPI_Event ev);

  public abstract void log(ClientAPI_LogInfo info);

  public boolean tun_builder_new() { return false; }
  public boolean tun_builder_add_address(String address, int prefixLength, String gateway, boolean ipv6, boolean net30) { return false; }
  public boolean tun_builder_add_route(String address, int prefixLength, int metric, boolean ipv6) { return false; }
  public boolean tun_builder_add_dns_server(String address, boolean ipv6) { return false; }
  public boolean tun_builder_set_mtu(int mtu) { return false; }
  public boolean tun_builder_set_session_name(String name) { return false; }
  public int tun_builder_establish() { return -1; }

  /** Parses "CRV1:flags:state_id:base64(username):challenge text"; flags R = response required, E = echo. */
  public static boolean parse_dynamic_challenge(String cookie, ClientAPI_DynamicChallenge dc) {
    if (cookie == null) return false;
    String[] f = cookie.split(":", 5);
    if (f.length != 5 || !f[0].equals("CRV1") || f[2].isEmpty()) return false;
    try {
      Base64.getDecoder().decode(f[3]);
    } catch (IllegalArgumentException e) {
      return false;
    }
    List<String> flags = java.util.Arrays.asList(f[1].split(","));
    dc.challenge = f[4];
    dc.echo = flags.contains("E");
    dc.responseRequired = flags.contains("R");
    dc.stateID = f[2];
    return true;
  }

  public static ClientAPI_EvalConfig eval_config_static(ClientAPI_Config config) {
    return new Profile(config).eval;
  }

  public ClientAPI_EvalConfig eval_config(ClientAPI_Config config) {
    Profile p = new Profile(config);
    synchronized (this) {
      this.config = config;
      profile = p.eval.error ? null : p;
    }
    return p.eval;
  }

  public ClientAPI_Status provide_creds(ClientAPI_ProvideCreds c) {
    ClientAPI_Status st = new ClientAPI_Status();
    String err = null;
    if (profile == null) {
      err = "no usable profile has been evaluated";
    } else if (c.dynamicChallengeCookie != null) {
      if (!parse_dynamic_challenge(c.dynamicChallengeCookie, new ClientAPI_DynamicChallenge())) {
        err = "dynamic challenge cookie is not in CRV1 format";
      }
    } else if (!profile.eval.autologin && (c.username == null || c.username.isEmpty())) {
      err = "the profile needs a username (auth-user-pass)";
    }
    if (err != null) {
      st.setError(true);
      st.setMessage(err);
    } else {
      creds = c;
    }
    return st;
  }

  /**
   * Only the raw bytes of the socket that openTransport opens are counted, the HTTP CONNECT
   * exchange included, whereas the core counts its own transport packets; a UDP session without a
   * proxy opens no socket, so its counters stay 0 and lastPacketReceived stays -1.
   */
  public ClientAPI_TransportStats transport_stats() {
    ClientAPI_TransportStats ts = new ClientAPI_TransportStats();
    synchronized (transportStats) {
      ts.bytesIn = transportStats.bytesIn;
      ts.bytesOut = transportStats.bytesOut;
      ts.lastPacketReceived = lastInbound == 0 ? -1 : (int) (System.currentTimeMillis() - lastInbound);
    }
    return ts;
  }

  /**
   * Nothing ever adds to the tun counters in this stub, so both values stay 0, while the core
   * counts the bytes it reads from and writes to the tun.
   */
  public ClientAPI_InterfaceStats tun_stats() {
    ClientAPI_InterfaceStats s = new ClientAPI_InterfaceStats();
    synchronized (tunStats) {
      s.bytesIn = tunStats.bytesIn;
      s.bytesOut = tunStats.bytesOut;
    }
    return s;
  }

  public synchronized void stop() {
    stopRequested = true;
    notifyAll();
  }

  public synchronized void pause(String reason) {
    pauseReason = reason == null ? "" : reason;
    notifyAll();
  }

  public synchronized void resume() {
    pauseReason = null;
    notifyAll();
  }

  public synchronized void reconnect(int seconds) {
    reconnectSeconds = Math.max(0, seconds);
    notifyAll();
  }

  /** Runs the session on the caller's thread until stop() or a fatal error. */
  public ClientAPI_Status connect() {
    ClientAPI_Status status = new ClientAPI_Status();
    Profile p;
    synchronized (this) {
      p = profile;
    }
    if (p == null) {
      status.setError(true);
      status.setMessage("connect called without a usable evaluated profile");
      return status;
    }
    String authFailure = checkCredentials(p, creds);
    boolean tunUp = false;
    while (!isStopped()) {
      String remote = p.host + ":" + p.port + " (" + p.proto + ")";
      send("RESOLVE", p.host);
      if (p.proxyHost != null) {
        send("WAIT_PROXY", p.proxyHost + ":" + p.proxyPort);
        String failure = openTransport(p);
        if (failure != null && p.proxyRetry && !failure.startsWith("407") && !isStopped()) {
          log("Proxy: " + failure + "; retrying in " + p.connectRetry + " s");
          if (sleepUnlessStopped(p.connectRetry)) continue;
        }
        if (failure != null) {
          if (!isStopped()) fatal(failure.startsWith("407") ? "PROXY_NEED_CREDS" : failure.startsWith("timeout") ? "CONNECTION_TIMEOUT" : "PROXY_ERROR", failure);
          break;
        }
      }
      send("WAIT", "");
      // A UDP remote without a proxy is never contacted here and the session goes straight on
      // toward CONNECTED, while the core must first finish its OpenVPN handshake with the server.
      if (p.proxyHost == null && p.proto.equals("tcp")) {
        String failure = openTransport(p);
        if (failure != null) {
          if (!isStopped()) fatal("CONNECTION_TIMEOUT", remote + ": " + failure);
          break;
        }
      }
      send("CONNECTING", remote);
      if (p.tap) {
        fatal("TAP_NOT_SUPPORTED", "dev tap");
        break;
      }
      if (p.encryptedKey && (config.privateKeyPassword == null || config.privateKeyPassword.isEmpty())) {
        fatal("PEM_PASSWORD_FAIL", "the private key is encrypted and no password was given");
        break;
      }
      if (p.eval.externalPki && config.externalPkiAlias == null) {
        fatal("EPKI_ERROR", "no client certificate chosen for this profile");
        break;
      }
      // AUTH_FAILED is decided locally by checkCredentials from the profile alone, whereas in the
      // core it comes from the server's answer to the credentials.
      if (authFailure != null) {
        fatal("AUTH_FAILED", authFailure);
        break;
      }
      send("GET_CONFIG", "");
      if (!tunUp || !config.tunPersist) {
        send("ASSIGN_IP", p.address);
        if (!buildTun(p)) {
          fatal("TUN_SETUP_FAILED", "tun_builder_establish failed");
          break;
        }
        send("ADD_ROUTES", "");
        tunUp = true;
      }
      send("CONNECTED", remote);
      log("Connected to " + remote + ", tun " + p.address + "/" + p.prefix);

      String pause = waitForChange();
      closeTransport();
      if (pause == null) {
        break;
      } else if (pause.equals("\0reconnect")) {
        continue;
      }
      send("PAUSE", pause);
      synchronized (this) {
        while (!stopRequested && pauseReason != null) {
          try { wait(); } catch (InterruptedException e) { stopRequested = true; }
        }
      }
      if (isStopped()) break;
      send("RESUME", "");
    }
    closeTransport();
    send("DISCONNECTED", "");
    return status;
  }

  // --- session internals ---

  private synchronized boolean isStopped() {
    return stopRequested;
  }

  private void send(String name, String info) {
    event(new ClientAPI_Event(name, info, false, false));
  }

  private void fatal(String name, String info) {
    event(new ClientAPI_Event(name, info, true, true));
  }

  private void log(String text) {
    log(new ClientAPI_LogInfo(text));
  }

  /** The rule this stand-in's "server" applies, taken from the profile alone; null = accepted. */
  static String checkCredentials(Profile p, ClientAPI_ProvideCreds c) {
    if (!p.authUserPass) return null;
    if (c != null && c.dynamicChallengeCookie != null) {
      ClientAPI_DynamicChallenge dc = new ClientAPI_DynamicChallenge();
      parse_dynamic_challenge(c.dynamicChallengeCookie, dc);
      return dc.responseRequired && (c.response == null || c.response.isEmpty()) ? "no response to the challenge" : null;
    }
    String user = c == null ? null : c.username;
    String pass = c == null ? null : c.password;
    if (p.inlineUser != null) {
      if (user == null || user.isEmpty()) return null;
      return user.equals(p.inlineUser) && p.inlinePassword.equals(pass) ? null : "credentials differ from the profile's auth-user-pass";
    }
    if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) return "username and password required";
    if (!p.eval.staticChallenge.isEmpty() && (c.response == null || c.response.isEmpty())) return "no response to the static challenge";
    return null;
  }

  private boolean buildTun(Profile p) {
    if (!tun_builder_new()) return false;
    if (!tun_builder_set_session_name(p.host)) return false;
    if (!tun_builder_add_address(p.address, p.prefix, p.gateway, false, false)) return false;
    for (String[] r : p.routes) {
      if (!tun_builder_add_route(r[0], Integer.parseInt(r[1]), -1, r[0].contains(":"))) return false;
    }
    List<String> dns = new ArrayList<>(p.dns);
    if (dns.isEmpty() && config.googleDnsFallback) {
      dns.add("8.8.8.8");
      dns.add("8.8.4.4");
    }
    for (String d : dns) {
      if (!tun_builder_add_dns_server(d, d.contains(":"))) return false;
    }
    if (!tun_builder_set_mtu(p.mtu)) return false;
    return tun_builder_establish() >= 0;
  }

  /** The TCP transport to the remote, by HTTP CONNECT through the proxy when one is set; null on success, else why it failed. */
  private String openTransport(Profile p) {
    Socket s = new Socket();
    try {
      synchronized (this) {
        transport = s;
      }
      int timeout = (p.proxyTimeout > 0 ? p.proxyTimeout : config.connTimeout > 0 ? config.connTimeout : 15) * 1000;
      if (p.proxyHost == null) {
        s.connect(new InetSocketAddress(p.host, Integer.parseInt(p.port)), timeout);
        log("Transport connected to " + p.host + ":" + p.port);
        s.setSoTimeout(250);
        return null;
      }
      s.connect(new InetSocketAddress(p.proxyHost, Integer.parseInt(p.proxyPort)), timeout);
      StringBuilder req = new StringBuilder("CONNECT " + p.host + ":" + p.port + " HTTP/1.1\r\nHost: " + p.host + ":" + p.port + "\r\n");
      if (config.proxyUsername != null && config.proxyPassword != null) {
        req.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(
                (config.proxyUsername + ":" + config.proxyPassword).getBytes(StandardCharsets.UTF_8))).append("\r\n");
      }
      byte[] out = req.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
      s.getOutputStream().write(out);
      count(0, out.length);
      s.setSoTimeout(timeout);
      String statusLine = null;
      StringBuilder line = new StringBuilder();
      InputStream in = s.getInputStream();
      for (int ch; (ch = in.read()) != -1; ) {
        count(1, 0);
        if (ch == '\n') {
          String l = line.toString().trim();
          line.setLength(0);
          if (statusLine == null) statusLine = l;
          else if (l.isEmpty()) break;
        } else {
          line.append((char) ch);
        }
      }
      String[] parts = statusLine == null ? new String[0] : statusLine.split(" ", 3);
      if (parts.length < 2) return "proxy closed the connection";
      if (!parts[1].equals("200")) return parts[1] + " " + (parts.length > 2 ? parts[2] : "");
      log("Proxy " + p.proxyHost + ":" + p.proxyPort + " connected to " + p.host + ":" + p.port);
      s.setSoTimeout(250);
      return null;
    } catch (SocketTimeoutException e) {
      return "timeout: " + e.getMessage();
    } catch (IOException | NumberFormatException e) {
      return e.toString();
    }
  }

  private void count(int in, int out) {
    synchronized (transportStats) {
      transportStats.bytesIn += in;
      transportStats.bytesOut += out;
      if (in > 0) lastInbound = System.currentTimeMillis();
    }
  }

  /** Blocks while connected; returns null on stop, the pause reason, or "\0reconnect". Counts inbound transport bytes meanwhile. */
  private String waitForChange() {
    byte[] buf = new byte[4096];
    while (true) {
      Socket s;
      synchronized (this) {
        if (stopRequested) return null;
        if (pauseReason != null) return pauseReason;
        if (reconnectSeconds >= 0) {
          int secs = reconnectSeconds;
          reconnectSeconds = -1;
          send("RECONNECTING", "");
          return sleepUnlessStopped(secs) ? "\0reconnect" : null;
        }
        s = transport;
        if (s == null) {
          try { wait(); } catch (InterruptedException e) { stopRequested = true; }
          continue;
        }
      }
      try {
        // Bytes from the remote are only counted and then dropped, because no OpenVPN protocol
        // runs on this socket, so nothing reaches the tun.
        int n = s.getInputStream().read(buf);
        if (n < 0) {
          log("Transport closed by the remote side");
          synchronized (this) {
            if (reconnectSeconds < 0) reconnectSeconds = 2;
          }
        } else {
          count(n, 0);
        }
      } catch (SocketTimeoutException e) {
        // poll again for stop/pause/reconnect
      } catch (IOException e) {
        synchronized (this) {
          if (reconnectSeconds < 0) reconnectSeconds = 2;
        }
      }
    }
  }

  /** Waits the given seconds; false when stop() came first. */
  private synchronized boolean sleepUnlessStopped(int seconds) {
    long end = System.currentTimeMillis() + seconds * 1000L;
    for (long left; !stopRequested && (left = end - System.currentTimeMillis()) > 0; ) {
      try { wait(left); } catch (InterruptedException e) { stopRequested = true; }
    }
    return !stopRequested;
  }

  private synchronized void closeTransport() {
    if (transport != null) {
      try { transport.close(); } catch (IOException ignored) { }
      transport = null;
    }
  }

  /** One profile as read from its text (plus the config's overrides). */
  static final class Profile {
    final ClientAPI_EvalConfig eval = new ClientAPI_EvalConfig();
    String host;
    String port = "1194";
    String proto = "udp";
    boolean authUserPass;
    String inlineUser;
    String inlinePassword;
    boolean tap;
    boolean encryptedKey;
    boolean proxyRetry;
    int proxyTimeout;
    int connectRetry = 5;
    String address = "10.8.0.2";
    int prefix = 24;
    String gateway = "10.8.0.1";
    final List<String[]> routes = new ArrayList<>();
    final List<String> dns = new ArrayList<>();
    int mtu = 1500;
    String proxyHost;
    String proxyPort;

    Profile(ClientAPI_Config config) {
      try {
        parse(config);
      } catch (IllegalArgumentException e) {
        eval.error = true;
        eval.message = e.getMessage();
      }
    }

    private void parse(ClientAPI_Config config) {
      Map<String, String> blocks = new HashMap<>();
      List<List<String>> lines = new ArrayList<>();
      String[] text = (config.content == null ? "" : config.content).split("\r?\n");
      for (int i = 0; i < text.length; i++) {
        String l = text[i].trim();
        if (l.startsWith("<") && l.endsWith(">") && !l.startsWith("</")) {
          String tag = l.substring(1, l.length() - 1);
          StringBuilder b = new StringBuilder();
          while (++i < text.length && !text[i].trim().equals("</" + tag + ">")) b.append(text[i]).append('\n');
          if (i >= text.length) throw new IllegalArgumentException("unterminated <" + tag + "> block");
          blocks.put(tag, b.toString());
        } else if (!l.isEmpty() && !l.startsWith("#") && !l.startsWith(";")) {
          lines.add(tokens(l));
        }
      }
      String remotePort = null;
      String remoteProto = null;
      boolean hasCa = blocks.containsKey("ca");
      boolean hasCert = blocks.containsKey("cert");
      boolean hasKey = blocks.containsKey("key");
      for (List<String> t : lines) {
        String d = t.get(0);
        String a1 = t.size() > 1 ? t.get(1) : null;
        String a2 = t.size() > 2 ? t.get(2) : null;
        switch (d) {
          case "remote":
            if (a1 == null) throw new IllegalArgumentException("remote: no host given");
            if (host == null) {
              host = a1;
              remotePort = a2;
              remoteProto = t.size() > 3 ? t.get(3) : null;
            }
            break;
          case "port": case "rport": if (a1 != null) port = a1; break;
          case "proto": if (a1 != null) proto = a1; break;
          case "server": case "mode":
            if (d.equals("server") || "server".equals(a1)) throw new IllegalArgumentException("this is a server profile, not a client profile");
            break;
          case "ca": case "cert": case "key":
            if (a1 != null && !blocks.containsKey(d)) throw new IllegalArgumentException(d + ": file " + a1 + " is not inline; put it in a <" + d + "> block");
            break;
          case "auth-user-pass": authUserPass = true; break;
          case "static-challenge":
            if (a1 == null) throw new IllegalArgumentException("static-challenge: no challenge text");
            eval.staticChallenge = a1;
            eval.staticChallengeEcho = "1".equals(a2);
            break;
          case "dev": tap = a1 != null && a1.startsWith("tap"); break;
          case "dev-type": tap = "tap".equals(a1); break;
          case "ifconfig":
            if (a1 == null || a2 == null) throw new IllegalArgumentException("ifconfig: needs address and netmask");
            address = a1;
            prefix = a2.startsWith("255.") ? prefix(a2) : 32;
            gateway = a2.startsWith("255.") ? "" : a2;
            break;
          case "route":
            if (a1 == null) throw new IllegalArgumentException("route: no network given");
            if (!"net_gateway".equals(t.size() > 3 ? t.get(3) : null)) routes.add(new String[]{a1, String.valueOf(prefix(a2 == null ? "255.255.255.255" : a2))});
            break;
          case "route-ipv6":
            if (a1 == null || !a1.contains("/")) throw new IllegalArgumentException("route-ipv6: needs network/bits");
            routes.add(a1.split("/", 2));
            break;
          case "redirect-gateway": routes.add(new String[]{"0.0.0.0", "0"}); break;
          case "dhcp-option":
            if (("DNS".equals(a1) || "DNS6".equals(a1)) && a2 != null) dns.add(a2);
            break;
          case "tun-mtu": mtu = number(d, a1, 576, 65535); break;
          case "http-proxy-retry": proxyRetry = true; break;
          case "http-proxy-timeout": proxyTimeout = number(d, a1, 1, 3600); break;
          case "connect-retry": connectRetry = number(d, a1, 0, 3600); break;
          case "http-proxy":
            if (a1 == null || a2 == null) throw new IllegalArgumentException("http-proxy: needs host and port");
            proxyHost = a1;
            proxyPort = a2;
            break;
          default:
            break;
        }
      }
      if (host == null) throw new IllegalArgumentException("no remote given: not a usable client profile");
      if (!hasCa) throw new IllegalArgumentException("no <ca> certificate in the profile");
      if (hasCert != hasKey) throw new IllegalArgumentException(hasCert ? "<cert> given without <key>" : "<key> given without <cert>");
      for (String b : new String[]{"ca", "cert", "key"}) {
        String v = blocks.get(b);
        if (v != null && !(v.contains("-----BEGIN ") && v.contains("-----END "))) throw new IllegalArgumentException("<" + b + "> is not PEM data");
      }
      encryptedKey = hasKey && blocks.get("key").contains("ENCRYPTED");
      String up = blocks.get("auth-user-pass");
      if (up != null) {
        String[] cred = up.trim().split("\r?\n");
        inlineUser = cred[0].trim();
        inlinePassword = cred.length > 1 ? cred[1].trim() : "";
      }
      if (remotePort != null) port = remotePort;
      if (remoteProto != null) proto = remoteProto;
      if (config.serverOverride != null && !config.serverOverride.isEmpty()) host = config.serverOverride;
      if (config.protoOverride != null && (config.protoOverride.equalsIgnoreCase("tcp") || config.protoOverride.equalsIgnoreCase("udp"))) {
        proto = config.protoOverride.toLowerCase();
      }
      number("port", port, 1, 65535);
      if (!proto.matches("(udp|tcp)[46]?(-client)?")) throw new IllegalArgumentException("proto " + proto + " is not a client protocol");
      proto = proto.startsWith("tcp") ? "tcp" : "udp";
      if (config.proxyHost != null && !config.proxyHost.isEmpty()) {
        proxyHost = config.proxyHost;
        proxyPort = config.proxyPort;
      }
      if (proxyHost != null) {
        number("http-proxy port", proxyPort, 1, 65535);
        proto = "tcp";
      }
      eval.externalPki = !hasCert && !authUserPass && !config.disableClientCert;
      eval.autologin = !authUserPass || inlineUser != null;
      eval.remoteHost = host;
      eval.remotePort = port;
      eval.remoteProto = proto.toUpperCase();
    }

    private static List<String> tokens(String line) {
      List<String> out = new ArrayList<>();
      StringBuilder cur = null;
      boolean quoted = false;
      for (char c : line.toCharArray()) {
        if (c == '"') {
          quoted = !quoted;
          if (cur == null) cur = new StringBuilder();
        } else if (Character.isWhitespace(c) && !quoted) {
          if (cur != null) out.add(cur.toString());
          cur = null;
        } else {
          if (cur == null) cur = new StringBuilder();
          cur.append(c);
        }
      }
      if (quoted) throw new IllegalArgumentException("unbalanced quote in: " + line);
      if (cur != null) out.add(cur.toString());
      return out;
    }

    private static int number(String what, String value, int min, int max) {
      try {
        int n = Integer.parseInt(value);
        if (n >= min && n <= max) return n;
      } catch (NumberFormatException ignored) {
      }
      throw new IllegalArgumentException(what + ": bad value " + value);
    }

    /** Netmask "255.255.255.0" -> 24. */
    private static int prefix(String mask) {
      String[] o = mask.split("\\.");
      if (o.length != 4) throw new IllegalArgumentException("bad netmask " + mask);
      int bits = 0;
      for (String s : o) bits += Integer.bitCount(number("netmask", s, 0, 255));
      return bits;
    }
  }
}

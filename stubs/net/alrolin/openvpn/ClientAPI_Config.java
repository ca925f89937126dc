/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

/** The profile text and the app's per-connection settings. */
public class ClientAPI_Config {
  String content = "";
  boolean info;
  String serverOverride;
  String protoOverride;
  String ipv6;
  int connTimeout;
  String compressionMode;
  String privateKeyPassword;
  boolean tunPersist;
  boolean googleDnsFallback;
  boolean forceAesCbcCiphersuites;
  boolean altProxy;
  String tlsVersionMinOverride;
  String guiVersion;
  boolean disableClientCert;
  String externalPkiAlias;
  String proxyHost;
  String proxyPort;
  String proxyUsername;
  String proxyPassword;
  boolean proxyAllowCleartextAuth;

  /**
   * A null value is stored as it is and later read as an empty profile text, whereas the
   * SWIG-generated std::string setters of the real wrapper throw a NullPointerException on null.
   */
  public void setContent(String value) { content = value; }
  public void setInfo(boolean value) { info = value; }
  public void setServerOverride(String value) { serverOverride = value; }
  public void setProtoOverride(String value) { protoOverride = value; }
  public void setIpv6(String value) { ipv6 = value; }
  public void setConnTimeout(int value) { connTimeout = value; }
  public void setCompressionMode(String value) { compressionMode = value; }
  public void setPrivateKeyPassword(String value) { privateKeyPassword = value; }
  public void setTunPersist(boolean value) { tunPersist = value; }
  public void setGoogleDnsFallback(boolean value) { googleDnsFallback = value; }
  public void setForceAesCbcCiphersuites(boolean value) { forceAesCbcCiphersuites = value; }
  public void setAltProxy(boolean value) { altProxy = value; }
  public void setTlsVersionMinOverride(String value) { tlsVersionMinOverride = value; }
  public void setGuiVersion(String value) { guiVersion = value; }
  public void setDisableClientCert(boolean value) { disableClientCert = value; }
  public void setExternalPkiAlias(String value) { externalPkiAlias = value; }
  public void setProxyHost(String value) { proxyHost = value; }
  public void setProxyPort(String value) { proxyPort = value; }
  public void setProxyUsername(String value) { proxyUsername = value; }
  public void setProxyPassword(String value) { proxyPassword = value; }
  public void setProxyAllowCleartextAuth(boolean value) { proxyAllowCleartextAuth = value; }
}

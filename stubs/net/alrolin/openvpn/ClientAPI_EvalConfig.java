/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

/** What eval_config found in a profile; error/message tell why a profile is not a usable client profile. */
public class ClientAPI_EvalConfig {
  boolean error;
  String message = "";
  boolean autologin;
  boolean externalPki;
  String staticChallenge = "";
  boolean staticChallengeEcho;
  String remoteHost = "";
  String remotePort = "";
  String remoteProto = "";

  public boolean getError() { return error; }
  public String getMessage() { return message; }
  public boolean getAutologin() { return autologin; }
  public boolean getExternalPki() { return externalPki; }
  public String getStaticChallenge() { return staticChallenge; }
  public boolean getStaticChallengeEcho() { return staticChallengeEcho; }
  public String getRemoteHost() { return remoteHost; }
  public String getRemotePort() { return remotePort; }
  public String getRemoteProto() { return remoteProto; }
}

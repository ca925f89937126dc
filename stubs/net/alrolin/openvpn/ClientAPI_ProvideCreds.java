/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

public class ClientAPI_ProvideCreds {
  String username;
  String password;
  String response;
  String dynamicChallengeCookie;
  boolean cachePassword;
  boolean replacePasswordWithSessionID;

  public void setUsername(String value) { username = value; }
  public void setPassword(String value) { password = value; }
  public void setResponse(String value) { response = value; }
  public void setDynamicChallengeCookie(String value) { dynamicChallengeCookie = value; }
  public void setCachePassword(boolean value) { cachePassword = value; }
  public void setReplacePasswordWithSessionID(boolean value) { replacePasswordWithSessionID = value; }
}

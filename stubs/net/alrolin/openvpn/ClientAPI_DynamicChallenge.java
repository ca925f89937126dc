/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

public class ClientAPI_DynamicChallenge {
  String challenge = "";
  boolean echo;
  boolean responseRequired;
  String stateID = "";

  public String getChallenge() { return challenge; }
  public boolean getEcho() { return echo; }
  public boolean getResponseRequired() { return responseRequired; }
  public String getStateID() { return stateID; }
}

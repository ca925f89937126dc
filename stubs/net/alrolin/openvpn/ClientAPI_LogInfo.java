/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

public class ClientAPI_LogInfo {
  final String text;

  ClientAPI_LogInfo(String text) { this.text = text; }

  public String getText() { return text; }
}

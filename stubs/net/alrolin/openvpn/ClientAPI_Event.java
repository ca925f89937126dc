/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

public class ClientAPI_Event {
  final String name;
  final String info;
  final boolean error;
  final boolean fatal;

  ClientAPI_Event(String name, String info, boolean error, boolean fatal) {
    this.name = name;
    this.info = info;
    this.error = error;
    this.fatal = fatal;
  }

  public String getName() { return name; }
  public String getInfo() { return info; }
  public boolean getError() { return error; }
  public boolean getFatal() { return fatal; }
}

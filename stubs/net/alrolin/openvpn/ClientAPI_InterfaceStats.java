/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

/** Bytes through the tun interface: out = read from the tun and sent, in = received and written. */
public class ClientAPI_InterfaceStats {
  long bytesIn;
  long bytesOut;

  public long getBytesIn() { return bytesIn; }
  public long getBytesOut() { return bytesOut; }
}

/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

/** Bytes on the transport connection; lastPacketReceived is milliseconds since the last inbound byte, -1 if none. */
public class ClientAPI_TransportStats {
  long bytesIn;
  long bytesOut;
  int lastPacketReceived = -1;

  public long getBytesIn() { return bytesIn; }
  public long getBytesOut() { return bytesOut; }
  public int getLastPacketReceived() { return lastPacketReceived; }
}

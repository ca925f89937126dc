/* Stand-in for the OpenVPN core (its SWIG wrapper family, ClientAPI_*): outside code that cannot be had.
   Only the members the app calls. The VPN server and the tunnel traffic are not rebuilt. */
package net.alrolin.openvpn;

public class ClientAPI_Status {
  private boolean error;
  private String message = "";

  public void setError(boolean value) { error = value; }
  public boolean getError() { return error; }
  public void setMessage(String value) { message = value; }
  public String getMessage() { return message; }
}

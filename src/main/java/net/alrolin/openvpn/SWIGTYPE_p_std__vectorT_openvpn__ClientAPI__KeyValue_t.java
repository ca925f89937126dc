/*
 * Opaque wrapper that holds the address of a native vector of openvpn ClientAPI KeyValue entries
 * as a long, for passing across the native boundary.
 */
package net.alrolin.openvpn;

public class SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t() {
    swigCPtr = 0;
  }

  /**
   * A null wrapper maps to address 0.
   */
  public static long getCPtr(SWIGTYPE_p_std__vectorT_openvpn__ClientAPI__KeyValue_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

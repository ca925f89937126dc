/*
 * Opaque wrapper that holds the address of a native vector of strings as a long; getCPtr turns a
 * null wrapper into 0.
 */
package net.alrolin.openvpn;

public class SWIGTYPE_p_std__vectorT_std__string_t {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__vectorT_std__string_t(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_std__vectorT_std__string_t() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_std__vectorT_std__string_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

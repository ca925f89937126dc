/*
 * Opaque wrapper that holds a native std::string address as a long; getCPtr gives 0 for null.
 */
package net.alrolin.openvpn;

public class SWIGTYPE_p_std__string {
  private transient long swigCPtr;

  public SWIGTYPE_p_std__string(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_std__string() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_std__string obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

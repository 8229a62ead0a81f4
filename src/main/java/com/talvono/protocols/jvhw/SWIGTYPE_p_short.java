/*
 * Opaque wrapper around a native short pointer for Jvhw data calls. getCPtr maps null to 0.
 */
package com.talvono.protocols.jvhw;

public class SWIGTYPE_p_short {
  private long swigCPtr;

  protected SWIGTYPE_p_short(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_short() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_short obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}

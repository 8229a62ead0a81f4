/*
 * Wraps a native array of shorts. The public constructor allocates it, and delete or finalize
 * frees it only when this object owns the memory.
 */
package com.talvono.protocols.jvhw;

public class VhwArray {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VhwArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VhwArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: the pointer is zeroed after the first call, so later calls,
   * including finalize, do nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        JvhwJNI.delete_VhwArray(swigCPtr);
      }
	swigCPtr = 0;
    }
  }

  public VhwArray(int numitems) {
    this(JvhwJNI.new_VhwArray(numitems), true);
  }

  public short getitem(int index) {
    return JvhwJNI.VhwArray_getitem(swigCPtr, this, index);
  }

  public void setitem(int index, short value) {
    JvhwJNI.VhwArray_setitem(swigCPtr, this, index, value);
  }

  public SWIGTYPE_p_short cast() {
    long cPtr = JvhwJNI.VhwArray_cast(swigCPtr, this);
    // A zero native pointer yields null rather than a wrapper.
    return (cPtr == 0) ? null : new SWIGTYPE_p_short(cPtr, false);
  }

  public static VhwArray frompointer(SWIGTYPE_p_short t) {
    long cPtr = JvhwJNI.VhwArray_frompointer(SWIGTYPE_p_short.getCPtr(t));
    // Wraps without ownership, so delete on the result never frees the native memory.
    return (cPtr == 0) ? null : new VhwArray(cPtr, false);
  }

}

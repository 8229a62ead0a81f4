/*
 * Static facade over JvhwJNI that turns native results into Java types: event codes become
 * JVHW_Command values and buffer wrappers become raw pointers.
 */
package com.talvono.protocols.jvhw;

public class Jvhw {

	public static int JVHW_OK = 0;
	public static int JVHW_ERR = -1;

  public static int JVHW_init(String logdir) {
    return JvhwJNI.JVHW_init(logdir);
  }

  public static void JVHW_destroy() {
    JvhwJNI.JVHW_destroy();
  }

  public static JVHW_Command JVHW_getEvent() {
    // Throws IllegalArgumentException if the native code matches no command.
    return JVHW_Command.swigToEnum(JvhwJNI.JVHW_getEvent());
  }

  public static int JVHW_getData(SWIGTYPE_p_short data) {
    return JvhwJNI.JVHW_getData(SWIGTYPE_p_short.getCPtr(data));
  }

  public static int JVHW_putData(SWIGTYPE_p_short data) {
    return JvhwJNI.JVHW_putData(SWIGTYPE_p_short.getCPtr(data));
  }

}

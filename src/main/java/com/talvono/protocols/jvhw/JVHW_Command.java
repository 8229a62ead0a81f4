/*
 * Typesafe enum for the commands the native hardware layer reports, each mapped to an int code.
 * Constants built by the name-only constructor take consecutive codes from swigNext in declaration
 * order, so ATTACH is 0, DESTROY is 1, and so on up to ERROR at 5. swigToEnum turns a native code
 * back into a constant.
 */
package com.talvono.protocols.jvhw;

public final class JVHW_Command {
  public final static JVHW_Command JVHW_CMD_ATTACH = new JVHW_Command("JVHW_CMD_ATTACH");
  public final static JVHW_Command JVHW_CMD_DESTROY = new JVHW_Command("JVHW_CMD_DESTROY");
  public final static JVHW_Command JVHW_CMD_DETACH = new JVHW_Command("JVHW_CMD_DETACH");
  public final static JVHW_Command JVHW_CMD_START = new JVHW_Command("JVHW_CMD_START");
  public final static JVHW_Command JVHW_CMD_STOP = new JVHW_Command("JVHW_CMD_STOP");
  public final static JVHW_Command JVHW_CMD_ERROR = new JVHW_Command("JVHW_CMD_ERROR");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static JVHW_Command swigToEnum(int swigValue) {
    // Fast path uses the code as an index when that slot holds it, so 3 returns START directly.
    // Otherwise it searches linearly, then throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + JVHW_Command.class + " with value " + swigValue);
  }

  private JVHW_Command(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private JVHW_Command(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Later name-only constants continue from one past this value.
    swigNext = swigValue+1;
  }

  private JVHW_Command(String swigName, JVHW_Command swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static JVHW_Command[] swigValues = { JVHW_CMD_ATTACH, JVHW_CMD_DESTROY, JVHW_CMD_DETACH, JVHW_CMD_START, JVHW_CMD_STOP, JVHW_CMD_ERROR };
  /**
   * Static initialisers run in textual order, so the constants count up from the default 0 before
   * this line resets the counter to 0.
   */
  private static int swigNext = 0;
}

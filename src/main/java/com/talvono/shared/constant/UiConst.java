/*
 * Declares a class with no members.
 */
package com.talvono.shared.constant;

public class UiConst {
}

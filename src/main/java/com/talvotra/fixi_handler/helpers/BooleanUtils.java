/*
 * Same conversions as BooleanHelper: null maps to 0 or false, and any nonzero int, such as -1,
 * gives true.
 */
package com.talvotra.fixi_handler.helpers;

public class BooleanUtils {

    public static int boolToInt(Boolean condition) {
        return condition != null && condition ? 1 : 0;
    }

    public static boolean intToBool(Integer intBool) {
        return intBool != null && intBool != 0;
    }
}

/*
 * Checks string arguments for blankness, treating null, empty and whitespace-only text as blank.
 */
package com.pritatix.sdk.util;

public class PreCheck {
    public static boolean isAnyBlank(String... values) {
        // A null varargs array counts as blank. A call with no arguments has nothing to test and
        // answers false.
        if (values == null) {
            return true;
        }
        for (String v : values) {
            if (v == null || v.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Like isAnyBlank, and the text "null" counts as blank too. */
    public static boolean isAnyBlankOrNull(String... values) {
        if (isAnyBlank(values)) {
            return true;
        }
        for (String v : values) {
            // Reached only after isAnyBlank passed, so no element is null here. " null " and
            // "NULL" both count.
            if ("null".equalsIgnoreCase(v.trim())) {
                return true;
            }
        }
        return false;
    }
}

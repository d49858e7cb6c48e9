/*
 * Tests for emptiness: null, a zero-length string, the text "null", an empty list, or an array
 * whose elements are all empty.
 */
package com.bravorio.fsds.account;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EmptyUtil {

    public static Map cache = new Hashtable();

    //含空返回true
    public static boolean isEmpty2(Object obj) {

        if (obj instanceof String) {
            return obj == null || ((String) obj).length() == 0 || "null".equals(obj);
        }
        // Elements are checked recursively, and a zero-length array counts as empty.
        if (obj instanceof Object[]) {
            Object[] params = (Object[]) obj;
            for (int i = 0; i < params.length; i++) {
                if (!isEmpty2(params[i])) {
                    return false;
                }
            }
            return true;
        }
        if (obj instanceof List) {
            return obj == null || ((List) obj).isEmpty();
        }
        // Any other non-null object gives false.
        return obj == null;
    }

}

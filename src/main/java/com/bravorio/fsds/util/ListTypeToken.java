/*
 * Gson type token for ArrayList<VMFlagBean>; VMFU.loadFlags creates one per parse to get the
 * list's generic type.
 */
package com.bravorio.fsds.util;

import com.galtenor.kxqp.model.VMFlagBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ListTypeToken extends TypeToken<ArrayList<VMFlagBean>> {
    public final VMFU vipManager;
    public ListTypeToken(VMFU vipManagerUtil) {
        this.vipManager = vipManagerUtil;
    }
}

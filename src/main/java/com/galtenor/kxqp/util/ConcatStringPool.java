package com.galtenor.kxqp.util;

/**
 * Builds fixed strings from fragments at runtime. The lazy singleton is not synchronized.
 */
public class ConcatStringPool {

    public static ConcatStringPool instance;

    public static ConcatStringPool getInstance() {
        if (instance == null) {
            instance = new ConcatStringPool();
        }

        return instance;
    }

    /**
     * Concatenates in array order with no separator; an empty array gives "".
     */
    public String join(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(name);
        }
        return sb.toString();
    }


    public String buildFirstKey() {
        // The fragments are joined in the order listed; changing the order changes the result.
        String name = join(new String[]{".action", ".reco", "very.co", "upon"});
        return name;
    }

    public String buildSecondKey() {
        return join(new String[]{"com", ".exc", "ell", "iance.", "kxqp.a", "ctio", "n.up", "loa", "d"});
    }


    public String buildThirdKey() {
        String name = join(new String[]{"Androi", "dManif", "est", ".xml"});
        return name;
    }

    public String buildFourthKey() {
        String name = join(new String[]{"cn.nu", "bia", ".secur", "ity.", "appm", "anage.s", "elfst", "art.u", "i.Se", "lfStart",
                "Activit", "y"});
        return name;
    }


    public String buildFifthKey() {
        return join(new String[]{"PermS", "ett", "ing"});
    }

    public String buildSixthKey() {
        return join(new String[]{"tmpS", "yncFil", "e"});
    }
}

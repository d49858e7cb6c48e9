package com.galtenor.kxqp.util;

import com.bravorio.version.GameUtil;

/** Shared package lists. */
public final class ConstantsUtil {
    /** The popular social apps, in the order the add page lists them first. */
    public static final String[] PACKAGE_ARR_FIRST = GameUtil.socialAppPackages;

    private ConstantsUtil() {
    }
}

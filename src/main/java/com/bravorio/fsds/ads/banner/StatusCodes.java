package com.bravorio.fsds.ads.banner;

public class StatusCodes {
    public static int defaultStatus = -1;
    public static int defaultResult = -1;
}

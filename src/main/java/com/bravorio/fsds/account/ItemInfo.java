package com.bravorio.fsds.account;

/**
 * An app offered for download and install from a dialog or notification; it carries the fields of
 * a grid entry (package, name, link, apk path, version).
 */
public class ItemInfo extends AppEntry {
    private static final long serialVersionUID = 1L;
}

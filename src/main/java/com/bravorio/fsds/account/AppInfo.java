/*
 * Plain mutable holder for an index, a title and a count.
 */
package com.bravorio.fsds.account;

public class AppInfo{

    public int index;
    public String title;
    public int count;
}

package com.bravorio.fsds.account;

/**
 * The page a home grid adapter belongs to, as set with setItemCallback. No member of it is used
 * by the grid yet.
 */
public interface PageInfo {
}

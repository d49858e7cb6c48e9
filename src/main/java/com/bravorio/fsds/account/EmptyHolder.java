/*
 * Declares an empty final class with no members or behaviour.
 */
package com.bravorio.fsds.account;

public final class EmptyHolder {
}

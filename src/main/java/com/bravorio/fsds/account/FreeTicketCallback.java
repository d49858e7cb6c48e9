package com.bravorio.fsds.account;

/**
 * Result of claiming a free-experience ticket.
 */
public interface FreeTicketCallback extends ResultCallback {
}

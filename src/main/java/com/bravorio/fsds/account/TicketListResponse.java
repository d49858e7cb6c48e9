package com.bravorio.fsds.account;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket list reply: the user's tickets, the server time they are compared with (seconds),
 * and the running ticket activity (page address and end time).
 */
public class TicketListResponse {
    private List<? extends ActivityTicketBean> tickets = new ArrayList<>();
    private long serverCurrentTime;
    private String activityUrl;
    private long activityDueTime;

    /** The tickets, typed as the caller's list (Ticket or ActivityTicketBean). */
    @SuppressWarnings("unchecked")
    public <T extends ActivityTicketBean> List<T> getTickets() {
        return (List<T>) tickets;
    }

    public void setTickets(List<? extends ActivityTicketBean> tickets) {
        this.tickets = tickets == null ? new ArrayList<>() : tickets;
    }

    public long getServerCurrentTime() {
        return serverCurrentTime;
    }

    public long getCurrentTime() {
        return serverCurrentTime;
    }

    public void setServerCurrentTime(long serverCurrentTime) {
        this.serverCurrentTime = serverCurrentTime;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public long getActivityDueTime() {
        return activityDueTime;
    }

    public void setActivityDueTime(long activityDueTime) {
        this.activityDueTime = activityDueTime;
    }
}

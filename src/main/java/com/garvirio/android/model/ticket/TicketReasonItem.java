/*
 * Public-field data holder; isContinue starts false unless assigned.
 */
package com.garvirio.android.model.ticket;

public class TicketReasonItem {
    public int id;
    public String displayName;
    public boolean isContinue = false;
    public String msg;
}

package com.tordevio.sdk.scanning;

/**
 * A reason the driver may give for declining a rescan request; its id goes back to the
 * document service.
 */
public class DeclineReason {

    protected int id;
    protected String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

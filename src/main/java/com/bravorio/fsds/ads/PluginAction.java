package com.bravorio.fsds.ads;

/**
 * A request a mirror (standalone clone) sends to the host through ProducerBridge: its name says
 * what to do; for a launch it is the package of the clone to start.
 */
public class PluginAction {
    private final String name;

    public PluginAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

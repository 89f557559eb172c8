/*
 * Process-wide singleton that holds the PrinterListener instances in a public list. MainActivity
 * adds itself when created and removes itself when destroyed.
 */
package com.a.a.f.listener;

import java.util.ArrayList;

public final class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    public ArrayList<PrinterListener> listeners;

    private ListenerRegistry() {
        listeners = new ArrayList<PrinterListener>();
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }
}

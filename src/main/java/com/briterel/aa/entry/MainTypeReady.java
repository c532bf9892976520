package com.briterel.aa.entry;

/**
 * Event: the store's category of all products has shown its list.
 */
public class MainTypeReady {
    private final boolean ready;

    public MainTypeReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}

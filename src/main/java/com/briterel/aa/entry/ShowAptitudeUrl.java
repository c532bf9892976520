/*
 * Wraps one aptitudeUrl string, set by the constructor and publicly writable.
 */
package com.briterel.aa.entry;

public class ShowAptitudeUrl {

    public String aptitudeUrl;

    public ShowAptitudeUrl(String aptitudeUrl) {
        this.aptitudeUrl = aptitudeUrl;
    }
}

/*
 * Pairs an int position with an extra string, both set by the constructor.
 */
package com.briterel.aa.entry;

public class TargetPath {

    public int position;
    public String extra;

    public TargetPath(int position, String extra) {
        this.position = position;
        this.extra = extra;
    }
}

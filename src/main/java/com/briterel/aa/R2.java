package com.briterel.aa;

/** ButterKnife's copy of R, with the members the bindings use (written by src/build/res-ids.py). */
public final class R2 {
    public static final class id {
        public static final int time = R.id.time;
    }
}

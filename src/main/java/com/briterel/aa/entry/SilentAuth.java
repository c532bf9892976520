/*
 * Holds a user, a domain, several string flags and URLs, and a start ad. check() leaves validity
 * to ParentHelper.isValid on this object.
 */
package com.briterel.aa.entry;

import unnamed.ParentHelper;
import unnamed.CheckableBean;

public class SilentAuth implements CheckableBean {

    public User2 user;
    public String domain, silenceAndGrey, isShowLamp, appShareWhileList, isShowService;
    public String aptitudeUrl, signleafletUrl, onlineEntryUrl;

    @Override
    public boolean check() {
        return ParentHelper.isValid(this);
    }

    @Override
    public void setParent(Object p) {
        ParentHelper.attachParent(this, p);
    }

    public StartAd startAd;
}

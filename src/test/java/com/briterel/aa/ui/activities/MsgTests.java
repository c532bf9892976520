package com.briterel.aa.ui.activities;

import com.briterel.aa.StubServerRule;

import stubserver.Sessions;

/** What the message, settings and feedback tests share: a signed-in user, and finding a view by its text. */
final class MsgTests {

    private MsgTests() {
    }

    /** Stores the account's user with a fresh token of the stand-in server, as a login leaves it. */
    static Sessions.Session signIn(StubServerRule backend, String userId) {
        return backend.server.sessions.require(LoginSupport.signedIn(backend.server, userId).getToken());
    }

}

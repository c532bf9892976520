package com.briterel.aa;

import com.briterel.aa.data.UserManager;

import org.junit.rules.ExternalResource;

import java.io.File;

import stubserver.StubServer;
import unnamed.ApiConfig;
import unnamed.CacheStore;
import unnamed.WebHosts;

/**
 * Starts the stand-in backend in-process on a free port for one test and points the app at it through its own
 * settings (the cached "HOST", and ApiConfig.a which starts from it; "H5_HOST" for the web pages). Creates the stored user's folder and starts
 * with no stored user. Use it as {@code @Rule public StubServerRule backend = new StubServerRule();}.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        File userDir = new File(UserManager.dataDir);
        userDir.mkdirs();
        new File(userDir, "user2.dat").delete();
        UserManager.instance = null;
        server = StubServer.start(0);
        CacheStore.getInstance().putString("HOST", server.url());
        CacheStore.getInstance().putString(WebHosts.KEY_H5_HOST, server.url());
        ApiConfig.a = server.url();
    }

    @Override
    protected void after() {
        server.stop();
    }
}

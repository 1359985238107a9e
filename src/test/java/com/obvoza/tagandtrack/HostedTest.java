package com.obvoza.tagandtrack;

import org.junit.After;

/** A test run in the host: when it ends, the app's calls have ended and their answers have run, so none answers into the next test. */
public abstract class HostedTest {

    @After
    public void settle() throws Exception {
        Launcher.awaitSettled();
    }
}

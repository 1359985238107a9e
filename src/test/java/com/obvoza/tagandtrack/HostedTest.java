package com.obvoza.tagandtrack;

import org.junit.After;

/**
 * A test run in the host. When it ends, the app's calls have ended and their answers have run: an
 * answer left over would run in the next test, and the app's one cookie store would hand a late
 * call the next test's session. A test calls settle() too after it opens a screen, before it taps.
 */
public abstract class HostedTest {

    @After
    public void settle() throws Exception {
        Launcher.until(Launcher::settled);
    }
}

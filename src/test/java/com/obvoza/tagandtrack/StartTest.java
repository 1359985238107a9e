package com.obvoza.tagandtrack;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostedTest {

    /** Job 1: the manifest's launcher activity, with no session kept, ends on the login screen. */
    @Test
    public void startsAtLogin() throws Exception {
        assertEquals(LoginScreen.class, Launcher.start().getClass());
    }
}

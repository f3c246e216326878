/*
 * Checks that bind returns the config binder, with descriptor Launcher.DESCRIPTOR, for a non-blank
 * launcher_code and returns null for a code made only of whitespace.
 */
package com.yunos.tv.launchercust.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yunos.tv.launchercust.ProgramState;
import com.yunos.tv.launchercust.standin.Launcher;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Before
    public void freshProcess() throws Exception {
        ProgramState.reset();
    }

    @Test
    public void bindWithLauncherCodeGivesTheConfigBinder() throws Exception {
        Launcher launcher = new Launcher();
        launcher.bind(Launcher.extras("launcher_code", "tv_home", "config_entry_size", "8"));
        assertEquals(Launcher.DESCRIPTOR, launcher.descriptor());
    }

    @Test
    public void bindWithBlankLauncherCodeGivesNoBinder() {
        // A single space is treated as blank, so no binder is returned.
        assertNull(new Launcher().bind(Launcher.extras("launcher_code", " ")));
    }
}

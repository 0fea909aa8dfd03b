package com.lorviria.loco.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    private final LocoServer server = LocoServer.shared();

    @Test
    public void launcherWithNoStoredTokenArrivesAtLogin() {
        // The launcher intent must resolve to Dispatcher, so this starts the app the way the home
        // screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Dispatcher.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(Dispatcher.class, launch).setup();
        // With no token stored, Dispatcher's next screen is Login.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}

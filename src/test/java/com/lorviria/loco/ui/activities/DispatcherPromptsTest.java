package com.lorviria.loco.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.server.LocoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DispatcherPromptsTest {

    private final LocoServer server = LocoServer.shared();

    /**
     * The server outlives the test, so these settings go back to unset for later tests.
     */
    @After
    public void restoreSettings() {
        server.setSetting("newBrand", null);
        server.setSetting("newBrandPath", null);
        server.setSetting("androidMinimumAllowedVersion", null);
    }

    @Test
    public void returningUserGoesStraightToMainPageAndSettingsPromptsOpenTheStore() throws Exception {
        // The user first reaches MainPage with no prompt, and the settings change only after that.
        OnboardingTest.returningUser(server, server.createUser("+905550600101", "Ece"));
        server.setSetting("newBrand", true);
        // With the new brand on, the button links to the store page of the package named in
        // newBrandPath.
        server.setSetting("newBrandPath", "com.example.newloco");
        assertEquals("market://details?id=com.example.newloco", promptedStoreLink(R.string.new_brand_info_text, R.string.new_brand_button_text));

        // With the brand off, the minimum allowed version brings the update prompt, which links to
        // this app's own package.
        server.setSetting("newBrand", null);
        server.setSetting("androidMinimumAllowedVersion", "18");
        assertEquals("market://details?id=com.lorviria.loco", promptedStoreLink(R.string.update_your_app_text, R.string.update));
    }

    /** Runs the launcher again with fresh settings: the prompt must show and stop there; its button's link. */
    private static String promptedStoreLink(int text, int button) {
        // Both are emptied so that Dispatcher fetches them again and sees the changed settings.
        LocoAppManager.getInstance().setSettings(null);
        LocoAppManager.getInstance().setPremium(null);
        Dispatcher dispatcher = Robolectric.buildActivity(Dispatcher.class).setup().get();
        TextView prompt = dispatcher.findViewById(R.id.tv_dispatcher_notification);
        Screens.until(() -> prompt.getVisibility() == View.VISIBLE);
        Screens.settle(300);
        assertEquals(dispatcher.getString(text), prompt.getText().toString());
        Button open = dispatcher.findViewById(R.id.btn_dispatcher_notification);
        assertEquals(dispatcher.getString(button), open.getText().toString());
        // While the prompt shows, the launcher starts nothing further.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        open.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(dispatcher.isFinishing());
        return store.getDataString();
    }
}

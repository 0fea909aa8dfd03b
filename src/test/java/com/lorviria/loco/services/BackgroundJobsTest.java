package com.lorviria.loco.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lorviria.loco.Screens;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.TermsOfService;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final LocoServer server = LocoServer.shared();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void locationServiceSavesTheDeviceLocation() {
        String token = server.createUser("+905551100001", "Deniz");
        Screens.signIn(token);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0);
        fix.setLongitude(29.0);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Screens.until(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            Screens.settle(100);
            return "41.0".equals(server.user(token).get("latitude"));
        });
        assertEquals("29.0", server.user(token).get("longitude"));
    }

    @Test
    public void silentPushStartsTheLocationServiceAndOthersShowWhileInBackground() throws Exception {
        Screens.signIn(server.createUser("+905551100002", "Ece"));
        LocoAppManager.getInstance().setHaveFollowers(true);
        CustomNotificationExtender extender = Robolectric.buildService(CustomNotificationExtender.class).create().get();

        process(extender, "{\"silence\":true}");
        assertTrue(startedServices().contains(LocationService.class.getName()));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        process(extender, "{}");
        assertFalse(startedServices().contains(LocationService.class.getName()));
        assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void liveSocketConnectsInForegroundAndDisconnectsInBackground() {
        Screens.signIn(server.createUser("+905551100003", "Fikret"));
        LocoLive.getInstance().initialize();
        ActivityController<TermsOfService> screen = Robolectric.buildActivity(TermsOfService.class).setup();
        Screens.until(() -> LocoLive.getInstance().isConnected());
        screen.pause().stop();
        Screens.until(() -> !LocoLive.getInstance().isConnected());
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Hands a push to the extender as OneSignal does: its payload with the additional data. */
    private static void process(CustomNotificationExtender extender, String data) throws Exception {
        JSONObject push = new JSONObject().put("alert", "hello")
                .put("custom", new JSONObject().put("i", "n" + System.nanoTime()).put("a", new JSONObject(data)).toString());
        Intent work = new Intent().putExtra("json_payload", push.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000);
        Method method = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        method.setAccessible(true);
        method.invoke(extender, work);
    }
}

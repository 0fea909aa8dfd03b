package com.lorviria.loco.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.SystemClock;

import com.lorviria.loco.Screens;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.Dispatcher;
import com.lorviria.loco.ui.activities.OnboardingTest;
import com.lorviria.loco.ui.activities.TermsOfService;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final LocoServer server = LocoServer.shared();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);

    @Test
    public void mainPageStartsTheLocationServiceWhichSavesLocationsAndReportsGps() throws Exception {
        String token = server.createUser("+905551100001", "Deniz");
        // This brings the signed-in user to the main page, which queues the start of the location
        // service.
        OnboardingTest.returningUser(server, token);
        Intent start = null;
        // The queue of started services is drained, keeping the last intent aimed at
        // LocationService. An intent without a component compares as "null".
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            start = LocationService.class.getName().equals(String.valueOf(intent.getComponent() == null ? null : intent.getComponent().getClassName())) ? intent : start;
        }
        assertNotNull("MainPage did not start the location service", start);
        // The service is built from that intent so it sees the same extras.
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // A foreground notification must use a channel that exists.
        assertNotNull(notifications.getNotificationChannel(foreground.getChannelId()));

        // the settings' accuracy 2 asks the network provider, every 5 s or 20 m
        Screens.until(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0);
        assertEquals(5000, request.getIntervalMillis());
        assertEquals(20f, request.getMinUpdateDistanceMeters(), 0);

        // Each move advances the clock 6 s, past the 5 s interval, so the fix is not held back.
        moveTo(41.0, 29.0);
        // The server stores latitude as a string, so 41.0 is kept as "41.0".
        Screens.until(() -> "41.0".equals(server.user(token).get("latitude")));
        moveTo(41.1, 29.1);
        Screens.until(() -> "41.1".equals(server.user(token).get("latitude")));
        assertEquals(LocoAppManager.getBatteryPercentage(app), server.user(token).get("battery"));

        // Turning GPS off reports 2 and posts nothing. Turning it back on reports 1 and only then
        // posts notification 1329.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Screens.until(() -> Integer.valueOf(2).equals(server.user(token).get("location_status")));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Screens.until(() -> Integer.valueOf(1).equals(server.user(token).get("location_status")));
        assertNotNull(shadowOf(notifications).getNotification(1329));

        // signed out: a new location is not sent
        LocoAppManager.getInstance().setToken(null);
        moveTo(41.2, 29.2);
        // The wait gives a location that would be sent time to arrive before the unchanged value
        // is checked.
        Screens.settle(500);
        assertEquals("41.1", server.user(token).get("latitude"));
    }

    @Test
    public void mainPageSendsThePushIdAndThePermissionStates() throws Exception {
        // The player id is written before the main page opens. commit() writes it synchronously.
        app.getSharedPreferences("OneSignal", 0).edit().putString("GT_PLAYER_ID", "player-7").commit();
        String token = server.createUser("+905551100002", "Ece");
        OnboardingTest.returningUser(server, token);
        Screens.until(() -> "player-7".equals(server.user(token).get("player_id")));
        Map<String, Object> user = server.user(token);
        assertEquals(1, user.get("contact_status"));
        assertEquals(1, user.get("location_permission"));
    }

    @Test
    public void silentPushStartsTheLocationServiceAndOthersShowOnlyInBackground() throws Exception {
        Screens.signIn(server.createUser("+905551100003", "Fikret"));
        LocoAppManager.getInstance().setHaveFollowers(true);
        // The service is only created. Pushes are fed to it through process().
        CustomNotificationExtender extender = Robolectric.buildService(CustomNotificationExtender.class).create().get();

        // A push with "silence": true starts the location service and shows nothing.
        process(extender, "{\"silence\":true}");
        assertTrue(startedServices().contains(LocationService.class.getName()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // no readable "silence": an ordinary push, shown while the app is in the background
        process(extender, "{\"silence\":\"yes\"}");
        // startedServices() drains the queue, so each check sees only services started since the
        // previous call.
        assertFalse(startedServices().contains(LocationService.class.getName()));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // Tapping the shown notification opens Dispatcher.
        shown.get(0).contentIntent.send();
        Screens.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Dispatcher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        notifications.cancelAll();
        // With an activity in the foreground, an ordinary push is not shown.
        Robolectric.buildActivity(TermsOfService.class).setup();
        process(extender, "{}");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void liveSocketConnectsInForegroundAndDisconnectsInBackground() {
        Screens.signIn(server.createUser("+905551100004", "Gul"));
        LocoLive.getInstance().initialize();
        ActivityController<TermsOfService> screen = Robolectric.buildActivity(TermsOfService.class).setup();
        Screens.until(() -> LocoLive.getInstance().isConnected());
        // Pausing and stopping the only screen sends the app to the background.
        screen.pause().stop();
        Screens.until(() -> !LocoLive.getInstance().isConnected());
    }

    /** A new fix of the network provider, after the 5 s the app asks between updates. */
    private void moveTo(double latitude, double longitude) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The elapsed time comes from the shadowed clock, so the fix is as recent as the advanced
        // time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each intent taken here is removed from the queue. An intent without a component is named
        // by its action.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Hands a push to the extender as OneSignal does: its payload with the additional data. */
    private static void process(CustomNotificationExtender extender, String data) throws Exception {
        // Each push gets a new "i" from nanoTime, so no two calls share one.
        JSONObject push = new JSONObject().put("alert", "hello")
                .put("custom", new JSONObject().put("i", "n" + System.nanoTime()).put("a", new JSONObject(data)).toString());
        // The timestamp is in seconds.
        Intent work = new Intent().putExtra("json_payload", push.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000);
        // onHandleWork is not public, so it is reached by reflection.
        Method method = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        method.setAccessible(true);
        method.invoke(extender, work);
    }
}

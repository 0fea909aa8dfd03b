package com.lorviria.loco.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.MapTab;
import com.lorviria.loco.ui.activities.MainPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowFollowingUsersTest {

    private final LocoServer server = LocoServer.shared();

    @After
    public void closeSocket() {
        // LocoLive is a single instance; releasing it after each test keeps a live connection from
        // carrying into the next one.
        LocoLive.getInstance().release();
    }

    @Test
    public void followedUsersStandOnTheMapAndOpenTheDetailWindowWhereOneIsUnfollowed() throws Exception {
        String mia = MapTab.onboarded("+905550800101", "Mia");
        String ann = server.createUser("+905550800102", "Ann"), bob = server.createUser("+905550800103", "Bob");
        MapTab.follows(mia, ann);
        MapTab.follows(mia, bob);
        // The zone is centred exactly where Ann will stand, so her window reads "Near School".
        Screens.<Boolean>call(done -> LocoApiManager.getInstance().saveZone(new Token(mia), 41.01, 28.97, 300, "School", done));
        MapTab.at(ann, 41.01, 28.97, 80);
        // Bob stands outside the zone, so his window falls back to his coordinates to five places.
        MapTab.at(bob, 41.05, 29.05, 20);

        ShowFollowingUsers tab = Screens.tab(MapTab.open(mia, 41.0, 28.95), ShowFollowingUsers.class);
        GoogleMap map = MapTab.map(tab.getChildFragmentManager(), R.id.map_sfu);
        // Three markers: the two followed users and one's own.
        Screens.until(() -> map.getMarkers().size() == 3);
        assertEquals(new LatLng(41.01, 28.97), MapTab.marker(map, "Ann").getPosition());
        assertEquals(new LatLng(41.05, 29.05), MapTab.marker(map, "Bob").getPosition());
        assertEquals(new LatLng(41.0, 28.95), MapTab.marker(map, "Mia").getPosition());
        // One's own entry comes last in the strip.
        Screens.until(() -> names(tab).equals("Ann Bob Mia"));

        map.clickMarker(MapTab.marker(map, "Ann"));
        View window = tab.getView().findViewById(R.id.frame_sfu_detail_window);
        Screens.until(() -> text(window, R.id.tv_sf_dw_near).equals("Near School"));
        assertFalse(Screens.fragment(tab.getChildFragmentManager(), FollowingPreviewDetailWindow.class).isHidden());
        assertEquals("Ann", text(window, R.id.tv_sf_dw_name));
        // About 2.01 km from 41.0, 28.95: 0.01° of latitude is 1.11 km, and 0.02° of longitude at
        // 41° is 1.68 km.
        assertEquals("2.0 km away", text(window, R.id.tv_sf_dw_distance));
        // The time starts with the server's formatted time of the last location.
        assertTrue(text(window, R.id.tv_sf_dw_duration).startsWith(server.user(ann).get("formatted_at") + " - "));
        assertEquals("80%", text(window, R.id.tv_battery_percentage));
        window.findViewById(R.id.iv_sf_dw_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the slide-out animation
        Screens.until(() -> Screens.fragment(tab.getChildFragmentManager(), FollowingPreviewDetailWindow.class).isHidden());

        // Tapping a strip entry opens the same window as the marker; entry 1 is Bob.
        MapTab.tap(strip(tab).getChildAt(1));
        Screens.until(() -> text(window, R.id.tv_sf_dw_near).equals("Near 41.05000, 29.05000"));
        assertEquals("Bob", text(window, R.id.tv_sf_dw_name));
        // 0.05° of latitude is 5.56 km and 0.1° of longitude at 41° is 8.40 km, about 10.07 km in
        // all.
        assertEquals("10.1 km away", text(window, R.id.tv_sf_dw_distance));
        assertEquals("20%", text(window, R.id.tv_battery_percentage));

        window.findViewById(R.id.tv_sf_dw_button_2).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to unfollow?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unfollowing removes both the marker and the strip entry, and the server keeps only Ann.
        Screens.until(() -> map.getMarkers().size() == 2 && names(tab).equals("Ann Mia"));
        assertNull(MapTab.marker(map, "Bob"));
        HashMap<String, List<User>> following = Screens.call(done -> LocoApiManager.getInstance().getFollowingFromService(new Token(mia), done));
        assertEquals(1, following.get("following").size());
        assertEquals("Ann", following.get("following").get(0).getName());

        // one's own marker: the distance is nil, the battery is the device's, and there is no unfollow
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        map.clickMarker(MapTab.marker(map, "Mia"));
        Screens.until(() -> text(window, R.id.tv_sf_dw_name).equals("Mia"));
        assertEquals("0 m away", text(window, R.id.tv_sf_dw_distance));
        assertEquals("42%", text(window, R.id.tv_battery_percentage));
        assertEquals(View.INVISIBLE, window.findViewById(R.id.tv_sf_dw_button_2).getVisibility());
    }

    @Test
    public void withoutLocationPermissionThePromptLeadsToSettingsWhileFollowedUsersStillShowAndRefresh() throws Exception {
        String mia = MapTab.onboarded("+905550800111", "Mia");
        String ann = server.createUser("+905550800112", "Ann");
        MapTab.follows(mia, ann);
        MapTab.at(ann, 41.2, 29.1, 55);

        // A NaN latitude opens the map with no position of one's own, so only Ann's marker shows.
        MainPage main = MapTab.open(mia, Double.NaN, 0);
        ShowFollowingUsers tab = Screens.tab(main, ShowFollowingUsers.class);
        GoogleMap map = MapTab.map(tab.getChildFragmentManager(), R.id.map_sfu);
        Screens.until(() -> MapTab.marker(map, "Ann") != null);
        assertEquals(1, map.getMarkers().size());
        View prompt = tab.getView().findViewById(R.id.ly_sfu_location_alert);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        prompt.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.location_permission_off_alert), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorviria.loco", settings.getDataString());

        // the user allows location in the settings and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.1);
        here.setLongitude(29.0);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Even a cancelled result makes the tab check permission again and read the last known
        // location.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Screens.until(() -> MapTab.marker(map, "Mia") != null);
        assertEquals(new LatLng(41.1, 29.0), MapTab.marker(map, "Mia").getPosition());
        // Once permission is there the prompt is made invisible, not gone.
        assertEquals(View.INVISIBLE, prompt.getVisibility());

        MapTab.at(ann, 41.3, 29.2, 50);
        // Refresh fetches again, and Ann's marker moves to her new position.
        tab.getView().findViewById(R.id.rl_sfu_refresh).performClick();
        Screens.until(() -> MapTab.marker(map, "Ann") != null && MapTab.marker(map, "Ann").getPosition().equals(new LatLng(41.3, 29.2)));
    }

    @Test
    public void withLocationAllowedButNoLastLocationFollowedUsersStillShow() throws Exception {
        String mia = MapTab.onboarded("+905550800131", "Mia");
        String ann = server.createUser("+905550800132", "Ann");
        MapTab.follows(mia, ann);
        MapTab.at(ann, 41.2, 29.1, 55);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        ShowFollowingUsers tab = Screens.tab(MapTab.open(mia, Double.NaN, 0), ShowFollowingUsers.class);
        GoogleMap map = MapTab.map(tab.getChildFragmentManager(), R.id.map_sfu);
        Screens.until(() -> MapTab.marker(map, "Ann") != null);
        // With no last location the tab must not keep its progress bar up waiting for one.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ly_fum_progress_bar).getVisibility());
    }

    @Test
    @Config(instrumentedPackages = "com.lorviria.loco.core") // LocoLive's clock is then the test's clock
    public void changeMapMovesTheMarkerAndBringsTheUserToTheFrontUntilTwelveSecondsPassWithoutNews() throws Exception {
        String mia = MapTab.onboarded("+905550800121", "Mia");
        String ann = server.createUser("+905550800122", "Ann"), bob = server.createUser("+905550800123", "Bob");
        MapTab.follows(mia, ann);
        MapTab.follows(mia, bob);
        MapTab.at(ann, 41.01, 28.97, 80);
        MapTab.at(bob, 41.05, 29.05, 20);

        ShowFollowingUsers tab = Screens.tab(MapTab.open(mia, 41.0, 28.95), ShowFollowingUsers.class);
        GoogleMap map = MapTab.map(tab.getChildFragmentManager(), R.id.map_sfu);
        // The wait includes the live connection, or Bob's move below would not reach the tab.
        Screens.until(() -> names(tab).equals("Ann Bob Mia") && LocoLive.getInstance().isConnected());

        MapTab.at(bob, 41.06, 29.06, 19);
        // The user who moved goes to the front of the strip and gets the moving badge.
        Screens.until(() -> names(tab).equals("Bob Ann Mia"));
        assertEquals(new LatLng(41.06, 29.06), MapTab.marker(map, "Bob").getPosition());
        assertEquals(View.VISIBLE, badge(tab));

        // 11 s is inside the twelve seconds, so the badge stays; 2 more make 13 s and it goes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Screens.settle(1500);
        assertEquals(View.VISIBLE, badge(tab));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Screens.until(() -> badge(tab) == View.INVISIBLE);
        // Only the badge times out; the order and the marker stay as they were.
        assertEquals("Bob Ann Mia", names(tab));
        assertEquals(new LatLng(41.06, 29.06), MapTab.marker(map, "Bob").getPosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static RecyclerView strip(ShowFollowingUsers tab) {
        return tab.getView().findViewById(R.id.rv_fiw_preview_list);
    }

    /** The moving badge of the first user of the strip. */
    private static int badge(ShowFollowingUsers tab) {
        // Child 0 is whoever was last moved to the front.
        return strip(tab).getChildAt(0).findViewById(R.id.iv_suf_fiw_offline).getVisibility();
    }

    /** The names along the strip, or "" while it is not there. */
    private static String names(ShowFollowingUsers tab) {
        RecyclerView strip = strip(tab);
        StringBuilder names = new StringBuilder();
        // A strip not yet inflated gives "" instead of failing, so the text can be polled.
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            names.append(i == 0 ? "" : " ").append(text(strip.getChildAt(i), R.id.tv_sfu_fiw_name));
        }
        return names.toString();
    }
}

package com.lorviria.loco.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.ui.MapTab;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.Zone;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.fragments.BecomePremiumDialogFragment;
import com.lorviria.loco.ui.fragments.ZoneNameInputDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Runs the zones screens against the shared in-process LocoServer. Each test uses its own phone
 * number, so zones saved by one test never show in another.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    private final LocoServer server = LocoServer.shared();
    private ActivityController<Zones> screen;
    private GoogleMap map;

    @Test
    public void premiumUserSeesZonesAfterTheFirstFixMovesTheCameraAndDeletesOne() throws Exception {
        // The zones are saved on the server before Zones opens, so the screen must fetch them
        // itself.
        String token = user("+905550900001", true);
        saveZone(token, 41.0, 29.0, 300, "Home");
        saveZone(token, 41.02, 29.05, 800, "School");
        Zones zones = openZones(token);
        RecyclerView list = zones.findViewById(R.id.recyclerview_zone);
        // No location fix exists yet. The map stays empty and the progress overlay stays up, so
        // loading waits for the first fix.
        Screens.settle(300);
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(View.VISIBLE, zones.findViewById(R.id.constraint_progress_zone).getVisibility());

        // The fix arrives after the screen opened. Three children means the add-zone header row
        // plus one row per zone.
        fix(41.01, 29.01);
        Screens.until(() -> list.getChildCount() == 3);
        assertNull(zones.getSupportFragmentManager().findFragmentByTag("BecomePremiumDialogFragment"));
        assertEquals(View.GONE, zones.findViewById(R.id.constraint_progress_zone).getVisibility());
        assertEquals(View.GONE, zones.findViewById(R.id.tv_zone_explain).getVisibility());
        // Row 0 is always the header with tv_rv_add_zone, so zone rows start at 1 and follow the
        // server's order.
        assertEquals("Home", rowName(list, 1));
        assertEquals("School", rowName(list, 2));
        assertEquals("Home", map.getMarkers().get(0).getTitle());
        assertEquals(800, map.getCircles().get(1).getRadius(), 0);
        // The camera frames both zones: (41.0 + 41.02) / 2 = 41.01 and (29.0 + 29.05) / 2 =
        // 29.025. The fix lies inside that area, so it does not move the centre.
        assertCamera(41.01, 29.025, map.getCameraPosition());

        // A tapped row centres on its zone, with the zoom taken from its radius.
        tapRow(list, 2);
        assertCamera(41.02, 29.05, map.getCameraPosition());
        assertEquals(LocoAppManager.getZoomLevel(800), map.getCameraPosition().zoom, 0);
        Marker home = map.getMarkers().get(0);
        // A marker click does the same for its zone and also opens the marker's info window.
        map.clickMarker(home);
        assertCamera(41.0, 29.0, map.getCameraPosition());
        assertEquals(LocoAppManager.getZoomLevel(300), map.getCameraPosition().zoom, 0);
        assertTrue(home.isInfoWindowShown());
        // A click on empty map returns the camera to the overview of all zones.
        map.clickMap(new LatLng(40.9, 28.9));
        assertCamera(41.01, 29.025, map.getCameraPosition());

        // This is the gap between the header and the first zone row. It must be the same after a
        // removal.
        int spacing = list.getChildAt(1).getTop() - list.getChildAt(0).getBottom();
        list.getChildAt(1).findViewById(R.id.im_rv_zone_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete the zone \"Home\"?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog deletes the zone both on the server and in the list and markers.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> list.getChildCount() == 2);
        assertEquals("School", rowName(list, 1));
        assertEquals(spacing, list.getChildAt(1).getTop() - list.getChildAt(0).getBottom());
        assertEquals(1, map.getMarkers().size());
        assertEquals("School", map.getMarkers().get(0).getTitle());
        assertEquals("School", zonesOnServer(token).get(0).getName());
        assertEquals(1, zonesOnServer(token).size());
    }

    @Test
    public void freeUserGetsTheUpsellWhoseButtonOpensThePremiumPageAndWhoseBackdropClosesIt() throws Exception {
        String token = user("+905550900002", false);
        // The fix comes before the screen opens this time, so zones can load at once behind the
        // upsell.
        fix(41.01, 29.01);
        Zones zones = openZones(token);
        BecomePremiumDialogFragment upsell = (BecomePremiumDialogFragment) zones.getSupportFragmentManager().findFragmentByTag("BecomePremiumDialogFragment");
        assertTrue(upsell.getDialog().isShowing());
        // The upsell's button opens PremiumPage and closes itself.
        upsell.getView().findViewById(R.id.btn_become_premium_dialog).performClick();
        Screens.settle(200);
        assertTrue(zones.getSupportFragmentManager().findFragmentByTag("PremiumPage").isAdded());
        assertFalse(upsell.isAdded());

        // The first Zones is torn down before a second one is built, because openZones replaces
        // screen and map.
        screen.pause().stop().destroy();
        zones = openZones(token);
        upsell = (BecomePremiumDialogFragment) zones.getSupportFragmentManager().findFragmentByTag("BecomePremiumDialogFragment");
        // A tap on the backdrop only closes the upsell; no PremiumPage is opened.
        upsell.getView().findViewById(R.id.constraint_become_premium).performClick();
        Screens.settle(200);
        assertFalse(upsell.isAdded());
        assertNull(zones.getSupportFragmentManager().findFragmentByTag("PremiumPage"));
        RecyclerView list = zones.findViewById(R.id.recyclerview_zone);
        // A free user still gets the list, holding only the header, plus the explanation text.
        Screens.until(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, zones.findViewById(R.id.tv_zone_explain).getVisibility());
    }

    @Test
    public void zonesAddedBySearchLongPressAndCurrentLocationShowOnReturn() throws Exception {
        String token = user("+905550900003", true);
        fix(41.01, 29.01);
        Zones zones = openZones(token);
        RecyclerView list = zones.findViewById(R.id.recyclerview_zone);
        // Only the header row, because this user has no zones yet.
        Screens.until(() -> list.getChildCount() == 1);

        AddZones add = openAddZones(list);
        GoogleMap addMap = mapOf(add, R.id.map_add_zone);
        Button button = add.findViewById(R.id.btn_add_zone);
        TextView radius = add.findViewById(R.id.tv_seek_bar);
        // Until a place is chosen, the button offers the current location and the radius bar is
        // hidden.
        assertEquals("Add a zone at my location", button.getText().toString());
        assertEquals(View.GONE, add.findViewById(R.id.constraint_seek_bar).getVisibility());
        search(add, "Galata Tower", 41.0256, 28.9741);
        Screens.until(() -> addMap.getMarkers().size() == 1);
        assertEquals(41.0256, addMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Done", button.getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.constraint_seek_bar).getVisibility());
        // A chosen place starts with a 100 meter radius.
        assertEquals("Radius: 100 meters", radius.getText().toString());
        // A long press moves the single marker rather than adding a second one.
        addMap.longClickMap(new LatLng(41.03, 29.02));
        assertEquals(1, addMap.getMarkers().size());
        assertEquals(29.02, addMap.getMarkers().get(0).getPosition().longitude, 1e-9);
        ((SeekBar) add.findViewById(R.id.seekBar)).setProgress(400);
        assertEquals("Radius: 500 meters", radius.getText().toString());
        assertEquals(500, addMap.getCircles().get(0).getRadius(), 0);
        assertEquals(1, addMap.getCircles().size());

        button.performClick();
        Screens.settle(100);
        ZoneNameInputDialogFragment name = (ZoneNameInputDialogFragment) add.getSupportFragmentManager().findFragmentByTag("ZONE_INPUT_NAME");
        // Submitting with the name left empty keeps the dialog open and saves nothing.
        name.getView().findViewById(R.id.tv_dialog_submit).performClick();
        Screens.settle(300);
        assertTrue(name.isAdded());
        assertTrue(zonesOnServer(token).isEmpty());
        nameZone(add, "Office");
        // The saved zone uses the long-press point and the last radius, not the searched place.
        Zone office = zonesOnServer(token).get(0);
        assertEquals("Office", office.getName());
        assertEquals(41.03, office.getLatitude(), 1e-9);
        assertEquals(500, office.getRadius());
        Screens.until(() -> list.getChildCount() == 2);
        assertEquals("Office", rowName(list, 1));
        assertEquals("Office", map.getMarkers().get(0).getTitle());

        // With nothing chosen, the first click puts the marker on the current fix (41.01). The
        // second click asks for the name.
        add = openAddZones(list);
        ((Button) add.findViewById(R.id.btn_add_zone)).performClick();
        assertEquals(41.01, mapOf(add, R.id.map_add_zone).getMarkers().get(0).getPosition().latitude, 1e-9);
        ((Button) add.findViewById(R.id.btn_add_zone)).performClick();
        Screens.settle(100);
        nameZone(add, "Gym");
        Screens.until(() -> list.getChildCount() == 3);
        assertEquals("Gym", rowName(list, 2));
        // Gym was never given a radius, so it keeps the 100 meter default.
        assertEquals(100, map.getCircles().get(1).getRadius(), 0);
    }

    @Test
    public void withoutTheLocationPermissionZonesAsksForItAndLoadsOnReturn() throws Exception {
        String token = user("+905550900004", true);
        // The denial must come after user(), which grants these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        saveZone(token, 41.0, 29.0, 300, "Home");
        fix(41.01, 29.01);
        // The launcher's own request is refused here. Zones then asks again through Dexter.
        Zones zones = openZones(token, true);
        // Zones is paused while the Dexter screen is in front and resumed after the grant, as on a
        // device. Zones only loads once it resumes.
        screen.pause();
        answerDexter(true);
        screen.resume();
        RecyclerView list = zones.findViewById(R.id.recyclerview_zone);
        Screens.until(() -> list.getChildCount() == 2);
        assertTrue(map.isMyLocationEnabled());
        assertEquals("Home", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void aZoneGoneFromTheServerStaysListedWhenItsDeleteFailsAndCancelKeepsIt() throws Exception {
        String token = user("+905550900005", true);
        saveZone(token, 41.0, 29.0, 300, "Home");
        fix(41.01, 29.01);
        Zones zones = openZones(token);
        RecyclerView list = zones.findViewById(R.id.recyclerview_zone);
        Screens.until(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.im_rv_zone_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(300);
        assertEquals(1, zonesOnServer(token).size());

        // The zone is removed behind the screen's back, so the screen's own delete call fails.
        Screens.<Boolean>call(cb -> LocoApiManager.getInstance().deleteZone(new Token(token), zonesOnServer(token).get(0).getId(), cb));
        list.getChildAt(1).findViewById(R.id.im_rv_zone_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row count does not change on failure, so the wait is on the progress overlay
        // instead.
        Screens.until(() -> zones.findViewById(R.id.constraint_progress_zone).getVisibility() == View.GONE);
        assertEquals("Home", rowName(list, 1));
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void addZonesIgnoresAnUnknownPlaceAndStaysOpenWhenTheServerRefusesABlankName() throws Exception {
        String token = user("+905550900006", true);
        fix(41.01, 29.01);
        Zones zones = openZones(token);
        RecyclerView list = zones.findViewById(R.id.recyclerview_zone);
        Screens.until(() -> list.getChildCount() == 1);
        AddZones add = openAddZones(list);
        GoogleMap addMap = mapOf(add, R.id.map_add_zone);
        PlaceAutocompleteFragment places = (PlaceAutocompleteFragment) add.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        ViewGroup bar = (ViewGroup) places.getView();
        ((EditText) bar.getChildAt(0)).setText("Nowhere at all");
        bar.getChildAt(1).performClick();
        Screens.settle(300);
        assertTrue(addMap.getMarkers().isEmpty());
        assertEquals("Add a zone at my location", ((Button) add.findViewById(R.id.btn_add_zone)).getText().toString());

        addMap.longClickMap(new LatLng(41.05, 29.05));
        ((Button) add.findViewById(R.id.btn_add_zone)).performClick();
        Screens.settle(100);
        ZoneNameInputDialogFragment name = (ZoneNameInputDialogFragment) add.getSupportFragmentManager().findFragmentByTag("ZONE_INPUT_NAME");
        ((EditText) name.getView().findViewById(R.id.et_dialog_zone_name)).setText("   ");
        name.getView().findViewById(R.id.tv_dialog_submit).performClick();
        Screens.until(() -> add.findViewById(R.id.cons_progress_add_zone).getVisibility() == View.GONE);
        assertFalse(add.isFinishing());
        assertEquals(1, addMap.getMarkers().size());
        assertTrue(zonesOnServer(token).isEmpty());
    }

    // region Helpers

    /** A user who finished onboarding (named, with a photo); premium only through an approved card purchase. */
    private String user(String number, boolean premium) throws Exception {
        // The user is onboarded as "Zoe"; premium is added only when asked for.
        String token = MapTab.onboarded(number, "Zoe");
        if (premium) {
            Screens.premium(token, "loco_premium_1_month");
        }
        // Location and contacts are granted by default. A test that needs a refusal must deny
        // after this call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS);
        return token;
    }

    private Zones openZones(String token) {
        return openZones(token, false);
    }

    /** Launcher to the map tab, then its zones button; when asked, the launcher's location request is refused. */
    private Zones openZones(String token, boolean askedForLocation) {
        Screens.signIn(token);
        // The app is entered through Dispatcher, as from the launcher.
        Robolectric.buildActivity(Dispatcher.class).setup();
        // With location denied, Dispatcher starts Dexter. That screen has to be answered before
        // MainPage comes up.
        if (askedForLocation) {
            answerDexter(false);
        }
        // Premium status must be known before Zones opens, because Zones chooses between the
        // upsell and the list from it.
        Screens.until(() -> LocoAppManager.getInstance().getPremium() != null);
        MainPage main = Screens.next(MainPage.class);
        main.findViewById(R.id.tv_zone).performClick();
        // The started intent is only recorded, so Zones is built from it by hand. The assert
        // checks that the button aims at Zones.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Zones.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(Zones.class, intent).setup();
        // map follows the newest Zones; earlier maps are not used again.
        map = mapOf(screen.get(), R.id.map_zone);
        return screen.get();
    }

    /** The user answers the system prompt that Dexter's screen brings up. */
    static void answerDexter(boolean grant) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // One result per requested permission, all the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The shadow grant keeps later permission checks in line with the result delivered below.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Screens.settle(100);
    }

    /** The list's header row opens AddZones over Zones; its first fix is the one LocationManager holds. */
    private AddZones openAddZones(RecyclerView list) {
        list.getChildAt(0).findViewById(R.id.tv_rv_add_zone).performClick();
        // Zones is paused and stopped as it would be under AddZones. nameZone restarts it to
        // match.
        screen.pause().stop();
        AddZones add = Screens.next(AddZones.class);
        Screens.settle(200);
        return add;
    }

    /** Types the name, submits it and waits for AddZones to close and Zones to come back. */
    private void nameZone(AddZones add, String zoneName) {
        ZoneNameInputDialogFragment name = (ZoneNameInputDialogFragment) add.getSupportFragmentManager().findFragmentByTag("ZONE_INPUT_NAME");
        ((EditText) name.getView().findViewById(R.id.et_dialog_zone_name)).setText(zoneName);
        name.getView().findViewById(R.id.tv_dialog_submit).performClick();
        // AddZones finishes only after the server accepts the zone.
        Screens.until(add::isFinishing);
        screen.restart().resume();
    }

    /** Types a place into the Places search; Android's Geocoder (its answer set here) resolves it. */
    static void search(AddZones add, String text, double latitude, double longitude) throws Exception {
        PlaceAutocompleteFragment places = (PlaceAutocompleteFragment) add.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        Geocoder geocoder = new Geocoder(add);
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, text);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // The Geocoder primed above is put into the fragment's private field through reflection,
        // so the search resolves to the given point.
        Field field = PlaceAutocompleteFragment.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        field.set(places, geocoder);
        ViewGroup bar = (ViewGroup) places.getView();
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
    }

    static GoogleMap mapOf(FragmentActivity activity, int id) {
        // A one-element array lets the callback hand the map back out of the lambda.
        final GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> found[0] = m);
        Screens.until(() -> found[0] != null);
        return found[0];
    }

    static void fix(double latitude, double longitude) {
        // The fix goes through the shadow LocationManager, so it reaches both registered listeners
        // and the last known location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    static String rowName(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_rv_zone_item)).getText().toString();
    }

    static void tapRow(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // The touch lands 5 px inside the row's left edge, at its vertical middle.
        float x = child.getLeft() + 5, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point. This reaches the row through the list's
        // dispatchTouchEvent rather than a click on the view.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void assertCamera(double latitude, double longitude, CameraPosition camera) {
        // The tolerance of 1e-4 degrees allows for small camera rounding.
        assertEquals(latitude, camera.target.latitude, 1e-4);
        assertEquals(longitude, camera.target.longitude, 1e-4);
    }

    static void saveZone(String token, double latitude, double longitude, long radius, String name) {
        Screens.<Boolean>call(cb -> LocoApiManager.getInstance().saveZone(new Token(token), latitude, longitude, radius, name, cb));
    }

    static List<Zone> zonesOnServer(String token) {
        // This reads the server directly through the API, not through any screen.
        return Screens.call(cb -> LocoApiManager.getInstance().fetchMyZoneList(new Token(token), cb));
    }

    // endregion Helpers
}

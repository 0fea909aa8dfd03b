package com.lorviria.loco.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.karumi.dexter.DexterActivity;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Notification;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.Dispatcher;
import com.lorviria.loco.ui.activities.MainPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** People on the server as the map tests need them, and the map tab of MainPage as a user reaches it. */
public final class MapTab {

    private MapTab() {
    }

    /** A user who went through onboarding (name and photo); returns the token. */
    public static String onboarded(String number, String name) throws IOException {
        String token = LocoServer.shared().createUser(number, name);
        // One file in the cache, overwritten by each call.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file path doubles as the photo's name.
        Screens.<com.lorviria.loco.api.datas.Photo>call(done -> LocoApiManager.getInstance().loadPhoto(new Token(token), photo.getPath(), photo, done));
        return token;
    }

    /** The first user asks to follow the second, who accepts; the first has read the acceptance. */
    public static void follows(String token, String other) {
        Screens.<Boolean>call(done -> LocoApiManager.getInstance().sendFollowRequest(new Token(token), Screens.userId(other), done));
        Screens.<Boolean>call(done -> LocoApiManager.getInstance().sendFollowAccept(new Token(other), Screens.userId(token), done));
        // Every notification of the first user is marked read, not only the acceptance.
        for (Notification n : Screens.<List<Notification>>call(done -> LocoApiManager.getInstance().getNotifications(new Token(token), done))) {
            Screens.<List<Notification>>call(done -> LocoApiManager.getInstance().sendNotificationRead(new Token(token), n.getNotificationId(), done));
        }
    }

    /** The user's phone saves a location, as its location service does. */
    public static void at(String token, double latitude, double longitude, int battery) {
        // No time is set on this location. The battery level is saved along with it.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Screens.<Boolean>call(done -> LocoApiManager.getInstance().saveLocation(new Token(token), location, battery, done));
    }

    /**
     * The launcher for a signed-in user, with the contacts permission, and with the location
     * permission and this device location unless latitude is NaN (then the user denies the
     * permission, unless it was granted before); returns MainPage.
     */
    public static MainPage open(String token, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Contacts are always allowed here. Only location depends on the arguments.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A NaN latitude means no device location, and the longitude is then unused.
        if (!Double.isNaN(latitude)) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location here = new Location("gps");
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
        Screens.signIn(token);
        Robolectric.buildActivity(Dispatcher.class).setup();
        Screens.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A grant from an earlier open in the same test skips the question.
        if (Double.isNaN(latitude) && app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // the launcher asks for the location permission, and the user denies it
            Activity ask = Screens.next(DexterActivity.class);
            ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
            shadowOf(app).getNextStartedActivity(); // the system's permission prompt
            ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            // After the denial, the launcher goes on to MainPage.
            Screens.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        }
        return Screens.next(MainPage.class);
    }

    /** The map of the SupportMapFragment with this id, as the app got it. */
    public static GoogleMap map(FragmentManager manager, int id) {
        // The callback may come later, so the reference carries the map out of it.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) manager.findFragmentById(id)).getMapAsync(map::set);
        Screens.until(() -> map.get() != null);
        return map.get();
    }

    public static Marker marker(GoogleMap map, String name) {
        for (Marker marker : map.getMarkers()) {
            // Markers without a User tag are skipped. The first name match wins, and the result is
            // null if none matches.
            if (marker.getTag() instanceof User && name.equals(((User) marker.getTag()).getName())) {
                return marker;
            }
        }
        return null;
    }

    /** A finger tap on the middle of this child of a list. */
    public static void tap(View item) {
        ViewGroup list = (ViewGroup) item.getParent();
        // The middle of the item in the list's coordinates, since left and top are measured from
        // the parent.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Released 40 ms after the press, well short of a long press, so the list sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
    }
}

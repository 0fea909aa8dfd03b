package com.lorviria.loco.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.ui.activities.Dispatcher;
import com.lorviria.loco.ui.activities.MainPage;
import com.lorviria.loco.ui.fragments.ShowFollowingUsers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

/** What the social screen tests share: users and their acts on the server, the device, the main page. */
final class Home {

    private Home() {
    }

    /** The user of this token acts on another through the app's LocoUserManager; it must succeed. */
    static void act(String token, String otherToken, EInteractionType type) {
        // The app's own session is kept and put back afterwards. LocoUserManager acts for
        // whichever token the app holds.
        Token session = LocoAppManager.getInstance().getToken();
        LocoAppManager.getInstance().setToken(new Token(token));
        // One-element arrays let the callback hand its results out of the lambda.
        LocoException[] error = {null};
        boolean[] done = {false};
        LocoUserManager.getInstance().interact(Screens.userId(otherToken), type, (ok, e) -> {
            error[0] = e;
            done[0] = true;
        });
        Screens.until(() -> done[0]);
        // The session is restored before the assertion, so a failed act does not leave the app
        // signed in as the other user.
        LocoAppManager.getInstance().setToken(session);
        assertNull(error[0]);
    }

    /** The server's lists of whom this user follows: "following" and "requested". */
    static HashMap<String, List<User>> following(String token) {
        List<HashMap<String, List<User>>> answer = new ArrayList<>();
        // Read through the API with this user's own token, not the app's session. Only the first
        // answer is used.
        LocoApiManager.getInstance().getFollowingFromService(new Token(token), (lists, e) -> answer.add(lists));
        Screens.until(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /** The names of these users, in order. */
    static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getName());
        }
        return names;
    }

    /** The texts of the views with this id under root, in order. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Depth-first, parent before children, so the texts come in view-tree order.
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    /** The row (expand_content_layout) that shows this name. */
    static View row(View root, String name) {
        // Only a view with this id is cast to TextView. The row is its grandparent, and the first
        // match wins on duplicate names.
        if (root.getId() == R.id.tv_expand_content_name && name.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent().getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View row = row(((ViewGroup) root).getChildAt(i), name);
            if (row != null) {
                return row;
            }
        }
        // Returns null when no row shows the name.
        return null;
    }

    /**
     * The main page as Dispatcher opens it for a signed-in user with a photo, on a device at a
     * known place with location and contacts permission.
     */
    static MainPage open(String token) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        boolean[] done = {false};
        // The upload finishes before Dispatcher runs, because the assertion below expects
        // Dispatcher to go straight to MainPage.
        LocoApiManager.getInstance().loadPhoto(new Token(token), "photo", photo, (p, e) -> done[0] = true);
        Screens.until(() -> done[0]);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Denied until MainPage is created; see the grant below.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0);
        here.setLongitude(29.0);
        // Stamped now, so the fix is current when the app reads it.
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        Screens.signIn(token);
        Robolectric.buildActivity(Dispatcher.class).setup();
        // Dispatcher starts its next screen later, not during setup.
        Screens.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        // Only created here, so the contacts permission can be granted between onCreate and
        // onStart.
        ActivityController<MainPage> page = Robolectric.buildActivity(MainPage.class, next).create();
        // allowed only now: MainPage's contact sync on 3 launches in 10 (onCreate) stays out of the screens' own loads
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainPage main = page.start().postCreate(null).resume().visible().get();
        // the map tab has loaded when it shows its top card
        FragmentManager cards = Screens.tab(main, ShowFollowingUsers.class).getChildFragmentManager();
        Screens.until(() -> cards.findFragmentByTag("NOTIFICATION_WINDOW") != null || cards.findFragmentByTag("FOLLOWING_PREVIEW_WINDOW") != null);
        return main;
    }

    /** The device's address book: pairs of name and number, "" for a contact without a number. */
    static void contacts(String... nameAndNumber) {
        // Each call replaces the rows of any earlier call.
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        Book.entries = nameAndNumber;
    }

    /**
     * A contact's id is the index of its name in entries. For example, contacts("Bob", "+1",
     * "Nil", "") gives id "0" to Bob and id "2" to Nil, who has no number. entries must hold whole
     * pairs, or reading a number runs past the array.
     */
    public static class Book extends ContentProvider {
        static String[] entries = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Without the permission it throws a SecurityException, as the system provider does,
            // so the app runs its denied path.
            if (getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            }
            // The phone query is told apart by its URI. Any other URI gets the contact rows.
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (int i = 0; i < entries.length; i += 2) {
                if (!phones) {
                    cursor.addRow(new Object[]{String.valueOf(i), entries[i], entries[i + 1].isEmpty() ? "0" : "1"});
                } else if (String.valueOf(i).equals(args[0])) {
                    cursor.addRow(new Object[]{entries[i + 1]});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

package com.lorviria.loco.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.karumi.dexter.DexterActivity;
import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final LocoServer server = LocoServer.shared();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallLogsInAndSetsUpToMainPage() throws Exception {
        Robolectric.buildActivity(Dispatcher.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        logIn(Screens.next(Login.class), "+905550600001");
        // A number never seen before goes on to HowToTrack, and the server now holds a user with
        // that number.
        HowToTrack howToTrack = awaitNext(HowToTrack.class);
        String token = LocoAppManager.getInstance().getToken().getToken();
        assertEquals("+905550600001", server.user(token).get("mobile_number"));
        assertEquals("TR", LocoAppManager.getInstance().getCountryCode());   // local contact numbers are Turkish

        howToTrack.findViewById(R.id.btn_how_work_allow).performClick();
        answerPermission(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // After location is allowed, the app passes through Dispatcher, AccessContacts and
        // Dispatcher again before reaching AddProfilePhoto.
        Screens.next(Dispatcher.class);
        Screens.next(AccessContacts.class);
        Screens.next(Dispatcher.class);
        AddProfilePhoto addPhoto = awaitNext(AddProfilePhoto.class);

        // pickFromGallery needs the gallery pick to be the next started activity, so this
        // permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPhoto.findViewById(R.id.iv_first_add_profile_photo).performClick();
        pickFromGallery(addPhoto);
        // The photo is uploaded as soon as it is picked, before the name is saved.
        Screens.until(() -> !server.user(token).get("avatar").toString().isEmpty());
        ((EditText) addPhoto.findViewById(R.id.et_add_photo_name)).setText("Deniz Kaya");
        addPhoto.findViewById(R.id.btn_add_profile_button_save).performClick();
        awaitNext(Dispatcher.class);
        MainPage main = awaitNext(MainPage.class);
        // Contacts are refused on MainPage, and the checks below hold without them.
        answerPermission(Manifest.permission.READ_CONTACTS, false);

        Map<String, Object> record = server.user(token);
        assertEquals("Deniz Kaya", record.get("fullname"));
        assertEquals(record.get("avatar"), LocoUserManager.getInstance().getCurrentUser().getProfilePhoto());
        assertTrue(LocoUserManager.getInstance().isFollowerListFetched() && LocoUserManager.getInstance().isFollowingListFetched());
        assertNotNull(LocoAppManager.getInstance().getSettings());
        assertNotNull(LocoAppManager.getInstance().getPremium());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Three tabs, with the middle one both selected and shown.
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void cancelledAccountKitReturnsToLoginAndSavingNeedsANameAndAPhoto() {
        // No number backs out of Account Kit, which returns to Dispatcher and then Login with no
        // token kept.
        logIn(Robolectric.buildActivity(Login.class).setup().get(), null);
        awaitNext(Dispatcher.class);
        Screens.next(Login.class);
        assertNull(LocoAppManager.getInstance().getToken());

        // A user with no name and no photo lands on AddProfilePhoto after Dispatcher.
        String token = server.createUser("+905550600002", null);
        Screens.signIn(token);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(Dispatcher.class).setup();
        AddProfilePhoto addPhoto = awaitNext(AddProfilePhoto.class);
        ((EditText) addPhoto.findViewById(R.id.et_add_photo_name)).setText("   ");
        addPhoto.findViewById(R.id.btn_add_profile_button_save).performClick();
        assertEquals(addPhoto.getString(R.string.alert_need_name), alertMessage());
        ((EditText) addPhoto.findViewById(R.id.et_add_photo_name)).setText("Defne");
        addPhoto.findViewById(R.id.btn_add_profile_button_save).performClick();
        assertEquals(addPhoto.getString(R.string.alert_need_photo), alertMessage());
        Screens.settle(300);
        // Neither alert lets the screen move on or saves the name.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.user(token).get("fullname"));
    }

    private static String alertMessage() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // Dismissed here so the next alert checked is a new one.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** Presses Login's button, types the number into Account Kit (none: leaves it), hands its result back. */
    public static void logIn(Login login, String number) {
        login.findViewById(R.id.btn_login_verify).performClick();
        Intent asked = shadowOf(login).getNextStartedActivity();
        AccountKitActivity accountKit = Robolectric.buildActivity(AccountKitActivity.class, asked).setup().get();
        // Relies on the form's second child being the number field and its third the submit
        // button.
        ViewGroup form = (ViewGroup) ((ViewGroup) accountKit.findViewById(android.R.id.content)).getChildAt(0);
        if (number != null) {
            ((EditText) form.getChildAt(1)).setText(number);
            form.getChildAt(2).performClick();
        } else {
            accountKit.onBackPressed();
        }
        assertTrue(accountKit.isFinishing());
        // Login receives the code and data that Account Kit finished with.
        shadowOf(login).receiveResult(asked, shadowOf(accountKit).getResultCode(), shadowOf(accountKit).getResultIntent());
    }

    /** Answers the permission dialog that Dexter's activity asked for. */
    public static void answerPermission(String permission, boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        shadowOf(app).getNextStartedActivity();     // the system's permission dialog
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        // Only the first requested permission is checked against the expected one.
        assertEquals(permission, asked[0]);
        if (grant) {
            // Granted before the result is delivered so that later permission checks agree with
            // it.
            shadowOf(app).grantPermissions(asked);
        }
        // The results array has a single entry, so this answers a request for one permission only.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Screens.settle(50);
    }

    /** Answers the gallery pick that the screen started with a PNG file. */
    public static void pickFromGallery(Activity screen) throws Exception {
        // The time in the name gives each pick a new file.
        File png = new File(screen.getCacheDir(), "gallery-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** The next screen the app starts, once it started one. */
    public static <T extends Activity> T awaitNext(Class<T> expected) {
        // Peeking leaves the started activity in place for Screens.next to take.
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Screens.next(expected);
    }

    /** The named user of this token with an uploaded photo, signed in with location and contacts allowed, from the launcher to MainPage. */
    public static MainPage returningUser(LocoServer server, String token) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Name and photo are both set before launch, since AddProfilePhoto will not save without
        // either.
        LocoApiManager.getInstance().loadPhoto(new Token(token), (String) server.user(token).get("fullname"), png, null);
        Screens.until(() -> !server.user(token).get("avatar").toString().isEmpty());
        Screens.signIn(token);
        // All three permissions are granted beforehand so that the launch can reach MainPage
        // without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(Dispatcher.class).setup();
        return awaitNext(MainPage.class);
    }
}

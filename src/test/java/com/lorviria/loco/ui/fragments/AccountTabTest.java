package com.lorviria.loco.ui.fragments;

import static com.lorviria.loco.ui.activities.OnboardingTest.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.AddProfilePhoto;
import com.lorviria.loco.ui.activities.Dispatcher;
import com.lorviria.loco.ui.activities.FollowingUserMovements;
import com.lorviria.loco.ui.activities.HowToTrack;
import com.lorviria.loco.ui.activities.Login;
import com.lorviria.loco.ui.activities.MainPage;
import com.lorviria.loco.ui.activities.OnboardingTest;
import com.lorviria.loco.ui.activities.PrivacyPolicy;
import com.lorviria.loco.ui.activities.TermsOfService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Account tab and legal screens, run against the shared in-process LocoServer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    private final LocoServer server = LocoServer.shared();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void termsAndPrivacyLinksShowTheServersTexts() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TextView sentence = login.findViewById(R.id.tv_terms);
        ClickableSpan[] links = ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class);
        // In the sign-in sentence, link 0 opens the terms and link 1 the privacy policy. Both must
        // show the server's text exactly.
        links[0].onClick(sentence);
        assertEquals(serverText("terms"), shownText(Screens.next(TermsOfService.class)));
        links[1].onClick(sentence);
        assertEquals(serverText("privacy"), shownText(Screens.next(PrivacyPolicy.class)));

        Tab1MyAccount tab = Screens.tab(OnboardingTest.returningUser(server, server.createUser("+905550600201", "Aras")), Tab1MyAccount.class);
        // In the account header, title_3_b opens the terms and title_3_a the privacy policy.
        tab.getView().findViewById(R.id.tv_tab1_header_title_3_b).performClick();
        Screens.next(TermsOfService.class);
        tab.getView().findViewById(R.id.tv_tab1_header_title_3_a).performClick();
        Screens.next(PrivacyPolicy.class);
        // title_1_a opens PremiumPage as a child fragment. Its description has the same two links
        // in the same order.
        tab.getView().findViewById(R.id.tv_tab1_header_title_1_a).performClick();
        Screens.settle(100);
        TextView premiumText = ((PremiumPage) tab.getChildFragmentManager().findFragmentByTag("PremiumPage")).getView().findViewById(R.id.tv_premium_page_description);
        links = ((Spanned) premiumText.getText()).getSpans(0, premiumText.length(), ClickableSpan.class);
        links[0].onClick(premiumText);
        Screens.next(TermsOfService.class);
        links[1].onClick(premiumText);
        Screens.next(PrivacyPolicy.class);
    }

    @Test
    public void accountTabShowsTheUserAndChangesNameAndPhoto() throws Exception {
        String token = server.createUser("+905550600301", "Selin");
        Screens.premium(token, "loco_premium_1_month");
        Location here = new Location("gps");
        here.setLatitude(41.01);
        here.setLongitude(28.97);
        // The location is saved before the app opens, so "my locations" has a point to show.
        LocoApiManager.getInstance().saveLocation(new Token(token), here, 64, null);
        // The save is asynchronous; the server records location_id only when it finishes.
        Screens.until(() -> server.user(token).get("location_id") != null);
        MainPage main = OnboardingTest.returningUser(server, token);
        Tab1MyAccount tab = Screens.tab(main, Tab1MyAccount.class);
        View v = tab.getView();
        EditText name = v.findViewById(R.id.et_tab1_header_title_2_a);
        assertEquals("Selin", name.getText().toString());
        assertEquals("+905550600301", ((TextView) v.findViewById(R.id.tv_tab1_header_phone_number)).getText().toString());
        assertEquals(main.getString(R.string.tv_tab1_premium), ((TextView) v.findViewById(R.id.tv_tab1_header_title_1_a)).getText().toString());

        // Editing the name has to be confirmed before the field turns editable.
        v.findViewById(R.id.btn_tab1_change_name).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(name.isEnabled());
        // A blank name ends editing but changes nothing on the server or locally.
        name.setText("  ");
        v.findViewById(R.id.btn_tab1_save_name).performClick();
        Screens.until(() -> v.findViewById(R.id.btn_tab1_change_name).getVisibility() == View.VISIBLE);
        assertEquals("Selin", server.user(token).get("fullname"));
        assertEquals("Selin", LocoUserManager.getInstance().getCurrentUser().getName());
        // The trailing space is dropped: "Selin Ak " is stored as "Selin Ak".
        name.setText("Selin Ak ");
        v.findViewById(R.id.btn_tab1_save_name).performClick();
        Screens.until(() -> "Selin Ak".equals(server.user(token).get("fullname")));
        Screens.until(() -> "Selin Ak".equals(LocoUserManager.getInstance().getCurrentUser().getName()));

        String oldPhoto = (String) server.user(token).get("avatar");
        ImageView photo = v.findViewById(R.id.im_profile_photo);
        Drawable shown = photo.getDrawable();
        // Storage is granted beforehand, so no permission screen comes between the dialog and the
        // gallery.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.findViewById(R.id.iv_change_profile_photo).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        OnboardingTest.pickFromGallery(main);
        // The upload changes the server avatar first, then the local user, then the shown
        // drawable.
        Screens.until(() -> !oldPhoto.equals(server.user(token).get("avatar")));
        Screens.until(() -> server.user(token).get("avatar").equals(LocoUserManager.getInstance().getCurrentUser().getProfilePhoto()));
        Screens.until(() -> photo.getDrawable() != shown);

        // My locations opens the movements screen for the user's own id, with a marker at the
        // saved point.
        v.findViewById(R.id.my_locations_tab1_new).performClick();
        FollowingUserMovements movements = Screens.next(FollowingUserMovements.class);
        assertEquals(server.user(token).get("user_id"), movements.getIntent().getStringExtra("user_id"));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) movements.getSupportFragmentManager().findFragmentById(R.id.map_fum)).getMapAsync(m -> map[0] = m);
        Screens.until(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertEquals(41.01, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        // Contact opens a chooser that wraps a send intent with the support address.
        v.findViewById(R.id.tv_tab1_header_title_5_a).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mailbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void deletedAccountIsGoneAndTheSameNumberStartsAsANewUser() throws Exception {
        String token = server.createUser("+905550600401", "Mert"), follower = server.createUser("+905550600402", "Nil");
        String id = (String) server.user(token).get("user_id");
        // Each user requests the other and each accepts, so both hold one follower and one
        // following.
        act(follower, id, EInteractionType.FOLLOWING_REQUEST);
        String followerId = (String) server.user(follower).get("user_id");
        act(token, followerId, EInteractionType.FOLLOWERS_ACCEPT);
        act(token, followerId, EInteractionType.FOLLOWING_REQUEST);
        act(follower, id, EInteractionType.FOLLOWERS_ACCEPT);
        Screens.premium(token, "loco_premium_1_month");
        View v = Screens.tab(OnboardingTest.returningUser(server, token), Tab1MyAccount.class).getView();
        assertEquals(1, LocoUserManager.getInstance().getFollowerList().size());
        assertEquals(1, LocoUserManager.getInstance().getFollowingList().size());
        TextView status = v.findViewById(R.id.tv_tab1_header_title_1_a);
        assertEquals(app.getString(R.string.tv_tab1_premium), status.getText().toString());

        // Cancel keeps the account.
        v.findViewById(R.id.tv_tab1_header_title_4_a).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        Screens.settle(300);
        assertNotNull(server.user(token));
        v.findViewById(R.id.tv_tab1_header_title_4_a).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Once the server deletes the user, a second dialog appears. Confirming it goes back
        // through Dispatcher to Login and clears verification.
        Screens.until(() -> server.user(token) == null);
        Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitNext(Dispatcher.class);
        Login login = awaitNext(Login.class);
        assertFalse(LocoAppManager.getInstance().isVerified());

        // The same number signs up again as a brand-new user: new id, onboarding again, no follows
        // and no premium.
        OnboardingTest.logIn(login, "+905550600401");
        awaitNext(HowToTrack.class).findViewById(R.id.btn_how_work_allow).performClick();
        awaitNext(Dispatcher.class);
        AddProfilePhoto addPhoto = awaitNext(AddProfilePhoto.class);
        String again = LocoAppManager.getInstance().getToken().getToken();
        // A different user_id shows the old record was not revived.
        assertNotEquals(id, server.user(again).get("user_id"));
        addPhoto.findViewById(R.id.iv_first_add_profile_photo).performClick();
        OnboardingTest.answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        OnboardingTest.pickFromGallery(addPhoto);
        Screens.until(() -> !server.user(again).get("avatar").toString().isEmpty());
        ((EditText) addPhoto.findViewById(R.id.et_add_photo_name)).setText("Mert Can");
        addPhoto.findViewById(R.id.btn_add_profile_button_save).performClick();
        awaitNext(Dispatcher.class);
        View fresh = Screens.tab(awaitNext(MainPage.class), Tab1MyAccount.class).getView();
        assertTrue(LocoUserManager.getInstance().getFollowerList().isEmpty() && LocoUserManager.getInstance().getFollowingList().isEmpty());
        assertEquals("Mert Can", ((EditText) fresh.findViewById(R.id.et_tab1_header_title_2_a)).getText().toString());
        assertEquals(app.getString(R.string.tv_tab1_not_premium), ((TextView) fresh.findViewById(R.id.tv_tab1_header_title_1_a)).getText().toString());
    }

    /** The user of this token acts on another, as the app's screens do. */
    private static void act(String token, String userId, EInteractionType type) {
        // act leaves this token as the app's current one; later steps that need another user must
        // set it again.
        LocoAppManager.getInstance().setToken(new Token(token));
        boolean[] done = new boolean[1];
        // done is set only when the call returns no error.
        LocoUserManager.getInstance().interact(userId, type, (ok, e) -> done[0] = e == null);
        Screens.until(() -> done[0]);
    }

    /** Presses this button of the dialog on top. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.settle(20);
    }

    private static String shownText(TermsOfService screen) {
        TextView text = screen.findViewById(R.id.tv_legal_text);
        // The legal text loads asynchronously, so the wait is for any text at all.
        Screens.until(() -> text.length() > 0);
        return text.getText().toString();
    }

    private static String serverText(String name) throws Exception {
        // The expected text is read as UTF-8 from the stub server's data directory.
        return new String(Files.readAllBytes(Paths.get("stubs", "server", "data", name + ".txt")), "UTF-8");
    }

}

package com.lorviria.loco.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.karumi.dexter.DexterActivity;
import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.core.LocoPhoneContactManager;
import com.lorviria.loco.core.interfaces.OnLocoPhoneContactManagerListener;
import com.lorviria.loco.db.DBHelper;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.InviteFollowContacts;
import com.lorviria.loco.ui.activities.MainPage;
import com.lorviria.loco.ui.fragments.ShowFollowingUsers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs on a 1200dp-tall screen, so the lists can lay out every contact row the tests look up in
 * the view tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContactsTest {

    /**
     * The server is shared by the tests, so each test signs up its users with phone numbers no
     * other test here uses.
     */
    private final LocoServer server = LocoServer.shared();
    private final Application app = RuntimeEnvironment.getApplication();
    private View screen;

    /** The checked contacts live in a singleton that outlives the test: later tests start without them. */
    @After
    public void forgetCheckedContacts() {
        LocoPhoneContactManager.getInstance().clear();
    }

    @Test
    public void premiumUserFollowsCancelsUnfollowsAndInvitesContacts() throws Exception {
        String ann = server.createUser("+905550700201", "Ann"), bob = server.createUser("+905550700202", "Bob");
        String cem = server.createUser("+905550700203", "Cem"), dan = server.createUser("+905550700204", "Dan");
        // Ann follows Cem and has an open request to Dan. Bob and Ann have no link yet.
        Home.act(ann, cem, EInteractionType.FOLLOWING_REQUEST);
        Home.act(cem, ann, EInteractionType.FOLLOWERS_ACCEPT);
        Home.act(ann, dan, EInteractionType.FOLLOWING_REQUEST);
        // Only a premium user reaches the contacts page from the map tab. A free user gets the
        // premium page, as the next test shows.
        Screens.premium(ann, "loco_premium_1_month");
        // Bob's number has spaces and is shown without them. Zed is not a Loco user, so he is the
        // one to invite. Nil has no number and is not listed at all.
        Home.contacts("Bob", "+90 555 070 0202", "Cem", "+905550700203", "Dan", "+905550700204", "Zed", "+905550700299", "Nil", "");
        MainPage main = Home.open(ann);
        Screens.tab(main, ShowFollowingUsers.class).getView().findViewById(R.id.tv_sfu_button_1).performClick();
        Activity invite = Screens.next(InviteFollowContacts.class);
        screen = invite.getWindow().getDecorView();
        // Three contacts use Loco (Bob, Cem, Dan) and one does not (Zed), which gives the counts
        // in the headers.
        shows(Arrays.asList("Contacts on Loco (3)", "Invite to Loco (1)"), Arrays.asList("Bob", "Cem", "Dan", "Zed"));
        assertEquals(Arrays.asList("+905550700202", "+905550700203", "+905550700204", "+905550700299"), Home.texts(screen, R.id.tv_expand_content_phone));
        // There is one label per row, in list order: no link to Bob, Cem followed, Dan requested,
        // Zed to invite.
        assertEquals(Arrays.asList("Follow", "Unfollow", "Requested", "Invite"), labels());

        // Following Bob sends a request, so he lands in "requested" after Dan, not in "following".
        click("Bob", R.id.btn_expand_content_button_1);
        Screens.until(() -> labels().get(0).equals("Requested"));
        assertEquals(Arrays.asList("Cem"), Home.names(Home.following(ann).get("following")));
        assertEquals(Arrays.asList("Dan", "Bob"), Home.names(Home.following(ann).get("requested")));

        // On a requested row the third button withdraws the request, after a confirmation.
        click("Dan", R.id.iv_expand_content_btn_3);
        answer("Cancel your follow request?", DialogInterface.BUTTON_POSITIVE);
        Screens.until(() -> labels().get(2).equals("Follow"));
        assertEquals(Arrays.asList("Bob"), Home.names(Home.following(ann).get("requested")));

        click("Cem", R.id.iv_expand_content_btn_3);
        // Declining must leave the follow in place. The pause gives a call sent by mistake time to
        // reach the server before the check.
        answer("Do you want to unfollow?", DialogInterface.BUTTON_NEGATIVE);
        Screens.settle(300);
        assertEquals(Arrays.asList("Cem"), Home.names(Home.following(ann).get("following")));
        click("Cem", R.id.iv_expand_content_btn_3);
        answer("Do you want to unfollow?", DialogInterface.BUTTON_POSITIVE);
        Screens.until(() -> labels().get(1).equals("Follow"));
        assertTrue(Home.following(ann).get("following").isEmpty());

        // Inviting opens the SMS app at Zed's number, with a message that names LOCO.
        click("Zed", R.id.btn_expand_content_button_1);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+905550700299", sms.getData().getSchemeSpecificPart());
        assertTrue(sms.getStringExtra("sms_body").contains("LOCO"));

        ((EditText) invite.findViewById(R.id.et_contact_search)).setText(" ZE ");
        shows(Arrays.asList("Contacts on Loco (0)", "Invite to Loco (1)"), Arrays.asList("Zed"));
        invite.findViewById(R.id.btn_invite_follow_done).performClick();
        assertTrue(invite.isFinishing());
    }

    @Test
    public void freeUserGetsThePremiumPageFromTheInviteButton() throws Exception {
        MainPage main = Home.open(server.createUser("+905550700205", "Ece"));
        ShowFollowingUsers map = Screens.tab(main, ShowFollowingUsers.class);
        map.getView().findViewById(R.id.tv_sfu_button_1).performClick();
        Screens.settle(100);
        assertNotNull(map.getChildFragmentManager().findFragmentByTag("PremiumPage"));
        // The contacts page was not started.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void withoutContactsPermissionThePanelLeadsToTheAppSettings() throws Exception {
        Screens.signIn(server.createUser("+905550700206", "Fil"));
        Home.contacts("Zed", "+905550700299");
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // The page asks for the permission on start, through Dexter's own activity.
        InviteFollowContacts invite = Robolectric.buildActivity(InviteFollowContacts.class).setup().get();
        DexterActivity dexter = Screens.next(DexterActivity.class);
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        View panel = invite.findViewById(R.id.ly_invite_follow_no_permission);
        Screens.until(() -> panel.getVisibility() == View.VISIBLE);

        invite.findViewById(R.id.btn_invite_follow_no_permission).performClick();
        // Settings is started for a result, so coming back goes through the page's result handler.
        Intent settings = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // the user allows contacts there and comes back: the list loads
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The settings screen sets no result, so the page gets RESULT_CANCELED. It has to check
        // the permission again rather than the result code.
        shadowOf(invite).receiveResult(settings, Activity.RESULT_CANCELED, null);
        screen = invite.getWindow().getDecorView();
        shows(Arrays.asList("Contacts on Loco (0)", "Invite to Loco (1)"), Arrays.asList("Zed"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void contactSyncStoresTheDeviceContactsOnlyWithPermission() {
        // Gul's number loses its spaces. Nil, without a number, is never stored. Hap's number
        // keeps its leading 0 and gets no country code.
        Home.contacts("Gul", "+90 555 070 0207", "Nil", "", "Hap", "0555 070 0208");
        List<Exception> answers = new ArrayList<>();
        DBHelper stored = new DBHelper(app);
        // Each sync answers once, and a null exception means success.
        OnLocoPhoneContactManagerListener listener = (ok, e) -> answers.add(e);
        LocoPhoneContactManager.getInstance().addOnLocoPhoneContactManagerListener(listener);
        try {
            // as MainPage does on start: read the device, no server check
            shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
            LocoPhoneContactManager.getInstance().getContacts(app, true, false);
            assertEquals("No permission", answers.get(0).getMessage());
            assertEquals(0, stored.numberOfRows());

            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
            LocoPhoneContactManager.getInstance().getContacts(app, true, false);
            assertNull(answers.get(1));
            List<String> rows = new ArrayList<>();
            for (User user : stored.getAll()) {
                rows.add(user.getName() + " " + user.getPhoneNumber());
            }
            assertEquals(Arrays.asList("Gul +905550700207", "Hap 05550700208"), rows);
            // Two syncs gave exactly two answers.
            assertFalse(answers.size() > 2);

            // the permission is taken back later: the sync answers and the stored rows stay
            shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
            LocoPhoneContactManager.getInstance().getContacts(app, true, false);
            assertNotNull(answers.get(2));
            assertEquals(2, stored.numberOfRows());
        } finally {
            // The manager is a singleton, so a listener left in place would keep collecting the
            // syncs of later tests.
            LocoPhoneContactManager.getInstance().removeOnLocoPhoneContactManagerListener(listener);
            stored.close();
        }
    }

    /**
     * Polls until the headers and the names match at the same time, since the lists fill in after
     * the actions that change them.
     */
    private void shows(List<String> titles, List<String> names) {
        Screens.until(() -> titles.equals(Home.texts(screen, R.id.lc1ListHeader))
                && names.equals(Home.texts(screen, R.id.tv_expand_content_name)));
    }

    /** What each contact row offers: its one visible label (follow, requested, unfollow or invite). */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (String name : Home.texts(screen, R.id.tv_expand_content_name)) {
            View row = Home.row(screen, name);
            Button first = row.findViewById(R.id.btn_expand_content_button_1), second = row.findViewById(R.id.btn_expand_content_button_2);
            // A row shows either its first or its second button. The first wins when it is
            // visible.
            labels.add((first.getVisibility() == View.VISIBLE ? first : second).getText().toString());
        }
        return labels;
    }

    private void click(String name, int button) {
        // A name not on screen makes Home.row return null, and the test fails here.
        Home.row(screen, name).findViewById(button).performClick();
    }

    private static void answer(String question, int choice) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title first makes sure the click lands on the dialog this step expects, not
        // an older one.
        assertEquals(question, shadowOf(dialog).getTitle().toString());
        dialog.getButton(choice).performClick();
    }
}

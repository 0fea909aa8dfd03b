package com.lorviria.loco.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Notification;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.core.LocoPhoneContactManager;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.InviteFollowContacts;
import com.lorviria.loco.ui.fragments.ShowFollowingUsers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class NotificationCardsTest {

    /**
     * The server is shared between tests, so each test makes its users with phone numbers no other
     * test uses.
     */
    private final LocoServer server = LocoServer.shared();
    private ShowFollowingUsers map;

    /** The checked contacts live in a singleton that outlives the test: later tests start without them. */
    @After
    public void forgetCheckedContacts() {
        LocoPhoneContactManager.getInstance().clear();
    }

    @Test
    public void followRequestCardsAreAcceptedAndRejectedOnTheServer() throws Exception {
        String ann = server.createUser("+905550700301", "Ann"), bob = server.createUser("+905550700302", "Bob");
        String cem = server.createUser("+905550700303", "Cem");
        // Cards come one at a time in the order the interactions were made, so Bob's request shows
        // before Cem's.
        Home.act(bob, ann, EInteractionType.FOLLOWING_REQUEST);
        Home.act(cem, ann, EInteractionType.FOLLOWING_REQUEST);
        open(ann);
        card("Bob wants to follow you.", "Accept", "Reject");

        // Accept on Bob's card makes Bob a follower of Ann and brings up the next card.
        press(R.id.btn_notification_btn_1);
        card("Cem wants to follow you.", "Accept", "Reject");
        assertEquals(Arrays.asList("Ann"), Home.names(Home.following(bob).get("following")));

        // Rejecting the last request leaves Ann, a free user, with the premium offer card.
        press(R.id.btn_notification_btn_2);
        card("Become premium to follow your contacts.", "Become premium", null);
        assertTrue(Home.following(cem).get("requested").isEmpty());
        // Each answer notifies the requester on the server, with Ann as the sender.
        assertEquals(Arrays.asList("ACCEPT_REQUEST Ann"), notices(bob));
        assertEquals(Arrays.asList("REJECT_FOLLOW Ann"), notices(cem));
    }

    @Test
    public void noticesOfferTheirAnswersAndAreReadOnceAnswered() throws Exception {
        String ann = server.createUser("+905550700304", "Ann"), bob = server.createUser("+905550700305", "Bob");
        String cem = server.createUser("+905550700306", "Cem"), dan = server.createUser("+905550700307", "Dan");
        Home.act(ann, bob, EInteractionType.FOLLOWING_REQUEST);
        Home.act(bob, ann, EInteractionType.FOLLOWERS_ACCEPT);
        Home.act(ann, cem, EInteractionType.FOLLOWING_REQUEST);
        Home.act(cem, ann, EInteractionType.FOLLOWERS_REJECT);
        // A request followed by a cancel still leaves Ann a card, saying Dan stopped following.
        Home.act(dan, ann, EInteractionType.FOLLOWING_REQUEST);
        Home.act(dan, ann, EInteractionType.FOLLOWING_CANCEL);
        open(ann);
        card("Bob accepted your follow request.", "OK", null);

        // closing hides the card; the followings button brings it back, as it is still unread
        press(R.id.iv_notification_cancel);
        // Lets the close run on the main looper before waiting for the window to be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.until(() -> map.getChildFragmentManager().findFragmentByTag("NOTIFICATION_WINDOW") == null);
        map.getView().findViewById(R.id.rl_fum_followings).performClick();
        card("Bob accepted your follow request.", "OK", null);

        press(R.id.btn_notification_btn_1);
        card("Cem rejected your follow request.", "Follow", "Ignore");
        // Follow on a rejection asks again, so Cem is back among Ann's requested users.
        press(R.id.btn_notification_btn_1);
        card("Dan stopped following you.", "Follow", "Ignore");
        assertEquals(Arrays.asList("Cem"), Home.names(Home.following(ann).get("requested")));
        // Ignore on the last card gives way to the following preview, and every answered card is
        // now read on the server.
        press(R.id.btn_notification_btn_2);
        FragmentManager cards = map.getChildFragmentManager();
        Screens.until(() -> cards.findFragmentByTag("FOLLOWING_PREVIEW_WINDOW") != null);
        assertTrue(notices(ann).isEmpty());

        // After a refresh the read cards do not come back.
        map.getView().findViewById(R.id.rl_sfu_refresh).performClick();
        Screens.settle(1000);
        Screens.until(() -> cards.findFragmentByTag("FOLLOWING_PREVIEW_WINDOW") != null && cards.findFragmentByTag("NOTIFICATION_WINDOW") == null);
    }

    @Test
    public void withNoOneFollowedTheCardsLeadToContacts() throws Exception {
        String fil = server.createUser("+905550700308", "Fil");
        server.createUser("+905550700309", "Gul");
        Screens.premium(fil, "loco_premium_1_month");
        // Gul is a user and Zed is not. The contacts stay set for Hal's part below, which lists
        // both.
        Home.contacts("Gul", "+905550700309", "Zed", "+905550700399");
        open(fil);
        // Fil is premium and follows no one, so the first card leads to contacts.
        card("You are not following anyone yet.", "Find people", null);
        press(R.id.btn_notification_btn_1);
        InviteFollowContacts invite = Screens.next(InviteFollowContacts.class);
        View list = invite.findViewById(R.id.lvExpand);
        Screens.until(() -> Home.row(list, "Gul") != null);
        Home.row(list, "Gul").findViewById(R.id.btn_expand_content_button_1).performClick();
        Screens.until(() -> Home.names(Home.following(fil).get("requested")).equals(Arrays.asList("Gul")));
        Screens.settle(300);
        invite.findViewById(R.id.btn_invite_follow_done).performClick();

        // With one request pending and none accepted, the card now offers more invites.
        map.getView().findViewById(R.id.rl_fum_followings).performClick();
        card("Nobody has accepted your follow requests yet.", "Invite more", null);
        press(R.id.btn_notification_btn_1);
        assertEquals(InviteFollowContacts.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a free user with contacts access sees them checked on the server, and is offered premium
        open(server.createUser("+905550700310", "Hal"));
        card("Become premium to follow your contacts.", "Become premium", null);
        View contacts = map.getView().findViewById(R.id.recyclerview_contact_list);
        Screens.until(() -> Home.texts(contacts, R.id.tv_sfu_fiw_name).equals(Arrays.asList("Gul", "Zed")));
        press(R.id.btn_notification_btn_1);
        Screens.settle(100);
        assertNotNull(map.getChildFragmentManager().findFragmentByTag("PremiumPage"));
    }

    /**
     * Opens the app as this user and keeps its following-users tab for the helpers below.
     */
    private void open(String token) throws Exception {
        map = Screens.tab(Home.open(token), ShowFollowingUsers.class);
    }

    /** Waits for the card with this text, and checks its buttons (null: not shown). */
    private void card(String info, String button1, String button2) {
        View frame = map.getView().findViewById(R.id.frame_sfu_info_window);
        Screens.until(() -> Home.texts(frame, R.id.tv_notification_info).equals(Arrays.asList(info)));
        assertEquals(button1, label(frame.findViewById(R.id.btn_notification_btn_1)));
        assertEquals(button2, label(frame.findViewById(R.id.btn_notification_btn_2)));
    }

    private static String label(View button) {
        // A button that is not visible counts as not shown, whatever its text.
        return button.getVisibility() == View.VISIBLE ? Home.texts(button, button.getId()).get(0) : null;
    }

    private void press(int id) {
        map.getView().findViewById(R.id.frame_sfu_info_window).findViewById(id).performClick();
    }

    /** The server's notifications of this user: type and sender. */
    private List<String> notices(String token) {
        // The callback's list is kept, and the wait ends once the callback has run.
        List<List<Notification>> answer = new ArrayList<>();
        LocoApiManager.getInstance().getNotifications(new Token(token), (list, e) -> answer.add(list));
        Screens.until(() -> !answer.isEmpty());
        List<String> texts = new ArrayList<>();
        for (Notification n : answer.get(0)) {
            texts.add(n.getEType() + " " + n.getName());
        }
        return texts;
    }
}

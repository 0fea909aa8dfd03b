package com.lorviria.loco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorviria.loco.api.datas.Notification;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.enums.ENotificationType;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowApiTest {

    private final LocoServer server = LocoServer.shared();
    /**
     * ann and bob hold tokens for the acting side, and annId and bobId hold the user ids of the
     * target side.
     */
    private String ann, bob, annId, bobId;

    /** Two users of their own for each test: the server keeps its state for the whole run. */
    private void users(String annNumber, String bobNumber) {
        ann = server.createUser(annNumber, "Ann");
        bob = server.createUser(bobNumber, "Bob");
        annId = (String) server.user(ann).get("user_id");
        bobId = (String) server.user(bob).get("user_id");
    }

    @Test
    public void requestAcceptedShowsOnBothSidesAndIsNotified() {
        users("+905550000201", "+905550000202");
        Answer.interact(ann, bobId, EInteractionType.FOLLOWING_REQUEST);
        // In the followers view, "requested" holds incoming requests. In the following view it
        // holds outgoing ones.
        assertEquals("Ann", lists(bob, false).get("requested").get(0).getName());
        assertEquals(bobId, lists(ann, true).get("requested").get(0).getUserId());

        Answer.interact(bob, annId, EInteractionType.FOLLOWERS_ACCEPT);
        assertEquals(annId, lists(bob, false).get("followers").get(0).getUserId());
        assertEquals("Bob", lists(ann, true).get("following").get(0).getName());
        // Accepting notifies only the requester. The user who accepted gets nothing.
        assertTrue(notifications(bob).isEmpty());
        Notification accepted = notifications(ann).get(0);
        assertEquals(ENotificationType.ACCEPT_REQUEST, accepted.getEType());
        assertEquals("Bob", accepted.getName());

        Answer<List<Notification>> read = new Answer<>();
        // Marking a notification read answers with the notifications still left, which is none
        // here.
        LocoApiManager.getInstance().sendNotificationRead(new Token(ann), accepted.getNotificationId(), read);
        assertTrue(read.ok().isEmpty());
        assertTrue(notifications(ann).isEmpty());

        // The followed user removing a follower ends the follow on both sides.
        Answer.interact(bob, annId, EInteractionType.FOLLOWERS_REMOVE);
        assertTrue(lists(bob, false).get("followers").isEmpty());
        assertTrue(lists(ann, true).get("following").isEmpty());
    }

    @Test
    public void rejectedAndCancelledRequestsLeaveNoFollow() {
        users("+905550000203", "+905550000204");
        Answer.interact(ann, bobId, EInteractionType.FOLLOWING_REQUEST);
        Answer.interact(bob, annId, EInteractionType.FOLLOWERS_REJECT);
        assertTrue(lists(ann, true).get("requested").isEmpty());
        // A rejection notifies the requester.
        assertEquals(ENotificationType.REJECT_FOLLOW, notifications(ann).get(0).getEType());

        // A rejected request can be sent again.
        Answer.interact(ann, bobId, EInteractionType.FOLLOWING_REQUEST);
        Answer.interact(ann, bobId, EInteractionType.FOLLOWING_CANCEL);
        assertTrue(lists(bob, false).get("requested").isEmpty());
        // A cancellation notifies the target of the request.
        assertEquals(ENotificationType.CANCEL_FOLLOW, notifications(bob).get(0).getEType());

        // LocoUserManager.interact takes no token, so Bob's token is set on LocoAppManager first.
        LocoAppManager.getInstance().setToken(new Token(bob));
        Answer<Boolean> again = new Answer<>();
        LocoUserManager.getInstance().interact(annId, EInteractionType.FOLLOWERS_ACCEPT, again);
        // Accepting a request that was already cancelled fails instead of creating a follow.
        LocoException error = again.await().error;
        assertNotNull(error);
        assertEquals("No such request", error.getMessage());
    }

    /**
     * following=true reads the following lists, and false reads the followers lists. Both are
     * keyed by list name.
     */
    private static HashMap<String, List<User>> lists(String token, boolean following) {
        Answer<HashMap<String, List<User>>> answer = new Answer<>();
        if (following) {
            LocoApiManager.getInstance().getFollowingFromService(new Token(token), answer);
        } else {
            LocoApiManager.getInstance().getFollowersFromService(new Token(token), answer);
        }
        return answer.ok();
    }

    private static List<Notification> notifications(String token) {
        Answer<List<Notification>> answer = new Answer<>();
        LocoApiManager.getInstance().getNotifications(new Token(token), answer);
        return answer.ok();
    }
}

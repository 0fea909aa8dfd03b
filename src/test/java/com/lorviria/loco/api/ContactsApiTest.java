package com.lorviria.loco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorviria.loco.api.datas.PhoneNumber;
import com.lorviria.loco.api.datas.PhoneNumberStatus;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.enums.EUserStatus;
import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsApiTest {

    private final LocoServer server = LocoServer.shared();

    @Test
    public void numbersAreCheckedAgainstRegisteredUsersAndFollows() {
        // Each number belongs to this test alone, because the shared server keeps every user for
        // the whole run.
        Token me = new Token(server.createUser("+905550000301", "Me")), friend = new Token(server.createUser("+905550000302", "Friend"));
        String friendId = (String) server.user(friend.getToken()).get("user_id");
        String askedId = (String) server.user(server.createUser("+905550000303", "Asked")).get("user_id");
        // This user is registered but has no relation to me.
        server.createUser("+905550000304", "Other");
        // This request is never answered, so it stays pending. The friend's request is accepted
        // below.
        Answer.interact(me.getToken(), askedId, EInteractionType.FOLLOWING_REQUEST);
        Answer.interact(me.getToken(), friendId, EInteractionType.FOLLOWING_REQUEST);
        Answer.interact(friend.getToken(), (String) server.user(me.getToken()).get("user_id"), EInteractionType.FOLLOWERS_ACCEPT);

        Answer<List<PhoneNumberStatus>> check = new Answer<>();
        // Results are asserted by index, so they must come back in the order the numbers were
        // sent. The last number is written with a 00 prefix and spaces but still matches the user
        // ending 0304.
        LocoApiManager.getInstance().checkNumberStatus(me, Arrays.asList(new PhoneNumber("+905550000399"),
                new PhoneNumber("+905550000302"), new PhoneNumber("+905550000303"), new PhoneNumber("0090 555 000 03 04")), check);
        List<PhoneNumberStatus> result = check.ok();
        assertEquals(EUserStatus.USER_NOT_REGISTERED, result.get(0).getStatus());
        // A number with no account carries no user id.
        assertNull(result.get(0).getUserId());
        assertEquals(EUserStatus.USER_FOLLOWING, result.get(1).getStatus());
        assertEquals(friendId, result.get(1).getUserId());
        assertEquals(EUserStatus.SENT_FOLLOW_REQUEST, result.get(2).getStatus());
        // The number is echoed back as sent, not normalised.
        assertEquals("0090 555 000 03 04", result.get(3).getPhoneNumber());
        assertEquals(EUserStatus.USER_REGISTERED_INVITED_BY_OTHER, result.get(3).getStatus());
    }

}

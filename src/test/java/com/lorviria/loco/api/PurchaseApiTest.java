package com.lorviria.loco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.gson.Gson;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.inapp.data.Card;
import com.lorviria.loco.inapp.data.SecurionCustomError;
import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseApiTest {

    private final LocoServer server = LocoServer.shared();

    @Test
    public void purchaseIsDeclinedUntilTheServerApprovesItAndPremiumOpensHistory() {
        Token ann = new Token(server.createUser("+905550000701", "Ann")), bob = new Token(server.createUser("+905550000702", "Bob"));
        String bobId = (String) server.user(bob.getToken()).get("user_id");
        Answer.interact(ann.getToken(), bobId, EInteractionType.FOLLOWING_REQUEST);
        Answer.interact(bob.getToken(), (String) server.user(ann.getToken()).get("user_id"), EInteractionType.FOLLOWERS_ACCEPT);
        Location here = new Location("gps");
        here.setLatitude(40.99);
        here.setLongitude(29.02);
        // These Answers are not awaited. The until below waits on the server's own record instead.
        LocoApiManager.getInstance().saveLocation(bob, here, 64, new Answer<Boolean>());
        LocoApiManager.getInstance().saveLocation(ann, here, 64, new Answer<Boolean>());
        Answer.until(() -> server.user(bob.getToken()).get("location_id") != null && server.user(ann.getToken()).get("location_id") != null);

        // The same card is declined here and approved after setPurchaseApproval(true), so only the
        // server flag decides.
        Answer<Premium> declined = subscribe(ann);
        assertNotNull(declined.await().error);
        // The error is round-tripped through Gson so it can be read as a SecurionCustomError,
        // whatever type getError returns.
        assertEquals("card_declined", new Gson().fromJson(new Gson().toJson(declined.data.getError()), SecurionCustomError.class).getCode());
        assertFalse(premium(ann).isPremium());
        // Without premium, neither a followed user's locations nor one's own are listed.
        assertTrue(locations(ann, bobId).isEmpty());
        assertTrue(locations(ann, null).isEmpty());

        // The flag is reset in finally because the server is shared by every later test.
        server.setPurchaseApproval(true);
        try {
            assertTrue(subscribe(ann).ok().isPremium());
        } finally {
            server.setPurchaseApproval(false);
        }
        assertEquals("loco_premium_1_month", premium(ann).getPlanId());
        Answer<Premium> state = new Answer<>();
        LocoApiManager.getInstance().getPurchaseState(ann, state);
        assertTrue(state.ok().isPremium());
        // Bob saved exactly one location.
        assertEquals(1, locations(ann, bobId).size());
        assertEquals(40.99, locations(ann, null).get(0).getLatitude(), 1e-9);
        Answer<List<User>> preview = new Answer<>();
        LocoApiManager.getInstance().getPreviewFromService(ann, 0, 0, preview);
        assertTrue(preview.ok().get(0).isShowHistory() && preview.data.get(0).isShow24Hours());

        Answer<Boolean> cancelled = new Answer<>();
        // The plan id used here is the one reported by getPurchaseState.
        LocoApiManager.getInstance().unSubscribe(ann, state.data.getPlanId(), cancelled);
        assertTrue(cancelled.ok());
        assertFalse(premium(ann).isPremium());
    }

    private static Answer<Premium> subscribe(Token token) {
        Card card = new Card();
        card.setEmail("ann@example.com");
        card.setCardNumber("4242 4242 4242 4242");
        card.setMonth("12");
        card.setYear("30");
        card.setCvc("123");
        // The holder name is left empty. Card data does not change the outcome.
        card.setHolderName("");
        Answer<Premium> answer = new Answer<>();
        LocoApiManager.getInstance().subscribe(token, "loco_premium_1_month", card, answer);
        return answer;
    }

    private static Premium premium(Token token) {
        Answer<Premium> answer = new Answer<>();
        LocoApiManager.getInstance().getPremium(token, answer);
        return answer.ok();
    }

    private static List<com.lorviria.loco.api.datas.Location> locations(Token token, String userId) {
        Answer<List<com.lorviria.loco.api.datas.Location>> answer = new Answer<>();
        if (userId == null) {
            LocoApiManager.getInstance().getMyLocationListFromService(token, answer);
        } else {
            LocoApiManager.getInstance().getLocationListFromService(token, userId, answer);
        }
        return answer.ok();
    }
}

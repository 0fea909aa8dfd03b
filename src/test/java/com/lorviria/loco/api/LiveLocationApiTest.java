package com.lorviria.loco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.lorviria.loco.api.datas.LiveData;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.server.LocoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LiveLocationApiTest {

    private final LocoServer server = LocoServer.shared();

    @After
    public void closeSocket() {
        LocoLive.getInstance().release();
    }

    @Test
    public void savedLocationReachesTheFollowerByPreviewAndSocket() throws Exception {
        String ann = server.createUser("+905550000401", "Ann"), bob = server.createUser("+905550000402", "Bob");
        String bobId = (String) server.user(bob).get("user_id");
        Answer.interact(ann, bobId, EInteractionType.FOLLOWING_REQUEST);
        Answer.interact(bob, (String) server.user(ann).get("user_id"), EInteractionType.FOLLOWERS_ACCEPT);

        // The socket is opened while Ann's token is set. Ann follows Bob, so she is the one who
        // receives his movement.
        as(ann);
        // Events are added from the socket callback while this thread polls, hence a thread-safe
        // list.
        List<LiveData> live = new CopyOnWriteArrayList<>();
        LocoLive.getInstance().initialize();
        LocoLive.getInstance().addOnLocoLiveMovementListener(live::add);
        LocoLive.getInstance().connect();
        Answer.until(() -> LocoLive.getInstance().isConnected());
        // the app goes to the background and comes back, as LocoApplication sees it
        LocoLive.getInstance().disconnect();
        Answer.until(() -> !LocoLive.getInstance().isConnected());
        LocoLive.getInstance().connect();
        Answer.until(() -> LocoLive.getInstance().isConnected());

        as(bob);
        Location here = new Location("gps");
        here.setLatitude(41.0082);
        here.setLongitude(28.9784);
        Answer<Boolean> saved = new Answer<>();
        LocoApiManager.getInstance().saveLocation(token(bob), here, 87, saved);
        assertTrue(saved.ok());

        Answer.until(() -> !live.isEmpty());
        // The 300 ms wait lets any duplicate event arrive, so that exactly one can be asserted.
        Thread.sleep(300);
        assertEquals(1, live.size());
        // Live data carries the user id as a long. The server map holds it as a string.
        assertEquals(Long.parseLong(bobId), live.get(0).getUserId());
        assertEquals(41.0082, live.get(0).getLatitude(), 1e-9);
        assertEquals(87, live.get(0).getBattery());

        Answer<List<User>> preview = new Answer<>();
        LocoApiManager.getInstance().getPreviewFromService(token(ann), 41.0, 28.9, preview);
        User seen = preview.ok().get(0);
        assertEquals(bobId, seen.getUserId());
        assertEquals(28.9784, seen.getLongitude(), 1e-9);
        assertTrue(seen.isShowPin() && seen.isShowInfoWindow());
        // Without premium, history and the 24-hour view stay hidden. PurchaseApiTest shows them
        // opening with premium.
        assertTrue(!seen.isShowHistory() && !seen.isShow24Hours());
        assertEquals(87, seen.getBattery());

        Answer<String> place = new Answer<>();
        LocoApiManager.getInstance().whereAmI(token(ann), seen.getLocationId(), place);
        // The text is latitude and longitude with five decimals. For example, 41.0082 becomes
        // "41.00820".
        assertEquals("41.00820, 28.97840", place.ok());
    }

    private static Token token(String t) {
        return new Token(t);
    }

    private static void as(String t) {
        LocoAppManager.getInstance().setToken(token(t));
    }
}

package com.lorviria.loco.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.lorviria.loco.api.datas.History;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.Zone;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.server.LocoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoneApiTest {

    private final LocoServer server = LocoServer.shared();

    @Test
    public void zonesAreSavedListedDeletedAndEntriesRecorded() {
        Token ann = new Token(server.createUser("+905550000501", "Ann")), bob = new Token(server.createUser("+905550000502", "Bob"));
        // Ann follows Bob, so Bob's movements are recorded against Ann's zone.
        Answer.interact(ann.getToken(), (String) server.user(bob.getToken()).get("user_id"), EInteractionType.FOLLOWING_REQUEST);
        Answer.interact(bob.getToken(), (String) server.user(ann.getToken()).get("user_id"), EInteractionType.FOLLOWERS_ACCEPT);

        Answer<Boolean> saved = new Answer<>();
        LocoApiManager.getInstance().saveZone(ann, 41.0, 29.0, 500, "School", saved);
        assertTrue(saved.ok());
        Zone school = zones(ann).get(0);
        assertEquals("School", school.getName());
        assertEquals(29.0, school.getLongitude(), 1e-9);
        assertEquals(500, school.getRadius());

        // This fix is about 11 km from the centre, outside radius 500. The next is about 140 m
        // away, inside it.
        save(bob, 41.1, 29.0);
        save(bob, 41.001, 29.001);
        Answer<List<History>> history = new Answer<>();
        LocoApiManager.getInstance().getHistoryFromService(ann, history);
        History entry = history.ok().get(0);
        // Only the fix inside the zone leaves an entry.
        assertEquals(1, history.data.size());
        assertEquals(1, entry.getHistoryType());
        assertEquals(1, entry.getState());
        assertEquals("School", entry.getZoneName());
        assertEquals(school.getId(), entry.getZoneId());

        Answer<Boolean> deleted = new Answer<>();
        LocoApiManager.getInstance().deleteZone(ann, school.getId(), deleted);
        assertTrue(deleted.ok());
        assertTrue(zones(ann).isEmpty());
    }

    private static List<Zone> zones(Token token) {
        Answer<List<Zone>> zones = new Answer<>();
        LocoApiManager.getInstance().fetchMyZoneList(token, zones);
        return zones.ok();
    }

    private static void save(Token token, double latitude, double longitude) {
        Location here = new Location("gps");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        Answer<Boolean> saved = new Answer<>();
        LocoApiManager.getInstance().saveLocation(token, here, 50, saved);
        assertTrue(saved.ok());
    }
}

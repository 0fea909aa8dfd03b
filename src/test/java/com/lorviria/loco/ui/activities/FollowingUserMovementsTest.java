package com.lorviria.loco.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.Screens;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.MapTab;
import com.lorviria.loco.ui.fragments.LocationDetails;
import com.lorviria.loco.ui.fragments.PremiumPage;
import com.lorviria.loco.ui.fragments.ShowFollowingUsers;
import com.lorviria.loco.ui.fragments.Tab1MyAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowingUserMovementsTest {

    private final LocoServer server = LocoServer.shared();

    /**
     * LocoLive is reached through getInstance and lives past the test, so it is released after
     * each one.
     */
    @After
    public void closeSocket() {
        LocoLive.getInstance().release();
    }

    @Test
    public void premiumViewerOpensAFollowedUsersDayFromTheDetailWindowAndStepsThroughItsPins() throws Exception {
        String mia = MapTab.onboarded("+905550800201", "Mia");
        String ann = server.createUser("+905550800202", "Ann");
        Screens.premium(mia, "loco_premium_1_month");
        MapTab.follows(mia, ann);
        // Ann's three places, oldest first, are a, b and c below.
        MapTab.at(ann, 41.00, 29.00, 90);
        MapTab.at(ann, 41.01, 29.01, 85);
        MapTab.at(ann, 41.02, 29.03, 80);

        ShowFollowingUsers tab = Screens.tab(MapTab.open(mia, 41.0, 28.95), ShowFollowingUsers.class);
        GoogleMap map = MapTab.map(tab.getChildFragmentManager(), R.id.map_sfu);
        Screens.until(() -> MapTab.marker(map, "Ann") != null);
        map.clickMarker(MapTab.marker(map, "Ann"));
        tab.getView().findViewById(R.id.tv_sf_dw_button_1).performClick();
        FollowingUserMovements movements = Screens.next(FollowingUserMovements.class);
        assertEquals("Ann", movements.getSupportActionBar().getTitle());

        GoogleMap day = MapTab.map(movements.getSupportFragmentManager(), R.id.map_fum);
        // Five markers means three pins and one arrow between each two consecutive pins.
        Screens.until(() -> day.getMarkers().size() == 5);
        List<LatLng> pins = new ArrayList<>(), arrows = new ArrayList<>();
        for (Marker marker : day.getMarkers()) {
            (marker.getTag() != null ? pins : arrows).add(marker.getPosition());
        }
        LatLng a = new LatLng(41.00, 29.00), b = new LatLng(41.01, 29.01), c = new LatLng(41.02, 29.03);
        // Pins come newest first, c then b then a, and the line is drawn in the same order.
        assertEquals(Arrays.asList(c, b, a), pins);
        assertEquals(2, arrows.size());
        // Arrows sit midway along each segment. Between c and b the latitude is (41.02 + 41.01) /
        // 2 = 41.015, and between b and a the longitude is (29.01 + 29.00) / 2 = 29.005.
        assertEquals(41.015, arrows.get(0).latitude, 1e-9);
        assertEquals(29.005, arrows.get(1).longitude, 1e-9);
        assertEquals(Arrays.asList(c, b, a), day.getPolylines().get(0).getPoints());
        // For a premium viewer there is no free-member overlay, and loading has finished.
        assertEquals(View.GONE, movements.findViewById(R.id.rl_free_member_background).getVisibility());
        assertEquals(View.INVISIBLE, movements.findViewById(R.id.pb_fum_progressbar).getVisibility());

        LocationDetails details = (LocationDetails) movements.getSupportFragmentManager().findFragmentById(R.id.fragment_location_details);
        assertFalse(details.isHidden());
        assertEquals("Ann", text(movements, R.id.tv_fum_details_name));
        // Pins are numbered oldest first from 1, and the newest pin, number 3, is selected at the
        // start.
        selected(movements, "3", "Near 41.02000, 29.03000");
        movements.findViewById(R.id.ly_fum_previous_location).performClick();
        selected(movements, "2", "Near 41.01000, 29.01000");
        movements.findViewById(R.id.ly_fum_next_location).performClick();
        selected(movements, "3", "Near 41.02000, 29.03000");
        // Next from the newest pin wraps round to pin 1.
        movements.findViewById(R.id.ly_fum_next_location).performClick();
        selected(movements, "1", "Near 41.00000, 29.00000");
        day.clickMarker(day.getMarkers().get(1)); // the pin at b
        selected(movements, "2", "Near 41.01000, 29.01000");
        // The duration reads as a clock time followed by a count of seconds.
        assertTrue(text(movements, R.id.tv_fum_details_duration).matches("\\d\\d:\\d\\d - \\d+ sec"));
    }

    @Test
    public void ownDayFromTheAccountTabIsOfferedToAFreeUserAndShownOncePremium() throws Exception {
        String mia = MapTab.onboarded("+905550800211", "Mia");
        String ann = server.createUser("+905550800212", "Ann");
        MapTab.follows(ann, mia);
        MapTab.at(mia, 41.10, 29.10, 70);
        MapTab.at(mia, 41.12, 29.11, 65);

        MainPage main = MapTab.open(mia, 41.12, 29.11);
        View account = Screens.fragment(main.getSupportFragmentManager(), Tab1MyAccount.class).getView();
        account.findViewById(R.id.my_locations_tab1_new).performClick();
        // A free user's own day opens on the offer rather than on the map.
        FollowingUserMovements offer = Screens.next(FollowingUserMovements.class);
        assertEquals(offer.getString(R.string.my_location), offer.getSupportActionBar().getTitle());
        Button become = offer.findViewById(R.id.tv_my_location_btn);
        Screens.until(() -> become.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.rl_free_member_background).getVisibility());
        assertEquals(offer.getString(R.string.tv_my_location_text), text(offer, R.id.tv_my_location_text));
        // The free user gets no markers at all.
        assertTrue(MapTab.map(offer.getSupportFragmentManager(), R.id.map_fum).getMarkers().isEmpty());
        become.performClick();
        Screens.settle(100);
        assertTrue(offer.getSupportFragmentManager().findFragmentByTag("PremiumPage") instanceof PremiumPage);

        Screens.premium(mia, "loco_premium_1_month");
        account.findViewById(R.id.my_locations_tab1_new).performClick();
        FollowingUserMovements own = Screens.next(FollowingUserMovements.class);
        GoogleMap day = MapTab.map(own.getSupportFragmentManager(), R.id.map_fum);
        // Two places give three markers: two pins and one arrow.
        Screens.until(() -> day.getMarkers().size() == 3);
        assertEquals(Arrays.asList(new LatLng(41.12, 29.11), new LatLng(41.10, 29.10)), day.getPolylines().get(0).getPoints());
        assertEquals(View.GONE, own.findViewById(R.id.rl_free_member_background).getVisibility());
        // Once premium, the newest of the two places is selected first, as number 2.
        selected(own, "2", "Near 41.12000, 29.11000");
        assertEquals("Mia", text(own, R.id.tv_fum_details_name));
    }

    @Test
    public void aPremiumUserWithoutLocationsGetsTheMessageAndNoUserIdClosesTheScreen() {
        String mia = server.createUser("+905550800221", "Mia");
        Screens.premium(mia, "loco_premium_1_month");
        Screens.signIn(mia);
        // The current user and premium are filled in here, because this screen is started without
        // Dispatcher or MainPage.
        LocoUserManager.getInstance().setCurrentUser(Screens.call(done -> LocoApiManager.getInstance().getUserInfo(new Token(mia), done)));
        LocoAppManager.getInstance().setPremium(Screens.call(done -> LocoApiManager.getInstance().getPremium(new Token(mia), done)));

        Intent own = new Intent(RuntimeEnvironment.getApplication(), FollowingUserMovements.class)
                .putExtra("user_id", Screens.userId(mia)).putExtra("user_name", "Mia");
        FollowingUserMovements empty = Robolectric.buildActivity(FollowingUserMovements.class, own).setup().get();
        // The message is filled in only after the server has answered with no locations.
        Screens.until(() -> !text(empty, R.id.tv_my_location_text).isEmpty());
        assertEquals(empty.getString(R.string.my_location_warning), text(empty, R.id.tv_my_location_text));
        assertEquals(View.GONE, empty.findViewById(R.id.tv_my_location_btn).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.pb_fum_progressbar).getVisibility());

        // Without a user_id extra the screen finishes at once.
        assertTrue(Robolectric.buildActivity(FollowingUserMovements.class).setup().get().isFinishing());
    }

    /** The details panel shows this pin number and, once the server answered, this place. */
    private static void selected(FollowingUserMovements movements, String number, String place) {
        Screens.until(() -> text(movements, R.id.tv_fum_details_near).equals(place));
        assertEquals(number, text(movements, R.id.tv_fum_details_location_no));
    }

    private static String text(android.app.Activity movements, int id) {
        TextView view = movements.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}

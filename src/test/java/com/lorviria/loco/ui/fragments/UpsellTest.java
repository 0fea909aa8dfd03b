package com.lorviria.loco.ui.fragments;

import static com.lorviria.loco.ui.fragments.PremiumPageTest.mainPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.FollowingUserMovements;
import com.lorviria.loco.ui.activities.InviteFollowContacts;
import com.lorviria.loco.ui.activities.MainPage;
import com.lorviria.loco.ui.activities.Zones;
import com.lorviria.loco.ui.viewholders.NContactVH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The offers of a free user open the premium page; a premium user gets the features instead. */
@RunWith(RobolectricTestRunner.class)
public class UpsellTest {

    private final LocoServer server = LocoServer.shared();

    @Test
    public void everyOfferOfAFreeUserOpensThePremiumPage() {
        String token = server.createUser("+905551000011", "Ada");
        // This runs before mainPage, so the fetches there already find the follow.
        User bob = followsSomeoneWhoMoved(token, "+905551000012");
        MainPage main = mainPage(token);
        ShowFollowingUsers map = Screens.tab(main, ShowFollowingUsers.class);
        opens(map, map.getView().findViewById(R.id.tv_sfu_button_1));
        Fragment strip = strip(map);
        // The strip comes up only after the accepted-follow card is read.
        opens(strip, strip.getView().findViewById(R.id.tv_fiw_button));

        FollowingPreviewDetailWindow detail = pin(map, bob);
        detail.getView().findViewById(R.id.tv_sf_dw_button_1).performClick();
        Screens.settle(50);
        // The zone and speed offer is a dialog in the detail window's own fragment manager; its
        // button leads on to the premium page.
        ZoneSpeedBecomePremiumDialogFragment zoneSpeed = (ZoneSpeedBecomePremiumDialogFragment) detail.getChildFragmentManager().findFragmentByTag("ZoneSpeedBecomePremiumDialogFragment");
        assertEquals(main.getString(R.string.zone_speed_dialog_fragment_title_2), ((TextView) zoneSpeed.getView().findViewById(R.id.tv_zone_speed_dialog_title_2)).getText().toString());
        opens(zoneSpeed, zoneSpeed.getView().findViewById(R.id.btn_become_premium_red));

        // A row inflated off screen is enough: the view holder alone opens the page from the
        // photo, in the activity's fragment manager.
        View row = LayoutInflater.from(main).inflate(R.layout.following_info_list_content, null);
        new NContactVH(row).bind(bob);
        row.findViewById(R.id.iv_sfu_fiw_photo).performClick();
        shows(main.getSupportFragmentManager());

        Screens.tab(main, Tab1MyAccount.class).getView().findViewById(R.id.my_locations_tab1_new).performClick();
        FollowingUserMovements movements = Screens.next(FollowingUserMovements.class);
        View upgrade = movements.findViewById(R.id.tv_my_location_btn);
        // The upgrade button shows only once the screen knows the user is free.
        Screens.until(() -> upgrade.getVisibility() == View.VISIBLE);
        upgrade.performClick();
        shows(movements.getSupportFragmentManager());

        Zones zones = zones();
        Fragment offer = zones.getSupportFragmentManager().findFragmentByTag("BecomePremiumDialogFragment");
        offer.getView().findViewById(R.id.btn_become_premium_dialog).performClick();
        shows(zones.getSupportFragmentManager());
        // The zones offer closes itself when the premium page opens.
        assertNull(zones.getSupportFragmentManager().findFragmentByTag("BecomePremiumDialogFragment"));
    }

    @Test
    public void premiumUserGetsTheFeaturesInsteadOfTheOffers() {
        String token = server.createUser("+905551000013", "Ben");
        User cem = followsSomeoneWhoMoved(token, "+905551000014");
        // The user is made premium before mainPage, so the premium fetch there sees it.
        Screens.premium(token, "loco_premium_1_month");
        MainPage main = mainPage(token);
        ShowFollowingUsers map = Screens.tab(main, ShowFollowingUsers.class);
        map.getView().findViewById(R.id.tv_sfu_button_1).performClick();
        // The invite button starts InviteFollowContacts instead of offering premium.
        Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InviteFollowContacts.class.getName(), invite.getComponent().getClassName());
        Fragment strip = strip(map);
        assertEquals(View.GONE, strip.getView().findViewById(R.id.tv_fiw_button).getVisibility());

        // The same detail button now opens the movements screen directly.
        pin(map, cem).getView().findViewById(R.id.tv_sf_dw_button_1).performClick();
        FollowingUserMovements movements = Screens.next(FollowingUserMovements.class);
        Screens.until(() -> movements.findViewById(R.id.rl_free_member_background).getVisibility() == View.GONE);
        assertEquals(View.GONE, movements.findViewById(R.id.tv_my_location_btn).getVisibility());

        Zones zones = zones();
        assertNull(zones.getSupportFragmentManager().findFragmentByTag("BecomePremiumDialogFragment"));
    }

    /** A new user who saved a location and accepted the follow of the user of this token. */
    private User followsSomeoneWhoMoved(String token, String number) {
        String other = server.createUser(number, "Bob");
        Location here = new Location("gps");
        here.setLatitude(41.01);
        here.setLongitude(28.97);
        boolean[] saved = {false};
        LocoApiManager.getInstance().saveLocation(new Token(other), here, 64, (ok, e) -> saved[0] = e == null);
        // The location must be stored before the follow, so the follower's map has a position for
        // this user.
        Screens.until(() -> saved[0]);
        String otherId = (String) server.user(other).get("user_id");
        // Request, then acceptance, each sent as its own user.
        act(token, otherId, EInteractionType.FOLLOWING_REQUEST);
        act(other, (String) server.user(token).get("user_id"), EInteractionType.FOLLOWERS_ACCEPT);
        // Only id and name are set; pin matches markers by the id.
        User user = new User();
        user.setUserId(otherId);
        user.setName("Bob");
        return user;
    }

    private static void act(String token, String userId, EInteractionType type) {
        // The action goes out under the app's current token, so that token is set to the acting
        // user first and stays on the last one; mainPage, called after this, signs in the test's
        // user.
        LocoAppManager.getInstance().setToken(new Token(token));
        boolean[] done = {false};
        LocoUserManager.getInstance().interact(userId, type, (ok, e) -> done[0] = e == null);
        Screens.until(() -> done[0]);
    }

    /** The strip of followed users on the map tab, once the card of the accepted follow is read (OK). */
    private static Fragment strip(ShowFollowingUsers map) {
        // The card must be read with OK before the strip is added.
        Screens.until(() -> map.getChildFragmentManager().findFragmentByTag("NOTIFICATION_WINDOW") != null);
        map.getChildFragmentManager().findFragmentByTag("NOTIFICATION_WINDOW").getView().findViewById(R.id.btn_notification_btn_1).performClick();
        Screens.until(() -> map.getChildFragmentManager().findFragmentByTag("FOLLOWING_PREVIEW_WINDOW") != null);
        return map.getChildFragmentManager().findFragmentByTag("FOLLOWING_PREVIEW_WINDOW");
    }

    /** Taps the user's pin on the map tab; its detail window comes up. */
    private static FollowingPreviewDetailWindow pin(ShowFollowingUsers map, User user) {
        GoogleMap[] google = {null};
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_sfu)).getMapAsync(m -> google[0] = m);
        Marker[] pin = {null};
        Screens.until(() -> {
            for (Marker m : google[0] == null ? new ArrayList<Marker>() : google[0].getMarkers()) {
                // Markers are matched by the id of the User in their tag, since the User given
                // here is a separate object.
                if (m.getTag() instanceof User && user.getUserId().equals(((User) m.getTag()).getUserId())) {
                    pin[0] = m;
                }
            }
            return pin[0] != null;
        });
        google[0].clickMarker(pin[0]);
        Screens.settle(50);
        FollowingPreviewDetailWindow detail = (FollowingPreviewDetailWindow) map.getChildFragmentManager().findFragmentByTag("FOLLOWING_DETAIL_WINDOW");
        assertFalse(detail.isHidden());
        return detail;
    }

    /** Zones, opened by a user who allowed location. */
    private static Zones zones() {
        // Permission comes first, so Zones starts as it would for a user who allowed location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Zones zones = Robolectric.buildActivity(Zones.class).setup().get();
        Screens.settle(50);
        return zones;
    }

    /** Taps the offer of the fragment; the premium page comes up over it with the plans. */
    private static void opens(Fragment host, View offer) {
        // The offer must be visible to a free user before it is tapped.
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();
        shows(host.getChildFragmentManager());
    }

    /** The premium page over the screen, with the plans of a free user. */
    private static void shows(FragmentManager fm) {
        // The first plan tile being visible means the page came up for a free user.
        assertEquals(View.VISIBLE, PremiumPageTest.loaded(fm).getView().findViewById(R.id.contraint_description_1).getVisibility());
    }

    private static Fragment card(ShowFollowingUsers map) {
        return map.getChildFragmentManager().findFragmentByTag("NOTIFICATION_WINDOW");
    }
}

package com.lorviria.loco.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.MapTab;
import com.lorviria.loco.ui.fragments.FollowingPreviewDetailWindow;
import com.lorviria.loco.ui.fragments.PremiumPage;
import com.lorviria.loco.ui.fragments.ShowFollowingUsers;
import com.lorviria.loco.ui.fragments.ZoneSpeedBecomePremiumDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoneSpeedActivityTest {

    private final LocoServer server = LocoServer.shared();

    /**
     * LocoLive lives past the test, so it is released after each one.
     */
    @After
    public void closeSocket() {
        LocoLive.getInstance().release();
    }

    @Test
    public void premiumViewerOpensTheZoneAndSpeedHistoryFromTheDetailWindow() throws Exception {
        String mia = MapTab.onboarded("+905550800301", "Mia");
        String ann = server.createUser("+905550800302", "Ann");
        Screens.premium(mia, "loco_premium_1_month");
        MapTab.follows(mia, ann);
        // Mia's zone School, with radius 300, lies at the point Ann passes through next.
        Screens.<Boolean>call(done -> LocoApiManager.getInstance().saveZone(new Token(mia), 41.01, 28.97, 300, "School", done));
        // Ann starts outside, enters School and leaves it again, giving one enter event and one
        // leave event.
        MapTab.at(ann, 41.05, 29.05, 80);
        MapTab.at(ann, 41.01, 28.97, 79);
        MapTab.at(ann, 41.05, 29.05, 78);
        Location fast = new Location("gps");
        fast.setLatitude(41.08);
        fast.setLongitude(29.08);
        // Android speeds are in m/s: 30 × 3.6 = 108 km/h, the speed shown in the first row.
        fast.setSpeed(30);
        Screens.<Boolean>call(done -> LocoApiManager.getInstance().saveLocation(new Token(ann), fast, 77, done));

        ShowFollowingUsers tab = Screens.tab(MapTab.open(mia, 41.0, 28.95), ShowFollowingUsers.class);
        GoogleMap map = MapTab.map(tab.getChildFragmentManager(), R.id.map_sfu);
        Screens.until(() -> MapTab.marker(map, "Ann") != null);
        map.clickMarker(MapTab.marker(map, "Ann"));
        tab.getView().findViewById(R.id.iv_sf_zone_speed).performClick();
        ZoneSpeedActivity history = Screens.next(ZoneSpeedActivity.class);

        RecyclerView list = history.findViewById(R.id.rv_zone_speed);
        // Rows come newest first: the speed alert, then leaving, then entering.
        Screens.until(() -> list.getChildCount() == 3);
        row(list, 0, "Speed limit passed: 108 km/h", R.drawable.speed_alert_icon_orange);
        row(list, 1, "Left School", R.drawable.zone_alert_icon_red);
        row(list, 2, "Entered School", R.drawable.zone_alert_icon_green);
        assertEquals(View.GONE, history.findViewById(R.id.tv_zone_speed_empty).getVisibility());
    }

    @Test
    public void freeViewerIsOfferedPremiumInsteadOfTheHistoryAndTheDay() throws Exception {
        String mia = MapTab.onboarded("+905550800311", "Mia");
        String ann = server.createUser("+905550800312", "Ann");
        MapTab.follows(mia, ann);
        MapTab.at(ann, 41.05, 29.05, 80);

        ShowFollowingUsers tab = Screens.tab(MapTab.open(mia, 41.0, 28.95), ShowFollowingUsers.class);
        GoogleMap map = MapTab.map(tab.getChildFragmentManager(), R.id.map_sfu);
        Screens.until(() -> MapTab.marker(map, "Ann") != null);
        map.clickMarker(MapTab.marker(map, "Ann"));
        FollowingPreviewDetailWindow window = Screens.fragment(tab.getChildFragmentManager(), FollowingPreviewDetailWindow.class);

        // A free viewer pressing zone and speed gets the offer with the first title instead of the
        // history.
        tab.getView().findViewById(R.id.iv_sf_zone_speed).performClick();
        ZoneSpeedBecomePremiumDialogFragment offer = offer(window);
        assertEquals(tab.getString(R.string.zone_speed_dialog_fragment_title_1), title(offer));
        offer.getView().findViewById(R.id.btn_become_premium_red).performClick();
        Screens.settle(100);
        assertTrue(offer.getChildFragmentManager().findFragmentByTag("PremiumPage") instanceof PremiumPage);
        // Dismissed so that the next lookup finds only the offer opened by the day button.
        offer.dismiss();

        tab.getView().findViewById(R.id.tv_sf_dw_button_1).performClick();
        // The day button brings the second title and starts no activity.
        assertEquals(tab.getString(R.string.zone_speed_dialog_fragment_title_2), title(offer(window)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static ZoneSpeedBecomePremiumDialogFragment offer(FollowingPreviewDetailWindow window) {
        // The last offer that is added and not being removed is the one taken, since a dismissed
        // offer can still be listed. If there is none, the result is null.
        Screens.settle(100);
        ZoneSpeedBecomePremiumDialogFragment shown = null;
        for (Fragment fragment : window.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ZoneSpeedBecomePremiumDialogFragment && fragment.isAdded() && !fragment.isRemoving()) {
                shown = (ZoneSpeedBecomePremiumDialogFragment) fragment;
            }
        }
        return shown;
    }

    private static String title(ZoneSpeedBecomePremiumDialogFragment offer) {
        return ((TextView) offer.getView().findViewById(R.id.tv_zone_speed_dialog_title_2)).getText().toString();
    }

    private static void row(RecyclerView list, int position, String text, int icon) {
        View row = list.getChildAt(position);
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_zone_name)).getText().toString());
        // The time is shown as year-month-day and hours:minutes:seconds.
        assertTrue(((TextView) row.findViewById(R.id.tv_zone_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The icon is checked through the drawable resource the background was made from.
        assertEquals(icon, shadowOf(row.findViewById(R.id.im_zone_status).getBackground()).getCreatedFromResId());
    }
}

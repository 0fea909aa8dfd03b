/*
 * Hosts the main screen after sign-in: three tabs kept in step with a ViewPager, starting on
 * FOLLOWING. Selecting a page asks LocoAppManager to send a refresh to its listeners for that
 * page. onCreate also starts LocationService when it is not running and the user has followers,
 * sends the push id and connects LocoLive on a background thread. It reloads contacts in the
 * background on some launches and reports the current permission state to the server.
 */
package com.lorviria.loco.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoApplication;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.core.LocoPhoneContactManager;
import com.lorviria.loco.services.LocationService;
import com.lorviria.loco.ui.fragments.PagerAdapter;
import com.lorviria.loco.utils.Log;

import java.util.Random;

public class MainPage extends AppCompatActivity {

    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);

        toolbar = findViewById(R.id.toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Tabs and pages are linked only by position, so this order must match PagerAdapter's page
        // order.
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("MY ACCOUNT"));
        tabLayout.addTab(tabLayout.newTab().setText("FOLLOWING"));
        tabLayout.addTab(tabLayout.newTab().setText("FOLLOWERS"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = findViewById(R.id.pager);
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Moves the tab indicator when the pager is swiped; the tab listener added below does the
        // reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("onPageScrollStateChanged: " + state);
            }

            // Page 1 always sends a refresh, page 2 only after the follower list has been fetched,
            // and page 0 sends nothing. Errors are logged so that a page change cannot crash the
            // screen.
            @Override
            public void onPageSelected(int position) {
                try {
                    if (position == 1) {
                        LocoAppManager.getInstance().sendRefreshToListeners(1);
                    } else if (position == 2 && LocoUserManager.getInstance().isFollowerListFetched()) {
                        LocoAppManager.getInstance().sendRefreshToListeners(2);
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
        // Called after both page listeners are added, so they see the move to position 1.
        viewPager.setCurrentItem(1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Start the location service if it is not running and the user has followers
        Log.e("isHaveFollowers: " + LocoAppManager.getInstance().isHaveFollowers());
        if (!LocoAppManager.isServiceRunning(this, LocationService.class) && LocoAppManager.getInstance().isHaveFollowers()) {
            Intent locationServiceIntent = new Intent(this, LocationService.class);
            // From Android O a service started from the background must go through
            // startForegroundService, which requires the service to call startForeground soon
            // after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(locationServiceIntent);
            } else {
                startService(locationServiceIntent);
            }
        }


        ((LocoApplication) getApplication()).sendPushId();

        // LocoLive setup runs off the main thread; a failure is only logged and the screen stays
        // usable.
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    LocoLive.getInstance().initialize();
                    LocoLive.getInstance().connect();
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        }.start();

        if (LocoAppManager.hasAccessContactPermission(MainPage.this)) {
            // nextInt(10) returns 0 to 9, and only 0, 1 and 2 pass, so about 3 launches in 10
            // reload contacts in the background; a draw of 7, for example, skips the reload.
            Random r = new Random(System.currentTimeMillis());
            int random = r.nextInt(10);

            if (random <= 2) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            LocoPhoneContactManager.getInstance().getContacts(MainPage.this, true, false);
                        } catch (Exception e) {
                            Log.w(e);
                        }
                    }
                }.start();
            }
        }

        // The location flag is true only when both coarse and fine location are granted. The null
        // callback means the reply is not handled here.
        LocoApiManager.getInstance().notifyPermissionsStatusToServer(
                // permissionToken:
                LocoAppManager.getInstance().getToken(),
                // isHasContactPermission:
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED),
                // isHasLocationPermission:
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED),
                // callBack
                null
        );
    }

    @Override
    protected void onPause() {
        // Applies the fade transition to whatever screen replaces this one.
        super.onPause();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

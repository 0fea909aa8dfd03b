/*
 * Shows a bottom panel with details of one followed user: name, distance from the signed-in user,
 * nearby place, time and duration, photo and battery level. The host passes a user to setPreview,
 * which stores it and fills the views through setScreen only when the user id changes. Hiding the
 * fragment clears the stored user, so the next setPreview always redraws. The buttons open the
 * movements or zone speed screens when the user's flags allow, otherwise a premium dialog, or hand
 * the user to the host's listener. The fragment is registered with LocoLive for movement callbacks
 * while it is resumed or shown.
 */
package com.lorviria.loco.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.LiveData;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.core.interfaces.OnLocoLiveMovementListener;
import com.lorviria.loco.ui.activities.FollowingUserMovements;
import com.lorviria.loco.ui.activities.ZoneSpeedActivity;
import com.lorviria.loco.ui.interfaces.OnFollowingPreviewDetailWindowListener;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tomer.fadingtextview.FadingTextView;

import java.util.Locale;

public class FollowingPreviewDetailWindow extends Fragment implements View.OnClickListener, OnLocoLiveMovementListener {

    private ImageView ivProfile, imZoneSpeed, imBatteryStatus;
    private TextView tvButton2, tvName, tvNear, tvDuration, tvDistance, tvBatteryPercentage;

    private FadingTextView fadingTextView;

    /**
     * User currently shown; null while hidden. setPreview compares it by id, and the place-name
     * callback compares it by reference.
     */
    private User user;

    /**
     * Set by the host through setListener; it may stay null, so it is checked before each use.
     */
    private OnFollowingPreviewDetailWindowListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.following_detail_window, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cancel icon and first button are kept local because they are only needed here, to
        // register this fragment as their click handler.
        ImageView ivCancel = view.findViewById(R.id.iv_sf_dw_cancel);
        TextView tvButton1 = view.findViewById(R.id.tv_sf_dw_button_1);
        tvButton2 = view.findViewById(R.id.tv_sf_dw_button_2);

        ivProfile = view.findViewById(R.id.iv_sf_dw_photo);
        tvName = view.findViewById(R.id.tv_sf_dw_name);

        tvDistance = view.findViewById(R.id.tv_sf_dw_distance);
        tvNear = view.findViewById(R.id.tv_sf_dw_near);
        tvDuration = view.findViewById(R.id.tv_sf_dw_duration);
        imZoneSpeed = view.findViewById(R.id.iv_sf_zone_speed);
        imBatteryStatus = view.findViewById(R.id.im_battery_status);
        tvBatteryPercentage = view.findViewById(R.id.tv_battery_percentage);

        fadingTextView = view.findViewById(R.id.tv_sf_dw_speed);

        // All four clickable views share onClick, which tells them apart by view id.
        tvButton1.setOnClickListener(this);
        tvButton2.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        imZoneSpeed.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with removal in onPause, so LocoLive calls back only while
        // the fragment is in the foreground.
        LocoLive.getInstance().addOnLocoLiveMovementListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        LocoLive.getInstance().removeOnLocoLiveMovementListener(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Clearing the user means that when the panel is shown again for the same user,
        // setPreview's id check fails and the screen is redrawn.
        if (hidden) {
            user = null;
        }

        // Showing plays the slide-in animation and registers for movement callbacks; hiding
        // removes the registration, even if the fragment stays resumed.
        if (!hidden) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_up);
            if (getView() != null) {
                getView().startAnimation(animation);
            }
            LocoLive.getInstance().addOnLocoLiveMovementListener(this);
            Log.e("XX");
        } else {
            LocoLive.getInstance().removeOnLocoLiveMovementListener(this);
            Log.e("XXX");
        }
    }


    /**
     * The type passed is 0 from the zone speed icon and 1 from the movements button. The child
     * fragment manager ties the dialog to this fragment.
     */
    private void showDialogFragment(int type) {
        FragmentManager fm = getChildFragmentManager();
        ZoneSpeedBecomePremiumDialogFragment dialog = new ZoneSpeedBecomePremiumDialogFragment();
        dialog.setType(type);
        dialog.show(fm, ZoneSpeedBecomePremiumDialogFragment.TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sf_zone_speed: {
                // Zone speed opens only when the shown user's history flag is set; otherwise the
                // premium dialog is shown with type 0.
                if (user.isShowHistory()) {
                    startActivity(new Intent(getContext(), ZoneSpeedActivity.class));

                } else showDialogFragment(0);
            }
            break;
            case R.id.tv_sf_dw_button_1: {

                // The movements screen gets the user's id, name and photo as extras; any exception
                // from building or starting it is logged.
                if (user.isShow24Hours()) {
                    try {
                        Intent intent = new Intent(v.getContext(), FollowingUserMovements.class);
                        intent.putExtra(FollowingUserMovements.EXTRA_USER_ID, user.getUserId());
                        intent.putExtra(FollowingUserMovements.EXTRA_USER_NAME, user.getName());
                        intent.putExtra(FollowingUserMovements.EXTRA_USER_PHOTO, user.getProfilePhoto());
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Log.w(e);
                    }
                } else showDialogFragment(1);
            }
            break;
            case R.id.tv_sf_dw_button_2: {
                try {
                    if (listener != null) {
                        // Action code 0 is passed with the shown user; the host decides what it
                        // means.
                        listener.onActionFPDW(user, 0);
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
            break;
            case R.id.iv_sf_dw_cancel:
                hide();
                break;
        }
    }

    public void setListener(OnFollowingPreviewDetailWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the panel out and hides the fragment only in onAnimationEnd, so it stays visible
     * until the animation finishes. When there is no view, the animation never starts and the
     * fragment is not hidden.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_to_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Hiding the fragment triggers onHiddenChanged(true), which clears the user
                    // and removes the LocoLive registration.
                    getFragmentManager().beginTransaction().hide(FollowingPreviewDetailWindow.this).commit();
                } catch (Exception e) {
                    Log.w(e);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (getView() != null) {
            getView().startAnimation(animation);
        }
    }

    /**
     * A null user is ignored. A user with the same id as the one shown leaves the screen
     * unchanged, even if its location or battery changed. For example, with id "7" shown, a new
     * User "7" with a new position is not drawn.
     */
    public void setPreview(User user) {
        if (user == null) {
            return;
        }

        try {
            // The user is stored before setScreen runs. If setScreen fails because the views are
            // not created yet, the failure is logged, and a later call with the same id will not
            // redraw.
            if (this.user == null || !this.user.getUserId().equals(user.getUserId())) {
                this.user = user;
                setScreen();
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Fills every view from the stored user. The place name arrives later through a callback, and
     * all exceptions are logged.
     */
    private void setScreen() {
        try {
            if (user != null) {
                tvName.setText(user.getName());
                // The second button is shown by default and made INVISIBLE, which keeps its layout
                // space, when the shown user is the signed-in user.
                tvButton2.setVisibility(View.VISIBLE);
                User currentUser = LocoUserManager.getInstance().getCurrentUser();
                if (currentUser != null) {
                    if (currentUser.getUserId().equals(user.getUserId())) {
                        tvButton2.setVisibility(View.INVISIBLE);
                    }
                    // Distance between the shown user's and the signed-in user's coordinates,
                    // formatted and placed into the x_away string. With no signed-in user, this
                    // step is skipped and the old distance text stays.
                    String distance = LocoAppManager.getDistanceStr(LocoAppManager.getBetweenTwoLocation(new LatLng(user.getLatitude(), user.getLongitude()), new LatLng(currentUser.getLatitude(), currentUser.getLongitude())));
                    tvDistance.setText(String.format(Locale.UK, getString(R.string.x_away), distance));
                }
                // The old place name is cleared first, so the previous user's place does not stay
                // on screen while the lookup is pending.
                tvNear.setText("");
                // When either value is null, the duration text is cleared.
                if ((user.getFormattedAt() != null) && (user.getDuration() != null)) {
                    tvDuration.setText(String.format(Locale.getDefault(), "%s - %s", user.getFormattedAt(), user.getDuration()));
                } else {
                    tvDuration.setText("");
                }

                try {
                    // This lookup is asynchronous. A result that arrives after the panel switched
                    // to another user is dropped.
                    final User shown = user;
                    LocoApiManager.getInstance().whereAmI(LocoAppManager.getInstance().getToken(), user.getLocationId(), new LocoServiceCallback<String>() {
                        @Override
                        public void onDone(String res, LocoException e) {
                            try {
                                if (res != null && !res.isEmpty() && shown == user) {
                                    tvNear.setText(String.format(Locale.getDefault(), getString(R.string.near_at), res));
                                }
                            } catch (Exception ee) {
                                Log.w(ee);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(e);
                }
                // The corner radius is half of the sf_tool_dw_photo_corner dimension.
                new LoadImage(ivProfile, user.getProfilePhoto(), -1, -1, -1, false, true, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null, new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.sf_tool_dw_photo_corner) / 2)).show();
                // Without an attached context, colors cannot be resolved, so the battery views
                // keep their previous state.
                if (getContext() != null) {
                    int battery;
                    battery = user.getBattery();
                    // for the signed-in user the device's own battery level is shown
                    if (currentUser != null && currentUser.getUserId().equals(user.getUserId())) {
                        battery = LocoAppManager.getBatteryPercentage(getContext());

                    }
                    // Battery ranges: 0 or below shows "?" in gray; 1 to 29 is red; 30 to 74 is
                    // green with the 15_2 icon; 75 and above is green with the same icon as the
                    // unknown case. For example, 30 falls in the green 15_2 range.
                    if (battery <= 0) {
                        imBatteryStatus.setImageResource(R.drawable.loco_icons_15_1);
                        imBatteryStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.lGray));

                        tvBatteryPercentage.setText("?");
                        tvBatteryPercentage.setTextColor(ContextCompat.getColor(getContext(), R.color.lGray));
                    } else if (battery < 30) {
                        imBatteryStatus.setImageResource(R.drawable.loco_icons_15_3);
                        imBatteryStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.battery_empty_red));
                        // "%d%%" prints the number with a literal percent sign, for example 42
                        // becomes "42%".
                        tvBatteryPercentage.setText(String.format(Locale.getDefault(), "%d%%", battery));
                        tvBatteryPercentage.setTextColor(ContextCompat.getColor(getContext(), R.color.battery_empty_red));
                    } else if (battery < 75) {
                        imBatteryStatus.setImageResource(R.drawable.loco_icons_15_2);
                        imBatteryStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.battery_full_green));
                        tvBatteryPercentage.setText(String.format(Locale.getDefault(), "%d%%", battery));
                        tvBatteryPercentage.setTextColor(ContextCompat.getColor(getContext(), R.color.battery_full_green));
                    } else {
                        imBatteryStatus.setImageResource(R.drawable.loco_icons_15_1);
                        imBatteryStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.battery_full_green));
                        tvBatteryPercentage.setText(String.format(Locale.getDefault(), "%d%%", battery));
                        tvBatteryPercentage.setTextColor(ContextCompat.getColor(getContext(), R.color.battery_full_green));
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Called by LocoLive for each movement while this fragment is registered; the received data is
     * logged.
     */
    @Override
    public void onLiveMoving(LiveData liveData) {
        Log.e("*--*_*--*_*--*_*--*: " + liveData.toString());
        try {
            if (user != null) {
                user.getUserId().equals(Long.toString(liveData.getUserId()));
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }
}

/*
 * Shows a bottom panel for one stored location: a name, its number in a list, a nearby place name
 * looked up from the server, time and duration, and a photo. The host stores data with
 * setLocation, setName and setLocationNumber; these only keep values. The views are filled when
 * the view is created, when the fragment is shown again, or when setScreen is called directly.
 * When no location is set, setScreen slides the panel out instead of filling it.
 */
package com.lorviria.loco.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Location;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Locale;

public class LocationDetails extends Fragment implements View.OnClickListener {

    private ImageView ivPhoto;
    private TextView tvNear, tvDuration, tvName, tvLocationNumber;

    /**
     * When null, setScreen hides the panel instead of drawing it.
     */
    private Location selectedLocation;

    private String name;

    /**
     * Starts at 1 and is shown as plain digits, for example 3 becomes "3".
     */
    private int locationNumber = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.location_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNear = view.findViewById(R.id.tv_fum_details_near);
        ImageView ivCancel = view.findViewById(R.id.iv_fum_details_cancel);
        ivPhoto = view.findViewById(R.id.iv_fum_details_photo);
        tvDuration = view.findViewById(R.id.tv_fum_details_duration);
        tvName = view.findViewById(R.id.tv_fum_details_name);
        tvLocationNumber = view.findViewById(R.id.tv_fum_details_location_no);
        ivCancel.setOnClickListener(this);
        // Drawing here makes values set before the view existed appear on first display.
        setScreen();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Redrawing on show picks up values the setters stored while the panel was hidden; the
        // slide-in animation follows.
        if (!hidden) {
            setScreen();
        }
        if (!hidden) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_up);
            if (getView() != null) {
                getView().startAnimation(animation);
            }
        }
    }

    /**
     * Slides the panel out and hides the fragment only when the animation ends. With no view,
     * nothing happens.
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
                    getFragmentManager().beginTransaction().hide(LocationDetails.this).commit();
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
     * Only stores the location; nothing is redrawn until setScreen runs.
     */
    public void setLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocationNumber(int locationNumber) {
        Log.e("LL: " + locationNumber);
        this.locationNumber = locationNumber;
    }

    /**
     * Public so the host can refresh a panel that is already visible after changing its values.
     */
    public void setScreen() {
        if (selectedLocation != null) {
            try {
                tvName.setText(name);
                // The previous place name is cleared while the new lookup is pending.
                tvNear.setText("");
                Log.e("L: " + locationNumber);
                tvLocationNumber.setText(String.format(Locale.getDefault(), "%d", locationNumber));

                // The callback can arrive after another location has been shown; it is then
                // dropped.
                final Location shown = selectedLocation;
                LocoApiManager.getInstance().whereAmI(LocoAppManager.getInstance().getToken(), selectedLocation.getLocationId(), new LocoServiceCallback<String>() {
                    @Override
                    public void onDone(String res, LocoException e) {
                        try {
                            if (res != null && !res.isEmpty() && shown == selectedLocation) {
                                tvNear.setText(String.format(Locale.getDefault(), getString(R.string.near_at), res));
                            }
                        } catch (Exception ee) {
                            Log.w(ee);
                        }
                    }
                });

                // Joins the formatted time and the duration as "time - duration".
                tvDuration.setText(String.format(Locale.getDefault(), "%s - %s", selectedLocation.getFormattedAt(), selectedLocation.getDuration()));

                // The corner radius is half of the sf_tool_dw_photo_corner dimension, as in the
                // user preview panel.
                new LoadImage(ivPhoto, selectedLocation.getProfilePhoto(), -1, -1, -1, false, true, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null, new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.sf_tool_dw_photo_corner) / 2)).show();
            } catch (Exception e) {
                Log.w(e);
            }
        } else {
            try {
                // With no location to show, the panel is animated out and hidden.
                hide();
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel icon is the only view registered with this handler.
        if (v.getId() == R.id.iv_fum_details_cancel) {
            try {
                hide();
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }

}

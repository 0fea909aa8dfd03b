/*
 * Lets the user place a single zone on a map, size it, name it and save it through the API. The
 * zone centre comes from a long press, a place search, or the button while no marker exists, which
 * uses the first location fix. Each placement goes through addMarker, which moves the one marker
 * and circle, resets the radius to 100 meters and switches the button to its "done" role via
 * setButton. The seek bar then redraws the circle. A second button press opens the name dialog,
 * whose callback sends the marker position and last drawn radius to saveZone. All map helpers
 * return silently until onMapReady has stored mMap.
 */
package com.lorviria.loco.ui.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.ui.fragments.ZoneNameInputDialogFragment;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Acts as its own listener for the map, seek bar and clicks, so all callbacks share the marker,
 * circle and radius fields below.
 */
public class AddZones extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraIdleListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapLongClickListener {

    private ActionBar actionBar;
    /**
     * Used only when centring on the first location fix; later camera moves take their zoom from
     * the zone radius.
     */
    private static final float DEFAULT_ZOOM = 15;

    private AutoCompleteTextView mSearchText;
    /**
     * Stays null until the asynchronous map callback runs, so anything that touches the map checks
     * it first.
     */
    private GoogleMap mMap = null;
    private PlaceAutocompleteFragment autocompleteFragment;
    private Button btnAddZone;

    /**
     * Set only once, from the first non-null fix, so later fixes never pull the camera away from a
     * zone being edited.
     */
    private Location currentLocation;
    /**
     * At most one marker and one circle exist; both are created on first use and then moved or
     * resized in place.
     */
    private Marker aMarker;
    private Circle aCircle;
    private SeekBar seekBar;
    private TextView tvSeekBar;
    private ConstraintLayout clSeekBar;
    private ConstraintLayout clProgress;


    private String zoneName;
    /**
     * Radius last drawn on the map; this is the value saved, not the seek bar field.
     */
    private float zoneRadius;

    int min = 100;     // minimum zone radius in meters
    int max = 2000;    // maximum zone radius in meters
    /**
     * The seek bar holds current minus min, so its 0 to 1900 range maps to 100 to 2000 meters.
     */
    int current = 100; // default zone radius in meters

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_zones);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("ADD ZONES");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6e16a3")));
        }
        // The map arrives later through onMapReady, so a place picked before then adds no marker.
        initMap();

        autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        btnAddZone = findViewById(R.id.btn_add_zone);
        seekBar = findViewById(R.id.seekBar);
        tvSeekBar = findViewById(R.id.tv_seek_bar);
        clSeekBar = findViewById(R.id.constraint_seek_bar);
        clProgress = findViewById(R.id.cons_progress_add_zone);


        // The radius controls stay hidden until a marker exists; setButton shows them.
        clSeekBar.setVisibility(View.GONE);
        clProgress.setVisibility(View.GONE);

        seekBar.setOnSeekBarChangeListener(this);
        btnAddZone.setOnClickListener(this);

        // The progress overlay swallows taps while it is shown
        clProgress.setOnClickListener(this);

        // Picking a search result goes through the same path as a long press, which also resets
        // the radius to 100 meters.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                addMarker(place.getLatLng());
            }

            @Override
            public void onError(Status status) {
                Log.i("An error occurred: " + status);
            }
        });

        // With no marker yet, this sets the button's initial text and keeps the seek bar hidden.
        setButton();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade animation whenever the activity is paused, including when it finishes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_add_zone);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    private void alertCanChangeZone() {
        // One-button dialog whose only action closes it.
        new AlertDialog.Builder(this).setMessage(R.string.can_change_zone).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any selected menu item counts as handled, while only
        // Home closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            if (mMap != null) {
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.setOnMarkerClickListener(this);
                mMap.setOnCameraIdleListener(this);
                mMap.setOnMapLongClickListener(this);
                // Without location permission the location listener is never set, so
                // currentLocation stays null and the button does nothing until a marker is placed
                // another way.
                if (LocoAppManager.hasLocationPermission(this)) {
                    mMap.setMyLocationEnabled(true);
                    mMap.setOnMyLocationChangeListener(this);
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        try {
            // A first fix at, say, 48.85, 2.35 centres the camera there at zoom 15; later fixes
            // only skip this branch.
            if (currentLocation == null && location != null) {
                currentLocation = location;
                moveCamera(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), DEFAULT_ZOOM);
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The button has two roles: with no marker it drops one at the current fix, and once a
        // marker exists it starts the naming and save step.
        if (view.getId() == R.id.btn_add_zone) {
            if (aMarker == null) {
                // If no location fix has arrived yet, the tap is ignored.
                if (currentLocation != null)
                    addMarker(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            } else {
                showZoneNameInputAlert();
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        addMarker(latLng);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Seek bar progress starts at 0, so offset it by the minimum radius
        current = min + i;
        if (aMarker != null) {
            // Example: progress 400 gives 100 + 400 = 500 meters, and the circle is redrawn at
            // 500.
            tvSeekBar.setText(String.format(Locale.getDefault(), "Radius: %d meters", current));
            addZoneCircle(aMarker.getPosition(), current);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (aMarker != null) {
            // Repeats the update with the final value once the user lets go.
            tvSeekBar.setText(String.format(Locale.getDefault(), "Radius: %d meters", current));
            addZoneCircle(aMarker.getPosition(), current);
        }
    }

    private void addMarker(LatLng latLng) {
        if (mMap == null)
            return;
        if (aMarker == null) {
            aMarker = mMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            aMarker.setPosition(latLng);
        }
        // Every placement resets the circle to 100 meters; setButton then resets the seek bar to
        // match, so moving the marker discards the previous radius.
        addZoneCircle(latLng,100);
        setButton();
    }

    private void setButton() {
        if (aMarker == null) {
            btnAddZone.setText(R.string.click_add_zone);
            clSeekBar.setVisibility(View.GONE);
        } else {
            btnAddZone.setText(R.string.done);
            clSeekBar.setVisibility(View.VISIBLE);
            // Resetting current here keeps the label and seek bar in step with the 100-meter
            // circle just drawn.
            current = 100; // default zone radius in meters
            // Progress range is 2000 - 100 = 1900 steps, one meter each.
            seekBar.setMax(max - min);
            seekBar.setProgress(current - min);
            tvSeekBar.setText(String.format(Locale.getDefault(), "Radius: %d meters", current));
        }
    }

    private void addZoneCircle(LatLng latLng, float zoneRadius) {
        if (mMap == null)
            return;
        if (aCircle == null) {
            // Translucent red fill with a green outline; not clickable, so taps reach the map.
            aCircle = mMap.addCircle(new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.argb(70, 255, 0, 0))
                    .strokeColor(Color.argb(255,0,255,0))
                    .visible(true)
                    .clickable(false)
                    .center(latLng)
                    .radius(zoneRadius));
        } else {
            aCircle.setCenter(latLng);
            aCircle.setRadius(zoneRadius);
        }
        // Stored for the save call, which reads this field rather than current.
        this.zoneRadius = zoneRadius;
        // Each redraw animates the camera to the centre, using a zoom level that getZoomLevel
        // computes from the radius.
        moveCamera(latLng, LocoAppManager.getZoomLevel(zoneRadius));
    }

    private void moveCamera(LatLng latLng, float zoom) {
        if (mMap == null)
            return;
        // Animates over 1000 ms with no completion callback.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), 1000, null);
    }

    private void showZoneNameInputAlert() {
        final ZoneNameInputDialogFragment zoneNameInputDialogFragment = new ZoneNameInputDialogFragment();
        zoneNameInputDialogFragment.setZoneNameInputCallback(new ZoneNameInputDialogFragment.ZoneNameInputCallback() {

            @Override
            public void onInputName(String name) {
                zoneName = name;
                zoneNameInputDialogFragment.dismiss();
                // The overlay covers the screen during the request and takes its taps, so the
                // button cannot start a second save.
                clProgress.setVisibility(View.VISIBLE);
                // The radius is cast to long, which drops any fraction, so 250.7 would be sent as
                // 250; the marker cannot be null here because the dialog opens only when a marker
                // exists.
                LocoApiManager.getInstance().saveZone(LocoAppManager.getInstance().getToken(),
                        aMarker.getPosition().latitude,
                        aMarker.getPosition().longitude,
                        (long)zoneRadius,
                        zoneName, new LocoServiceCallback<Boolean>() {
                            @Override
                            public void onDone(Boolean response, LocoException exception) {
                                try {
                                    // The overlay is hidden before the result is handled, so the
                                    // user can try again after a failure.
                                    clProgress.setVisibility(View.GONE);
                                    if (exception == null) {
                                        // Tells the calling screen that a zone was saved before
                                        // closing.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        // Failures go to ErrorHandle, and the activity stays open
                                        // with the marker and radius unchanged.
                                        new ErrorHandle(AddZones.this, exception).handle();
                                    }
                                } catch (Exception e) {
                                    Log.w(e);
                                }
                            }
                        });
            }
        });
        // The tag names this dialog in the support fragment manager.
        zoneNameInputDialogFragment.show(getSupportFragmentManager(), "ZONE_INPUT_NAME");
    }

}

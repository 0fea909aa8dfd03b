/*
 * Shows the user's saved zones as markers and shaded circles on a Google map, and as a tappable
 * list that can delete a zone after a confirmation. The map is created asynchronously. Its ready
 * callback sets up listeners and location access, and the first location fix centres the camera
 * and starts the first zone fetch. Each fetch refills one shared zoneList. That list then drives
 * the list view, the map drawing and the camera framing. Deleting a zone calls the server and then
 * fetches again, so the list and map always come from a fresh server response rather than local
 * edits.
 */
package com.lorviria.loco.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Zone;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.PremiumController;
import com.lorviria.loco.core.enums.EFeature;
import com.lorviria.loco.ui.adapters.ZoneAdapter;
import com.lorviria.loco.ui.fragments.BecomePremiumDialogFragment;
import com.lorviria.loco.ui.interfaces.RecyclerItemClickListener;
import com.lorviria.loco.utils.BitmapUtils;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the map, marker, map-click, location, view-click and zone-list listener, so
 * every callback runs against the same fields declared below.
 */
public class Zones extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener,
        View.OnClickListener, ZoneAdapter.OnZoneListClickListener,
        GoogleMap.OnMapClickListener{

    // region Constants

    private static final float DEFAULT_ZOOM = 15.0f;

    // endregion Constants

    // region Variables

    private TextView tvExplain;
    private TextView tvDescription;
    private RecyclerView recyclerView;
    /**
     * Stays null until onMapReady. Methods that draw or move the camera either check it or are
     * only reached after the map exists.
     */
    private GoogleMap mMap = null;
    /**
     * Guards fetchZones so a second call while a request is in flight returns at once. Only the
     * fetch callback clears it, on success and on error alike.
     */
    private boolean isFetching = false;
    /**
     * Created on the first successful fetch and then only cleared and refilled, never replaced.
     * The row touch listener and animateCamera therefore always read the current contents through
     * the same object.
     */
    private List<Zone> zoneList;
    /**
     * Set by the first non-null location fix. Later fixes neither move the camera nor trigger
     * another fetch.
     */
    private boolean animated = false;

    /**
     * Full-screen loading overlay. It is visible from onCreate until the first fetch answers, and
     * again during each fetch or delete.
     */
    private ConstraintLayout progressBar;

    // endregion Variables

    // region Activity Life Cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list and both explanatory texts start hidden. showZoneOnMap reveals the texts only
        // when a fetch returns no zones.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zone);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle("ZONES");
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6e16a3")));
        }

        // region Assign values

        tvExplain = findViewById(R.id.tv_zone_explain);
        tvDescription = findViewById(R.id.tv_zone_description);
        recyclerView = findViewById(R.id.recyclerview_zone);

        progressBar = findViewById(R.id.constraint_progress_zone);
        // Giving the overlay a click listener makes it clickable, so taps on it are consumed while
        // it is shown.
        progressBar.setOnClickListener(this);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);
        tvDescription.setVisibility(View.GONE);
        tvExplain.setVisibility(View.GONE);

        // endregion Assign values

        initMap();


        // Users without the zone feature get the upgrade dialog on top, but the map and fetch
        // setup above still run.
        boolean isPremiumUser = new PremiumController().canShowFeature(EFeature.ZONE);
        if (!isPremiumUser) {
            showDialogFragment();
        }
    }

    @Override
    protected void onPause() {
        // Sets the fade animation pair used for the transition when the screen goes to the
        // background.
        super.onPause();
        //Animating Out
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

    }

    // endregion Activity Life Cycle

    // region Show DialogFragment
    private void showDialogFragment(){
        // Shown under BecomePremiumDialogFragment.TAG through the support fragment manager, so it
        // is reattached with the activity's fragments.
        FragmentManager fm = getSupportFragmentManager();
        BecomePremiumDialogFragment fragment = new BecomePremiumDialogFragment();
        fragment.show(fm,BecomePremiumDialogFragment.TAG);
    }
    // endregion Show DialogFragment

    // region UI

    private void zonesShowInRecyclerView(final List<Zone>  zoneList){

        // The list height is sized in rows: fewer than 3 zones give size+1 rows, and 3 or more or
        // a null list give 4 rows. For example, 2 zones give 3 rows and 10 zones give 4 rows, so
        // the list scrolls beyond four.
        final int itemSize = zoneList != null && zoneList.size() < 3 ? zoneList.size() + 1 : 4;

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.zone_content_list_height) * itemSize;
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setVisibility(View.VISIBLE);


        // A new adapter and layout manager are set on every fetch, so the rows always reflect the
        // refilled list.
        ZoneAdapter adapter = new ZoneAdapter(zoneList, this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager =  new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);

        // The divider and the touch listener are added on the first call only; later fetches
        // refill the same list, which the listener reads.
        if (recyclerView.getItemDecorationCount() > 0) {
            showZoneOnMap(zoneList);
            return;
        }

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The listener treats adapter position 0 as not being a zone: position n maps to zoneList
        // index n-1. For example, a tap on position 3 flies to zoneList.get(2), zoomed for that
        // zone's radius.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The size check keeps position-1 within the list, and tapping position 0 does
                    // nothing.
                    if (zoneList != null && zoneList.size() > position -1 && position != 0){
                        Zone zone = zoneList.get(position - 1);
                        if (zone != null){
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zone.getLatitude(), zone.getLongitude()), LocoAppManager.getZoomLevel(zone.getRadius())), 1000, null);
                        }
                    }
                }
                catch ( Exception ex){
                    Log.w(ex);
                }

            }
        }));


        showZoneOnMap(zoneList);
    }

    /**
     * Redraws everything from the given list after clearing the map, then reframes the camera. A
     * null or empty list shows the explanation texts instead of markers.
     */
    private void showZoneOnMap(List<Zone> zoneList){

        // To clean the map
        try {

            if (mMap != null) {
                // Clearing first removes markers and circles from the previous fetch, so a deleted
                // zone disappears on the next draw.
                mMap.clear();

                if (zoneList == null || zoneList.size() == 0) {
                    tvDescription.setVisibility(View.VISIBLE);
                    tvExplain.setVisibility(View.VISIBLE);
                }
                else {
                    tvDescription.setVisibility(View.GONE);
                    tvExplain.setVisibility(View.GONE);

                    for (Zone zone : zoneList) {
                        // Each zone is drawn inside its own try, so a failing zone is logged and
                        // the rest still appear. Each gets a marker plus a circle whose radius is
                        // the zone radius in metres, with a translucent red fill and an opaque
                        // green 1px outline.
                        try {
                            // region Drawing Markers

                            int markerHeight = getResources().getDimensionPixelSize(R.dimen.zone_marker_size);
                            // The marker icon is the resource bitmap scaled to a square of
                            // zone_marker_size pixels. The anchor (0.5, 0.875) puts the point at
                            // the horizontal middle, seven eighths of the way down the icon, on
                            // the zone's coordinate.
                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(zone.getLatitude(), zone.getLongitude()))
                                    .visible(true)
                                    .title(zone.getName())
                                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getResizedBitmap(BitmapUtils.getBitmapFromResource(this, R.drawable.loco_icons_17), markerHeight, markerHeight)))
                                    .anchor(0.5f, 0.875f)
                                    .draggable(false));
                            // onMarkerClick reads this tag back to find which zone to zoom to.
                            marker.setTag(zone);
                            // endregion Drawing Markers

                            // region Drawing Area

                            mMap.addCircle(new CircleOptions()
                                    .strokeWidth(1.f)
                                    .fillColor(Color.argb(70, 255, 0, 0))
                                    .strokeColor(Color.argb(255, 0, 255, 0))
                                    .visible(true)
                                    .clickable(false)
                                    .center(new LatLng(zone.getLatitude(), zone.getLongitude()))
                                    .radius(zone.getRadius()));

                            // endregion Drawing Area
                        } catch (Exception e2) {
                            Log.w(e2);
                        }
                    }
                }
            }

            // Runs even when the map is null, because animateCamera returns early in that case.
            animateCamera();
        }catch (Exception ex){
            Log.w(ex);
        }
    }

    /**
     * Frames the camera on the field zoneList, not on a parameter. With no zones it leaves the
     * camera where it is.
     */
    private void animateCamera() {
        try {
            if (mMap == null)
                return;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (zoneList != null && zoneList.size() > 0) {
                // Iteration locks on the shared list object itself.
                synchronized (zoneList) {
                    for (final Zone zone : zoneList) {
                        if (zone != null) {
                            try{
                                builder.include(new LatLng(zone.getLatitude(), zone.getLongitude()));
                            }catch (Exception ex){
                                Log.w(ex);
                            }
                        }
                    }
                }
                // Built from all included zone centres with 100 pixels of padding. It is computed
                // before the count check even though a single zone uses its own zoom instead.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                // A single-point bounds has no extent, so one zone is shown at its centre with a
                // zoom derived from its radius over one second.
                if (zoneList.size() == 1) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zoneList.get(0).getLatitude(), zoneList.get(0).getLongitude()), LocoAppManager.getZoomLevel(zoneList.get(0).getRadius())), 1000, null);
                } else {
                    mMap.animateCamera(cu);
                }

            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    // endregion UI

    // region Map

    private void initMap() {
        // getMapAsync calls back onMapReady on this activity. If the fragment is not found, the
        // map never becomes ready and no fetch is started.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_zone);
        if (mapFragment !=null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first onResume normally runs before the map is ready, so the first fetch is left to
        // onMyLocationChange. Later resumes refetch directly, for example after returning from
        // another screen.
        if (mMap != null){
            fetchZones();
        }
    }

    private void fetchZones(){

        if (isFetching)
            return;

        // The flag is set before the request so a re-entrant call during the request is ignored.
        isFetching = true;

        progressBar.setVisibility(View.VISIBLE);
        // Uses the stored session token. The callback below runs the UI updates, and the overlay
        // is hidden before the result is examined.
        LocoApiManager.getInstance().fetchMyZoneList(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<List<Zone>>() {
            @Override
            public void onDone(List<Zone> data, LocoException error) {
                try{
                    isFetching = false;
                    progressBar.setVisibility(View.GONE);
                    if (error == null) {
                        if (zoneList == null) {
                            zoneList = new ArrayList<>();
                        }

                        // Clearing and refilling in place, rather than assigning data, keeps the
                        // list object shared with the row touch listener. A null data result
                        // yields an empty list, which shows the explanation texts.
                        zoneList.clear();

                        if(data != null){
                            zoneList.addAll(data);
                        }

                        zonesShowInRecyclerView(zoneList);
                    } else {
                        Log.w(error);
                        new ErrorHandle(getApplicationContext(), error).handle();
                    }
                }
                catch (Exception ex){
                    Log.w(ex);
                }
            }
        });
    }

    /**
     * Map setup: the built-in toolbar and my-location button are turned off, and this activity
     * handles marker taps and map taps.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            mMap = googleMap;
            mMap.clear();
            if (mMap != null) {
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);

                mMap.setOnMarkerClickListener(this);

                mMap.setOnMapClickListener(this);

                // When permission is already held, the location-change listener is registered
                // here; after a permission grant through Dexter, it is registered there.
                if (LocoAppManager.hasLocationPermission(this)) {
                    mMap.setMyLocationEnabled(true);
                    mMap.setOnMyLocationChangeListener(this);
                } else {
                    permissionLocation();
                }
            }
        } catch (Exception e){
            Log.w(e);
        }
    }

    private void permissionLocation(){
        // Asks for fine and coarse location together. onSameThread delivers the results on the
        // calling thread, which is the main thread here.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener()  {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        try {
                            mMap.setMyLocationEnabled(true);
                            mMap.setOnMyLocationChangeListener(Zones.this);
                        } catch (Exception e){
                            Log.w(e);
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                        // Continues straight to the system prompt without showing any explanation
                        // of its own.
                        token.continuePermissionRequest();
                    }
                }).onSameThread()
                .check();
    }

    /**
     * Up navigation closes the screen. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Returning true consumes the tap, so the map's default centring and info window do not
     * happen. Both are done here instead, zooming to the tagged zone.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            Zone zone = (Zone)marker.getTag();
            if (zone != null){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zone.getLatitude(), zone.getLongitude()), LocoAppManager.getZoomLevel(zone.getRadius())), 1000, null);
            }
            marker.showInfoWindow();
        } catch (Exception e){
            Log.w(e);
        }
        return true;
    }

    /**
     * Only the first non-null fix acts: it centres on the user at DEFAULT_ZOOM and then starts the
     * first fetch. When the zones arrive, animateCamera moves the camera again to frame them.
     */
    @Override
    public void onMyLocationChange(Location location) {
        try {
            if (location != null && !animated) {
                animated = true;
                LatLngBounds bounds;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                bounds = builder.build();
                // One-point bounds: the camera centres on that point at the default zoom.
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bounds.northeast, DEFAULT_ZOOM);
                mMap.animateCamera(cu);

                fetchZones();
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    // endregion Map

    // region Implement OnZoneListClickListener

    @Override
    public void onClickZone(final Zone zone) {
        // A null zone from the adapter is ignored, so no dialog opens.
        if (zone == null){
            return;
        }
        try{
            // The message is the delete_zone_alert_message format filled with the zone name.
            // Cancel simply closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(String.format(Locale.getDefault(), getString(R.string.delete_zone_alert_message), zone.getName()))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteZone keeps the progress overlay visible on success because
                            // fetchZones runs again. On error, deleteZone hides the overlay since no
                            // fetch follows.
                            deleteZone(zone);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
        }
        catch (Exception ex){
            Log.w(ex);
        }
    }

    // endregion Implement OnZoneListClickListener

    // region Delete Zone

    private void deleteZone(Zone zone){
        try{
            progressBar.setVisibility(View.VISIBLE);
            // Deletes by zone id with the session token. No local list change is made here; the
            // list and map update only through the follow-up fetch.
            LocoApiManager.getInstance().deleteZone(LocoAppManager.getInstance().getToken(), zone.getId(), new LocoServiceCallback<Boolean>() {
                @Override
                public void onDone(Boolean data, LocoException error) {
                    try{
                        if (error == null){
                            fetchZones();
                        }
                        else {
                            progressBar.setVisibility(View.GONE);
                            new ErrorHandle(getApplicationContext(), error).handle();
                        }
                    }
                    catch (Exception ex){
                        Log.w(ex);
                    }
                }
            });
        }
        catch (Exception ex){
            Log.w(ex);
        }

    }

    // endregion Delete Zone

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map space reframes the camera on all current zones, undoing any zoom from
        // a marker or row tap.
        try{
            animateCamera();
        }
        catch (Exception ex){
            Log.w(ex);
        }
    }


    @Override
    public void onClick(View view) {

    }
}

/*
 * Shows one user's recorded locations on a Google map, with a connecting line, heading arrows
 * between neighbouring points, and a detail panel for the selected location. onCreate reads the
 * user id and name from the intent, then asks for the map. onMapReady either fetches the list from
 * the API or redraws the list already held. fetchLocations fills movementList and calls
 * showLocationsOnMap, which rebuilds markerList, the polyline, the arrows and the camera bounds.
 * selectedMarkerIndex is an index into markerList, and each selection change calls unSelectMarker
 * before selectMarker, so the old marker gets its normal icon back before the new one is
 * highlighted.
 */
package com.lorviria.loco.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Location;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.ui.fragments.LocationDetails;
import com.lorviria.loco.ui.fragments.PremiumPage;
import com.lorviria.loco.utils.BitmapUtils;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.SphericalUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FollowingUserMovements extends AppCompatActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, View.OnClickListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";
	public static final String EXTRA_USER_PHOTO = "user_photo";

	/**
	 * Zoom ceiling that onCameraIdle applies once, and only while forceToMaxZoom is set.
	 */
	private static final float MAX_ZOOM_LEVEL = 18F;

	private GoogleMap googleMap = null;
	/**
	 * Locations as loaded from the service, reversed once after loading; null or empty until a
	 * fetch succeeds.
	 */
	private List<Location> movementList = null;
	/**
	 * Markers only for locations with isShowPin, so it can be shorter than movementList. It is
	 * filled from movementList's last index downwards, so markerList[0] is the marker for
	 * movementList's last location when every location has a pin.
	 */
	private List<Marker> markerList;
	/**
	 * Bounds of every drawn location, recreated on each redraw and read by animateCamera; null
	 * until showLocationsOnMap first runs.
	 */
	private LatLngBounds.Builder builder;
	private boolean forceToMaxZoom = false;
	private int selectedMarkerIndex = 0;
	private ImageSize markerSize;
	private float polyLineWidth;
	private Button btnBecomePremium;
	private TextView tvAlertMessage;
	private RelativeLayout rlFreeMemberBackground;
	private ProgressBar progressBar;
	private ImageView ivRefresh;
	private LocationDetails locationDetails;
	private String name;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following_user_movements);

		// Marker bitmaps are square, with both sides taken from one dimension; the same size is
		// used for the arrow icons and for the camera padding.
		markerSize = new ImageSize(getResources().getDimensionPixelSize(R.dimen.marker_type_3_size), getResources().getDimensionPixelSize(R.dimen.marker_type_3_size));
		polyLineWidth = getResources().getDimensionPixelSize(R.dimen.puly_line_width_size);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fum);

		locationDetails = (LocationDetails) getSupportFragmentManager().findFragmentById(R.id.fragment_location_details);
		// The detail panel starts hidden and is shown only when a marker is selected.
		if(locationDetails != null) {
			getSupportFragmentManager().beginTransaction().hide(locationDetails).commit();
		}
		ActionBar actionBar = getSupportActionBar();
		ivRefresh = findViewById(R.id.iv_fum_refresh);
		RelativeLayout lyRefresh = findViewById(R.id.ly_fum_refresh);
		rlFreeMemberBackground = findViewById(R.id.rl_free_member_background);
		btnBecomePremium = findViewById(R.id.tv_my_location_btn);
		progressBar = findViewById(R.id.pb_fum_progressbar);
		tvAlertMessage = findViewById(R.id.tv_my_location_text);
		RelativeLayout lyPreviousLocation = findViewById(R.id.ly_fum_previous_location);
		RelativeLayout lyNextLocation = findViewById(R.id.ly_fum_next_location);
		progressBar.setVisibility(View.VISIBLE);
		// MULTIPLY tints the spinner's indeterminate drawable with the app's blue.
		progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(FollowingUserMovements.this, R.color.blue),
				PorterDuff.Mode.MULTIPLY);

		try {
			name = getIntent().getStringExtra(EXTRA_USER_NAME);

			userId = getIntent().getStringExtra(EXTRA_USER_ID);

			if (name == null) {
				name = "";
			}

			// A missing or empty user id closes the activity before any listener or map is set up,
			// because every service call and title check needs it.
			if (userId == null || userId.isEmpty()) {
				finish();
				return;
			}
		} catch (Exception ex) {
			Log.w(ex);
			finish();
			return;
		}

		if (actionBar != null) {
			// Viewing your own id gives the fixed "my location" title; any other user shows the
			// passed name, or an empty title when none was given.
			if (userId.equals(LocoUserManager.getInstance().getCurrentUser().getUserId())) {
				actionBar.setTitle(getString(R.string.my_location));
			} else {
				actionBar.setTitle(name);
			}

			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6e16a3")));
		}

		lyRefresh.setOnClickListener(this);
		rlFreeMemberBackground.setOnClickListener(this);

		btnBecomePremium.setOnClickListener(this);
		lyPreviousLocation.setOnClickListener(this);
		lyNextLocation.setOnClickListener(this);

		if (mapFragment != null) {
			// The rest of the setup continues in onMapReady once the map object exists.
			mapFragment.getMapAsync(this);
		}
	}

	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			this.googleMap = googleMap;
			if (this.googleMap != null) {
				this.googleMap.getUiSettings().setMapToolbarEnabled(false);
				this.googleMap.setOnMarkerClickListener(this);
				this.googleMap.setOnMapClickListener(this);
				this.googleMap.setOnCameraIdleListener(this);
				this.googleMap.setOnMapLoadedCallback(this);
				// When locations are already held, the map is redrawn without calling the service
				// again.
				if (movementList == null || movementList.size() == 0) {
					fetchLocations();
				} else {
					showLocationsOnMap();
				}
			}
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Refresh does not fetch again; it reselects the first marker and refits the camera.
			// animateCamera is guarded because the bounds are only built once some locations have
			// been drawn.
			case R.id.ly_fum_refresh:
				startRotatingImage(ivRefresh);
				try {
					selectMarkerAt(0);
					if (movementList != null && movementList.size() > 0) {
						animateCamera();
					}
				} catch (Exception ex) {
					Log.w(ex);
				}
				break;
			case R.id.tv_my_location_btn:
				FragmentManager fmBecomePremium = getSupportFragmentManager();
				PremiumPage pageBecomePremium = new PremiumPage();
				pageBecomePremium.show(fmBecomePremium, "PremiumPage");
				break;
			// The previous-location control steps forward through markerList, and the
			// next-location control steps backward, since markerList runs in reverse movementList
			// order.
			case R.id.ly_fum_previous_location:
				selectNextMarker();
				break;
			case R.id.ly_fum_next_location:
				selectPreviousMarker();
				break;
		}
	}

	@Override
	public void onCameraIdle() {
		// The flag is cleared before zooming, so the idle event raised by the zoom animation
		// itself does not start another zoom.
		if (forceToMaxZoom) {
			forceToMaxZoom = false;
			if (googleMap != null && googleMap.getCameraPosition().zoom > MAX_ZOOM_LEVEL) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(MAX_ZOOM_LEVEL);
				googleMap.animateCamera(cameraUpdate);
			}
		}
	}

	@Override
	public void onMapClick(LatLng point) {
	}

	/**
	 * Matches the tapped marker to its markerList index by locationId. Arrow markers carry no tag,
	 * so tapping one selects nothing. Returning true consumes the tap, so the map skips its
	 * default centring and info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null) {
			try {
				Location location = (Location) marker.getTag();
				if (location != null) {
					for(int i = 0 ; i<markerList.size(); i++){
						Location markerLocation = (Location)markerList.get(i).getTag();
						if (markerLocation != null && markerLocation.getLocationId() == location.getLocationId()) {
							selectMarkerAt(i);
							break;
						}
					}
				}
			} catch (Exception ex) {
				Log.w(ex);
			}
		}
		return true;
	}

	private void fetchLocations() {
		LocoServiceCallback<List<Location>> getLocationServiceCallback = new LocoServiceCallback<List<Location>>() {
			@Override
			public void onDone(List<Location> locationList, LocoException ex) {
				try {
					progressBar.setVisibility(View.INVISIBLE);
					if (ex == null) {
						// New results are appended to whatever is held, then the whole list is
						// reversed.
						if (movementList == null) {
							movementList = new ArrayList<>();
						}
						if(locationList != null){
							movementList.addAll(locationList);
						}
						if (movementList != null) {
							Collections.reverse(movementList);
						}
						// The choice rests on the size of this response, not of the combined list:
						// an empty response shows the alert instead of a map.
						if (locationList != null && locationList.size() > 0) {
							showLocationsOnMap();
						} else {
							showAlertMessage();
						}
					} else {
						// Errors go to ErrorHandle first, and are logged only when it reports them
						// as unhandled.
						ErrorHandle errorHandle = new ErrorHandle(FollowingUserMovements.this, ex);
						if (!errorHandle.handle()) {
							Log.w(ex);
						}
					}
				} catch (Exception ex1) {
					Log.w(ex1);
				}
			}
		};

		// The current user's own history uses a separate call that takes no user id.
		if (LocoUserManager.getInstance().getCurrentUser().getUserId().equals(userId)) {
			LocoApiManager.getInstance().getMyLocationListFromService(LocoAppManager.getInstance().getToken(), getLocationServiceCallback);
		} else {
			LocoApiManager.getInstance().getLocationListFromService(LocoAppManager.getInstance().getToken(), userId, getLocationServiceCallback);
		}
	}

	private void showAlertMessage() {
		progressBar.setVisibility(View.INVISIBLE);
		try {
			// Premium members only get a different message text. Everyone else sees the full
			// overlay with the become-premium button, whose tap opens PremiumPage.
			if (LocoAppManager.getInstance().getPremium() != null && LocoAppManager.getInstance().getPremium().isPremium()) {
				if (LocoUserManager.getInstance().getCurrentUser().getUserId().equals(userId) && !LocoAppManager.getInstance().isHaveFollowers()) {
					tvAlertMessage.setText(R.string.tv_alert_last_24_hours);
				} else {
					tvAlertMessage.setText(R.string.my_location_warning);
				}
			} else {
				tvAlertMessage.setVisibility(View.VISIBLE);
				btnBecomePremium.setVisibility(View.VISIBLE);
				tvAlertMessage.setText(R.string.tv_my_location_text);
				btnBecomePremium.setText(R.string.tv_my_location_btn);

				rlFreeMemberBackground.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	private void showLocationsOnMap() {
		try {
			if (googleMap != null) {
				rlFreeMemberBackground.setVisibility(View.GONE);
				// Clearing first removes the old markers, arrows and polyline, so a redraw does
				// not stack duplicates.
				googleMap.clear();
				builder = new LatLngBounds.Builder();
				List<LatLng> points = new ArrayList<>();
				if(markerList == null){
					markerList = new ArrayList<>();
				}
				markerList.clear();
				if (movementList != null) {
					// Walking from the last index down to 0 means points and markerList both end
					// up in reverse movementList order.
					for (int i = movementList.size() - 1; i >= 0; i--) {
						Location location = movementList.get(i);
						if (location != null) {
							try {
								if (location.isShowPin()) {
									// The marker is added hidden and becomes visible only after
									// its custom icon is set, so a default pin never shows when
									// the bitmap is null.
									Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).visible(false).anchor(.5f, .5f).draggable(false));
									marker.setTag(location);
									markerList.add(marker);
									int markerType = 0;
									Date dateLastSync = location.getUpdatedAtD();
									Date todayStartTime = new Date();
									// Sets today's local midnight, leaving milliseconds as they
									// are. A fix from 23:00 yesterday is before it and gets type
									// 2, one from this morning gets type 3, and one with no
									// timestamp gets type 0.
									todayStartTime.setHours(0);
									todayStartTime.setMinutes(0);
									todayStartTime.setSeconds(0);
									if (dateLastSync == null) {
										markerType = 0;
									} else if (dateLastSync.before(todayStartTime)) {
										markerType = 2;
									} else {
										markerType = 3;
									}

									// The label number passed here is the movementList index i.
									Bitmap bitmap = BitmapUtils.getLocationMarkerType1(this, markerType, i, markerSize);
									if (bitmap != null) {
										marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
										marker.setVisible(true);
									}
								}
								// Points are added for every location, pinned or not, so the line
								// passes through all of them.
								points.add(new LatLng(location.getLatitude(), location.getLongitude()));
								// The newest point (the last index) has no later neighbour, so it
								// gets no arrow. With n points there are n-1 arrows.
								if (i < movementList.size() - 1) {
									// Direction arrow halfway between this point and the previous one
									double originRotation = SphericalUtil.computeHeading(new LatLng(movementList.get(i).getLatitude(), movementList.get(i).getLongitude()), new LatLng(movementList.get(i + 1).getLatitude(), movementList.get(i + 1).getLongitude()));
									// The arrow points from movementList[i] toward
									// movementList[i+1], which is from the older point to the newer
									// one. The midpoint is a plain average of degrees, so it is
									// off across the antimeridian.
									googleMap.addMarker(new MarkerOptions().position(midPoint(new LatLng(movementList.get(i).getLatitude(), movementList.get(i).getLongitude()), new LatLng(movementList.get(i + 1).getLatitude(), movementList.get(i + 1).getLongitude()))).visible(true).anchor(.5f, .5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getResizedBitmap(BitmapUtils.getBitmapFromResource(FollowingUserMovements.this, R.drawable.loco_icons_12), markerSize.getWidth(), markerSize.getHeight()))).draggable(false).flat(true).rotation((float) originRotation));
								}

								builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
							} catch (Exception ex) {
								Log.w(ex);
							}
						}
					}

					googleMap.addPolyline(new PolylineOptions()
							.addAll(points)
							.jointType(JointType.ROUND)
							.endCap(new RoundCap())
							.width(polyLineWidth)
							.visible(true)
							.color(ContextCompat.getColor(FollowingUserMovements.this, R.color.spanish_violet)));
				}
				// Runs after the whole loop, so the camera fits every included point and marker 0
				// becomes the selection.
				animateCamera();
				selectMarkerAt(0);
			}
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	/**
	 * Fits the camera to the bounds with padding of the marker height plus 20 px; for example, a
	 * 48 px marker gives 68 px, so markers at the edge are not cut off. If no point was included,
	 * LatLngBounds.Builder.build throws, and the exception is caught and logged.
	 */
	private void animateCamera() {
		try {
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), markerSize.getHeight() + 20);
			googleMap.animateCamera(cu);
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	public void startRotatingImage(View view) {
		try {
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotation_right));
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	/**
	 * locationNumber is the number shown in the panel; selectMarker passes markerList.size() -
	 * index.
	 */
	private void showLocationDetails(Location location, int locationNumber) {
		try {
			if (locationDetails != null) {
				locationDetails.setLocation(location);
				locationDetails.setName(name);
				locationDetails.setLocationNumber(locationNumber);
				// setScreen is called only when the panel is already visible; a hidden panel is
				// refreshed once it is shown.
				if (!locationDetails.isHidden()) {
					locationDetails.setScreen();
				}
				FollowingUserMovements.this.setLocationDetailsVisibility(true);
			}
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	private void setLocationDetailsVisibility(final boolean visible) {
		try {
			if (visible) {
				// Showing goes through a fragment transaction, while hiding is left to the
				// fragment's own hide method.
				getSupportFragmentManager().beginTransaction().show(locationDetails).commit();
			} else {
				locationDetails.hide();
			}
		} catch (Exception ex) {
			Log.w(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu item is passed on for further handling.
		return true;
	}

	/**
	 * Wraps around: with 3 markers, index 2 moves to 3 and then resets to 0.
	 */
	private void selectNextMarker(){
		try {
			if(markerList == null || markerList.size() == 0){
				return;
			}

			unSelectMarker(selectedMarkerIndex);

			selectedMarkerIndex++;
			if(selectedMarkerIndex >= markerList.size()){
				selectedMarkerIndex = 0;
			}

			selectMarker(selectedMarkerIndex);

		} catch (Exception ex){
			Log.w(ex);
		}
	}

	/**
	 * Wraps around the other way: with 3 markers, index 0 moves to -1 and then becomes 2.
	 */
	private void selectPreviousMarker(){
		try {
			if(markerList == null || markerList.size() == 0){
				return;
			}

			unSelectMarker(selectedMarkerIndex);

			selectedMarkerIndex--;
			if(selectedMarkerIndex < 0){
				selectedMarkerIndex = markerList.size() - 1;
			}

			selectMarker(selectedMarkerIndex);

		} catch (Exception ex){
			Log.w(ex);
		}
	}

	private void selectMarkerAt(int index){
		// Indexes out of range, and calls made before any markers exist, leave the current
		// selection unchanged.
		if(markerList == null || index < 0 || index >= markerList.size()){
			return;
		}

		// After a redraw, the old index may point past a shorter markerList; unSelectMarker
		// catches and logs the resulting exception, and the new selection is still applied.
		unSelectMarker(selectedMarkerIndex);

		selectedMarkerIndex = index;

		selectMarker(selectedMarkerIndex);
	}

	/**
	 * Restores a marker's normal icon, choosing type 0, 2 or 3 from its timestamp the same way
	 * showLocationsOnMap does.
	 */
	private void unSelectMarker(int index){
		try {
			Marker marker = markerList.get(index);
			if(marker != null){
				Location location = (Location)marker.getTag();
				if(location != null) {
					int markerType = 0;
					Date dateLastSync = location.getUpdatedAtD();
					Date todayStartTime = new Date();
					todayStartTime.setHours(0);
					todayStartTime.setMinutes(0);
					todayStartTime.setSeconds(0);
					if(dateLastSync == null){
						markerType = 0;
					} else if(dateLastSync.before(todayStartTime)){
						markerType = 2;
					} else {
						markerType = 3;
					}
					// The label number counts back from the end of markerList: with 5 markers,
					// index 0 gets 4 and index 4 gets 0.
					Bitmap bitmap = BitmapUtils.getLocationMarkerType1(this, markerType, markerList.size() - index - 1, markerSize);
					if(bitmap != null){
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
					}
				}
			}
		} catch (Exception ex){
			Log.w(ex);
		}
	}

	private void selectMarker(int index){
		try {
			Marker marker = markerList.get(index);
			if (marker != null) {
				Location location = (Location) marker.getTag();
				if (location != null) {
					// Type 1 is the highlighted icon, used whatever the location's age.
					Bitmap bitmap = BitmapUtils.getLocationMarkerType1(this, 1, markerList.size() - index - 1, markerSize);
					if (bitmap != null) {
						marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
					}
				}
				// The panel number is one more than the icon number: with 5 markers, index 0 shows
				// 5 in the panel and 4 on the icon.
				showLocationDetails(location, markerList.size() - index);
			}
		} catch (Exception ex){
			Log.w(ex);
		}
	}


	/**
	 * Plain averages of the coordinates: (10, 20) and (20, 40) give (15, 30).
	 */
	public LatLng midPoint(LatLng origin, LatLng destination){
		double midLat = (origin.latitude+destination.latitude)/2.0;
		double midLng = (origin.longitude+destination.longitude)/2.0;
		return new LatLng(midLat,midLng);
	}
}

/*
 * Draws followed and preview users as photo markers on a Google map, and shows a top panel holding
 * one notification, one prompt or the preview list, plus a hidden detail window for the selected
 * user. Loading is a chain of async calls: once the map is ready, the device location is
 * requested, then notifications, then followers, then previews, and the preview reply fills the
 * top panel and redraws the markers. The calls share notificationList, previewList,
 * currentLocation, isRefresh and userMapObjectList, which pairs each drawn marker with its user.
 * Live movement updates arrive while the fragment is resumed and move matching markers on the main
 * thread. Camera fitting and a zoom cap work together through forceToMaxZoomLevel, maxZoom and
 * onCameraIdle.
 */
package com.lorviria.loco.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.MainThread;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.LiveData;
import com.lorviria.loco.api.datas.Notification;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.enums.ENotificationType;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.core.interfaces.OnLocoAppManagerListener;
import com.lorviria.loco.core.interfaces.OnLocoLiveMovementListener;
import com.lorviria.loco.services.LocationService;
import com.lorviria.loco.ui.activities.InviteFollowContacts;
import com.lorviria.loco.ui.activities.Zones;
import com.lorviria.loco.ui.interfaces.OnFollowingListWindowListener;
import com.lorviria.loco.ui.interfaces.OnFollowingPreviewDetailWindowListener;
import com.lorviria.loco.utils.BitmapUtils;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * The fragment itself is the callback for the map, the location task, its child windows and the
 * two singletons' listeners, so most entry points below are interface methods called from outside.
 */
public class ShowFollowingUsers extends Fragment implements OnMapReadyCallback, OnSuccessListener<Location>, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener, OnFollowingListWindowListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener, Notifications.OnNotificationCallback, OnFollowingPreviewDetailWindowListener, OnLocoAppManagerListener, OnLocoLiveMovementListener {
    /**
     * Default zoom cap applied in onCameraIdle after a camera fit. Fitting bounds around a single
     * marker zooms in as far as the map allows, and the idle handler then pulls it back to 16.
     */
    private static final float MAX_ZOOM_LEVEL = 16;

    private GoogleMap googleMap;
    /**
     * -1 means "use MAX_ZOOM_LEVEL". onSelectPreview sets 19 for a single-user zoom. onCameraIdle
     * resets it to -1 only when it actually zooms out, so a 19 can remain for a later fit that
     * ended at or below 19.
     */
    private float maxZoom = -1;

    /**
     * Both lists stay null until their first fetch. When both are set and no refresh is pending, a
     * location callback only redraws markers instead of refetching.
     */
    private List<Notification> notificationList = null;
    private List<User> previewList = null;

    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Last known device fix. Null means none received yet, and fetchPreviewList then sends 0, 0 to
     * the server.
     */
    private Location currentLocation = null;
    /** Set once the device answered with no last location; the lists then load without one. */
    private boolean noLastLocation = false;

    /**
     * No code in this class reassigns it, so camera fits from showPreviewListOnMap and onMapClick
     * animate rather than jump.
     */
    private boolean animateCamera = true;
    /**
     * One-shot flag: set before a camera move so the next camera-idle event applies the zoom cap
     * once, then cleared there.
     */
    private boolean forceToMaxZoomLevel = false;

    /**
     * Set by refresh(). It lets onSuccess replace a known location and forces a full refetch
     * instead of a redraw. getCheckLocationPermission and onSuccess clear it when they restart the
     * chain.
     */
    private boolean isRefresh = false;
    /**
     * Child fragment added hidden in onViewCreated and later shown or hidden for the selected
     * user.
     */
    private FollowingPreviewDetailWindow followingPreviewDetailWindow;
    /**
     * At most one of these two top windows is attached at a time: showTopWindows first removes
     * both through hideTopWindows, then adds one.
     */
    private FollowingInfoWindows followingInfoWindows = null;
    private Notifications notificationsWindow = null;

    private ImageView ivInfo;
    private ImageView ivRefresh;
    private RelativeLayout lyPermissionAlert;
    private RelativeLayout progressbar;

    /**
     * Pixel sizes read from dimension resources in onCreateView. backgroundSize's height sets the
     * camera padding, and markerImageSize is the decode size for profile photos.
     */
    private ImageSize backgroundSize;
    private ImageSize markerImageSize;
    private int strokeSize;
    private Timer timer = null;

    /**
     * One entry per marker currently on the map, rebuilt together with the map in
     * showPreviewListOnMap. Reads and rebuilds synchronize on the list object itself.
     */
    private List<UserMapObject> userMapObjectList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resolved before inflating so they are ready when the map later draws markers. Camera
        // fits pad by this background height plus 20 px.
        backgroundSize = new ImageSize(getResources().getDimensionPixelSize(R.dimen.marker_profile_width), getResources().getDimensionPixelSize(R.dimen.marker_profile_height));
        markerImageSize = new ImageSize(getResources().getDimensionPixelSize(R.dimen.marker_profile_image_width), getResources().getDimensionPixelSize(R.dimen.marker_profile_image_height));
        strokeSize = getResources().getDimensionPixelSize(R.dimen.marker_profile_stroke_size);
        return inflater.inflate(R.layout.show_following_users, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context no location client is made, and the later location requests are
        // skipped by their null checks.
        if (getContext() != null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        }
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_sfu);
        RelativeLayout followingsLayout = view.findViewById(R.id.rl_fum_followings);
        ivInfo = view.findViewById(R.id.iv_sfu_followings);
        ivRefresh = view.findViewById(R.id.iv_sfu_refresh);
        RelativeLayout refreshLayout = view.findViewById(R.id.rl_sfu_refresh);
        TextView button1 = view.findViewById(R.id.tv_sfu_button_1);
        FrameLayout detailWindowFrame = view.findViewById(R.id.frame_sfu_detail_window);
        FrameLayout infoWindowFrame = view.findViewById(R.id.frame_sfu_info_window);
        progressbar = view.findViewById(R.id.ly_fum_progress_bar);
        lyPermissionAlert = view.findViewById(R.id.ly_sfu_location_alert);
        TextView tv = view.findViewById(R.id.tv_zone);
        followingPreviewDetailWindow = new FollowingPreviewDetailWindow();
        followingPreviewDetailWindow.setListener(this);

        // The detail window starts attached but hidden, so selecting a user later only needs a
        // show transaction. The tag names it within the child fragment manager.
        getChildFragmentManager().beginTransaction().add(R.id.frame_sfu_detail_window, followingPreviewDetailWindow, "FOLLOWING_DETAIL_WINDOW").hide(followingPreviewDetailWindow).commit();

        // Dexter asks for the contacts permission first. Both grant and denial go on to
        // getMapAsync, so the map loads either way. The answer is read again in showTopWindows to
        // choose between the contacts prompt and the no-following prompt.
        if (mapFragment != null) {
            Dexter.withActivity(getActivity()).withPermission(Manifest.permission.READ_CONTACTS).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    mapFragment.getMapAsync(ShowFollowingUsers.this);
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    mapFragment.getMapAsync(ShowFollowingUsers.this);
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Continues the request without showing any rationale of its own.
                    token.continuePermissionRequest();
                }
            }).check();
        }
        // setOnClickListener also makes these views clickable. onClick has no case for the two
        // frames or the progress bar, so taps on them stop there and do nothing.
        followingsLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        button1.setOnClickListener(this);
        detailWindowFrame.setOnClickListener(this);
        infoWindowFrame.setOnClickListener(this);
        progressbar.setOnClickListener(this);
        lyPermissionAlert.setOnClickListener(this);
        tv.setOnClickListener(this);
        lyPermissionAlert.setVisibility(View.GONE);
        // Refresh stays disabled until the first preview reply, or a failed step of the chain,
        // enables it again.
        ivRefresh.setEnabled(false);
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Movement and app-manager listeners are attached only while resumed. Moves reported while
        // paused are not applied, and markers keep their last positions until the next update.
        LocoLive.getInstance().addOnLocoLiveMovementListener(this);
        LocoAppManager.getInstance().addOnLocoAppManagerListener(this);
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocoLive.getInstance().removeOnLocoLiveMovementListener(this);
        LocoAppManager.getInstance().removeOnLocoAppManagerListener(this);
        stopTimerTask();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the push handler installed in initializeNotificationListener, so received pushes
        // no longer call into this fragment after it is destroyed.
        OneSignal.getCurrentOrNewInitBuilder().setNotificationReceivedHandler(null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Listeners are set first, then the push handler, then the location check that starts the
        // data chain. A failure anywhere here is only logged, which leaves the map without data.
        try {
            this.googleMap = googleMap;
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.setOnMarkerClickListener(this);
            this.googleMap.setOnInfoWindowClickListener(this);
            this.googleMap.setOnMapClickListener(this);
            this.googleMap.setOnCameraIdleListener(this);
            // Registered only once the map exists, so a push-triggered redraw finds googleMap set.
            initializeNotificationListener();
            getCheckLocationPermission();
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    private void initializeNotificationListener() {
        // Any received push refetches followers with next set to true, which continues into
        // fetchPreviewList. The notification list itself is not refetched on this path.
        OneSignal.getCurrentOrNewInitBuilder().setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
            @Override
            public void notificationReceived(OSNotification notification) {
                try {
                    fetchFollowerList(true);
                } catch (Exception ex) {
                    Log.w(ex);
                }
            }
        });
    }

    /**
     * True once onMapReady has stored the map.
     */
    public boolean isMapReady() {
        return googleMap != null;
    }

    /**
     * The lint warning is suppressed because the call to getLastLocation is guarded by
     * hasLocationPermission.
     */
    @SuppressLint("MissingPermission")
    private void getCheckLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        // With permission, the map fills in from onSuccess once the last known location arrives.
        // currentLocation is cleared so that onSuccess takes the new fix. If that fix is null,
        // onSuccess loads the lists without a location.
        if (LocoAppManager.hasLocationPermission(getActivity())) {
            if (mFusedLocationClient != null) {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this);
                currentLocation = null;
            }
            lyPermissionAlert.setVisibility(View.INVISIBLE);
        } else {
            lyPermissionAlert.setVisibility(View.VISIBLE);
            // Without location permission there is no fix to wait for. If both lists are loaded
            // and no refresh is pending, the markers are redrawn; otherwise the chain restarts,
            // and fetchPreviewList (on Android M and later) shows the alert and sends 0, 0.
            if (notificationList != null && previewList != null && isRefresh == false) {
                showPreviewListOnMap();
            } else {
                isRefresh = false;
                fetchNotificationList(false);
            }
        }
    }

    /**
     * silence makes an empty or null reply leave the old list in place and just hide the progress
     * bar. Without it, null becomes an empty list. Every call in this class passes false. On
     * success the chain continues into followers and previews; on failure the refresh button is
     * released.
     */
    private void fetchNotificationList(final boolean silence) {
        LocoApiManager.getInstance().getNotifications(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<List<Notification>>() {
            @Override
            public void onDone(List<Notification> data, LocoException ex) {
                try {
                    if (ex == null) {
                        boolean check = true;
                        if (silence) {
                            if (data == null || data.size() == 0) {
                                check = false;
                            }
                        }
                        if (check) {
                            notificationList = data;
                            if (notificationList == null) {
                                notificationList = new ArrayList<Notification>();
                            }
                            // Debug output only: logs the name and photo URL of each notification.
                            for (Notification n : notificationList) {
                                Log.e(n.getName() + ", " + n.getPhotoUrl());
                            }
                            // next is true, so the follower reply goes on to fetch previews.
                            fetchFollowerList(true);
                        } else {
                            progressbar.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed step ends the chain, so the refresh button is re-enabled and
                        // its spin stopped here.
                        ivRefresh.setEnabled(true);
                        ivRefresh.clearAnimation();
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }

    /**
     * The server reply is the updated notification list, which replaces the local one (null
     * becomes empty). Rebuilding the top windows then shows the new first entry. For example,
     * three notifications become two after a read, and the former second one is shown.
     */
    private void sendNotificationRead(final Notification notification) {
        LocoApiManager.getInstance().sendNotificationRead(LocoAppManager.getInstance().getToken(), notification.getNotificationId(), new LocoServiceCallback<List<Notification>>() {
            @Override
            public void onDone(List<Notification> data, LocoException ex) {
                try {
                    if (ex == null) {
                        notificationList = data;
                        if (notificationList == null) {
                            notificationList = new ArrayList<Notification>();
                        }
                    } else {
                        Log.w(ex);
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                    // Runs after both success and failure, so the progress bar shown by the caller
                    // is hidden and the panel is rebuilt either way.
                    progressbar.setVisibility(View.GONE);
                    showTopWindows();
                } catch (Exception e) {
                    Log.w(e);
                    if (!new ErrorHandle(getContext(), ex).handle()) {
                        Log.w(ex);
                    }
                }
            }
        });
    }

    /**
     * Loads the preview users around the current location. If no location is known yet but one can
     * be asked for, it asks and returns. onSuccess then starts the chain again, and this method
     * runs a second time, with a location or, when the device has none, without one.
     */
    private void fetchPreviewList() {
        try {
            progressbar.setVisibility(View.VISIBLE);
            if (currentLocation == null && mFusedLocationClient != null && getContext() != null) {
                // On Android M and later, a missing fine or a missing coarse permission counts as
                // no permission. The alert is shown and the fetch goes on without a location
                // instead of waiting for a fix.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    lyPermissionAlert.setVisibility(View.VISIBLE);
                } else if (!noLastLocation) {
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(this);
                    currentLocation = null;
                    lyPermissionAlert.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            // 0, 0 is what the server receives when no fix is known.
            double latitude = 0;
            double longitude = 0;
            if (currentLocation != null) {
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
            }
            LocoApiManager.getInstance().getPreviewFromService(LocoAppManager.getInstance().getToken(), latitude, longitude, new LocoServiceCallback<List<User>>() {
                @Override
                public void onDone(List<User> data, LocoException ex) {
                    try {
                        // Reset before the error check, so both success and failure end the
                        // spinner and release the refresh button.
                        progressbar.setVisibility(View.GONE);
                        ivRefresh.setEnabled(true);
                        ivRefresh.clearAnimation();

                        if (ex == null) {
                            // A null result on success keeps the previous previews. Either way the
                            // current user is then appended once, so that user gets a marker as well.
                            if (data != null) {
                                if (previewList == null) {
                                    previewList = new ArrayList<>();
                                }
                                previewList.clear();
                                previewList.addAll(data);
                            }
                            if (previewList == null) {
                                previewList = new ArrayList<User>();
                            }
                            // The contains check stops the current user being added again when the
                            // server list already holds it.
                            if (LocoUserManager.getInstance().getCurrentUser() != null && !previewList.contains(LocoUserManager.getInstance().getCurrentUser())) {
                                previewList.add(LocoUserManager.getInstance().getCurrentUser());
                            }
                            // The top panel is rebuilt before the markers, so the preview list
                            // window receives the updated previewList.
                            showTopWindows();
                            showPreviewListOnMap();
                        } else {
                            if (!new ErrorHandle(getContext(), ex).handle()) {
                                Log.w(ex);
                            }
                        }
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            });
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * Clears the panel, then shows the first case that applies: the first server notification; a
     * follow-request card made from the first pending follower request; a "no one accepted" card
     * when nothing is followed but requests are pending; a contacts or no-following card when
     * nothing is followed and nothing is pending; otherwise the preview list window. For example,
     * with no notifications and two pending follower requests, the first requester's card appears.
     */
    private void showTopWindows() {
        try {
            hideTopWindows();
            // This block only logs list sizes and has no effect on which window is shown.
            if (LocoAppManager.getInstance().isFirstOpen() && LocoAppManager.getInstance().getPremium().isPremium()) {
                Log.e(LocoUserManager.getInstance().getFollowerRequestList().size() + ", " + LocoUserManager.getInstance().getFollowingList().size());
            }

            Log.e("Requesttt " + LocoUserManager.getInstance().getFollowerRequestList());
            Log.e("Followerrr " + LocoUserManager.getInstance().getFollowingList());
            // Server notifications come first, one at a time. The next one appears after
            // sendNotificationRead rebuilds the panel.
            if (notificationList != null && notificationList.size() > 0) {
                notificationsWindow = new Notifications();
                notificationsWindow.setCallback(this);
                notificationsWindow.setChangeBackgroundColor(false);
                notificationsWindow.setNotification(notificationList.get(0));
                getChildFragmentManager().beginTransaction().add(R.id.frame_sfu_info_window, notificationsWindow, "NOTIFICATION_WINDOW").commit();
            } else if (LocoUserManager.getInstance().isFollowerListFetched() && LocoUserManager.getInstance().getFollowerRequestList().size() > 0) {
                Notification notification = new Notification();
                User user = LocoUserManager.getInstance().getFollowerRequestList().get(0);
                Log.e(user.getName() + ", " + user.getProfilePhoto());
                notification.setPhotoUrl(user.getProfilePhoto());
                notification.setName(user.getName());
                notification.setPhoneNumber(user.getPhoneNumber());
                notification.setFromUserId(user.getUserId());
                notification.setType(ENotificationType.FOLLOW_REQUEST.getType());
                notificationsWindow = new Notifications();
                notificationsWindow.setCallback(this);
                notificationsWindow.setChangeBackgroundColor(false);
                notificationsWindow.setNotification(notification);
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.tab2_scale, R.anim.tab2_scale_out).add(R.id.frame_sfu_info_window, notificationsWindow, "NOTIFICATION_WINDOW").commit();
            } else if (LocoUserManager.getInstance().isFollowingListFetched() && LocoUserManager.getInstance().getFollowingList().size() == 0 && LocoUserManager.getInstance().getFollowingRequestList().size() > 0) {
                Log.e("Type 9");
                Notification notification = new Notification();
                notification.setPhotoUrl(LocoUserManager.getInstance().getCurrentUser().getProfilePhoto());
                notification.setName(LocoUserManager.getInstance().getCurrentUser().getName());
                notification.setPhoneNumber(LocoUserManager.getInstance().getCurrentUser().getPhoneNumber());
                notification.setType(ENotificationType.NO_ONE_ACCEPT_FOLLOW.getType());
                notificationsWindow = new Notifications();
                notificationsWindow.setCallback(this);
                notificationsWindow.setChangeBackgroundColor(false);
                notificationsWindow.setNotification(notification);
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.tab2_scale, R.anim.tab2_scale_out).add(R.id.frame_sfu_info_window, notificationsWindow, "NOTIFICATION_WINDOW").commit();
            } else if (LocoUserManager.getInstance().isFollowingListFetched() && LocoUserManager.getInstance().getFollowingList().size() == 0 && LocoUserManager.getInstance().getFollowingRequestList().size() == 0) {
                // Non-premium users who have granted contacts access, or any user below Android M
                // where install-time permissions count as granted, get the contacts prompt.
                // Everyone else gets the no-following card.
                if (!LocoAppManager.getInstance().getPremium().isPremium() && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                    Log.e("PREMIUM DE\u011e\u0130\u0130LLLL !! ");
                    Notification notification = new Notification();
                    notification.setType(ENotificationType.FETCH_CONTACT_LIST.getType());
                    notificationsWindow = new Notifications();
                    notificationsWindow.setCallback(this);
                    notificationsWindow.setChangeBackgroundColor(false);
                    notificationsWindow.setNotification(notification);
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.tab2_scale, R.anim.tab2_scale_out).add(R.id.frame_sfu_info_window, notificationsWindow, "NOTIFICATION_WINDOW").commit();
                } else {
                    Notification notification = new Notification();
                    notification.setPhotoUrl(LocoUserManager.getInstance().getCurrentUser().getProfilePhoto());
                    notification.setName(LocoUserManager.getInstance().getCurrentUser().getName());
                    notification.setPhoneNumber(LocoUserManager.getInstance().getCurrentUser().getPhoneNumber());
                    notification.setType(ENotificationType.NO_FOLLOWING.getType());

                    notificationsWindow = new Notifications();
                    notificationsWindow.setCallback(this);
                    notificationsWindow.setChangeBackgroundColor(false);
                    notificationsWindow.setNotification(notification);
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.tab2_scale, R.anim.tab2_scale_out).add(R.id.frame_sfu_info_window, notificationsWindow, "NOTIFICATION_WINDOW").commit();
                }

            } else {
                // The default window receives the same previewList object that the markers are
                // drawn from.
                followingInfoWindows = new FollowingInfoWindows();
                followingInfoWindows.setListWindowListener(this);
                followingInfoWindows.setPreviewList(previewList);
                Log.e("previewwww " + previewList);
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.tab2_scale, R.anim.tab2_scale_out).add(R.id.frame_sfu_info_window, followingInfoWindows, "FOLLOWING_PREVIEW_WINDOW").commit();
            }

        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * Removes whichever top windows exist, using reversed animations. Callbacks are detached so
     * removed windows cannot call back, and the fields are nulled so the next showTopWindows
     * starts clean. The info icon spins on every call.
     */
    private void hideTopWindows() {
        if (followingInfoWindows != null) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.tab2_scale_out, R.anim.tab2_scale).remove(followingInfoWindows).commit();
            followingInfoWindows.setListWindowListener(null);
            followingInfoWindows = null;
        }
        if (notificationsWindow != null) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.tab2_scale_out, R.anim.tab2_scale).remove(notificationsWindow).commit();
            notificationsWindow.setCallback(null);
            notificationsWindow = null;
        }
        startRotatingImage(ivInfo);
    }

    /**
     * Rebuilds every marker from previewList. Users with the pin flag and both coordinates other
     * than -1 get a marker with a placeholder icon; their photo then loads asynchronously and
     * replaces the icon. Users without a pin get no marker but still appear in the list window.
     * The camera is then fitted around the new markers.
     */
    private void showPreviewListOnMap() {
        try {

            if (googleMap != null) {
                if (userMapObjectList == null) {
                    userMapObjectList = new ArrayList<>();
                }
                // Shares its lock with getUserMarkerObjectByUserId, so a lookup never walks a
                // half-rebuilt list.
                synchronized (userMapObjectList) {
                    userMapObjectList.clear();
                    // Map markers and the object list are cleared together, keeping them
                    // one-to-one.
                    googleMap.clear();
                    // --- PREVIEW USER LOCATIONS ---
                    if (previewList != null) {
                        for (User user : previewList) {
                            // -1 in either coordinate marks a user without a known position, and
                            // no marker is drawn for that user.
                            if (user != null && user.isShowPin() && user.getLatitude() != -1 && user.getLongitude() != -1) {
                                Marker marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(user.getLatitude(), user.getLongitude()))
                                        .draggable(false)
                                        .visible(true)
                                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getMainMapMarkerIcon(getContext(), user, null, false))));
                                UserMapObject userMapObject = new UserMapObject();
                                // Not live and no live time until a movement update arrives in
                                // onLiveMoving.
                                userMapObject.setLastLiveTime(-1);
                                userMapObject.setLive(false);
                                userMapObject.setUser(user);
                                userMapObject.setMarker(marker);
                                // lastLocation, not the marker, feeds the camera bounds in
                                // animateCamera.
                                userMapObject.setLastLocation(marker.getPosition());
                                // The marker click handlers read this User tag back.
                                marker.setTag(user);

                                LoadImage loadImage = new LoadImage(null, user.getProfilePhoto(), -1, -1, -1, false, true, false, LoadImage.CROP_TYPE.SQUARE_CENTER, markerImageSize, null);
                                // The photo callback gets this object as its tag, so it updates
                                // the marker it was started for even after other loads finish
                                // first.
                                loadImage.setTag(userMapObject);
                                loadImage.loadImage(new LoadImage.MyOnImageLoadListener<Object>() {
                                    @Override
                                    public void onLoaded(Bitmap bitmap, Object tag, Exception ex) {
                                        // A failed or empty load keeps the placeholder icon.
                                        if (bitmap != null) {
                                            try {
                                                UserMapObject userMapObject = (UserMapObject) tag;
                                                // getContext() is null once the fragment is
                                                // detached, and the icon update is then skipped.
                                                if (userMapObject != null && getContext() != null) {
                                                    bitmap = BitmapUtils.getMainMapMarkerIcon(getContext(), userMapObject.getUser(), bitmap, false);
                                                    Marker marker = userMapObject.getMarker();
                                                    if (marker != null) {
                                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                                        marker.setVisible(true);
                                                    }
                                                }
                                            } catch (Exception ex1) {
                                                Log.w(ex1);
                                            }
                                        }
                                    }
                                });

                                userMapObjectList.add(userMapObject);
                            }
                        }
                    }
                }
                animateCamera(animateCamera);
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * Fits the camera to every stored lastLocation, padded by the background height plus 20 px (a
     * 120 px height gives 140 px). If the list is empty, LatLngBounds.Builder.build throws
     * IllegalStateException, which is logged, and the camera stays put. The flag is set first so
     * the idle event after the move applies the zoom cap.
     */
    private void animateCamera(boolean animateCamera) {
        try {
            forceToMaxZoomLevel = true;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (userMapObjectList != null) {
                synchronized (userMapObjectList) {
                    for (UserMapObject userMapObject : userMapObjectList) {
                        if (userMapObject != null) {
                            try {
                                builder.include(userMapObject.getLastLocation());
                            } catch (Exception ex) {
                                Log.w(ex);
                            }
                        }
                    }
                }
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), backgroundSize.getHeight() + 20);
                if (animateCamera) {
                    googleMap.animateCamera(cu);
                } else {
                    googleMap.moveCamera(cu);
                }
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * A non-null fix is taken only when none is known or a refresh is pending, and a later fix is
     * otherwise ignored. It is copied, as strings, into the current user. The first null reply
     * marks the device as having no fix and loads without one; later nulls are ignored.
     */
    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            if (currentLocation == null || isRefresh) {
                currentLocation = location;
                if (LocoUserManager.getInstance().getCurrentUser() != null) {
                    LocoUserManager.getInstance().getCurrentUser().setLatitude(Double.toString(currentLocation.getLatitude()));
                    LocoUserManager.getInstance().getCurrentUser().setLongitude(Double.toString(currentLocation.getLongitude()));
                }
                // With both lists loaded and no refresh pending, the new fix only redraws markers.
                // Otherwise the chain restarts from notifications.
                if (notificationList != null && previewList != null && isRefresh == false) {
                    showPreviewListOnMap();
                } else {
                    isRefresh = false;
                    fetchNotificationList(false);
                }
            }
        } else if (currentLocation == null && !noLastLocation) {
            noLastLocation = true;
            fetchNotificationList(false);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map skips its default centering. The info
        // window is therefore opened by hand here.
        User user = (User) marker.getTag();
        if (user != null) {
            marker.showInfoWindow();
            onSelectPreview(user);
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        User user = (User) marker.getTag();
        if (user != null) {
            onSelectPreview(user);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The frames, the progress bar and the detail frame registered in
        // onViewCreated fall through without action.
        switch (view.getId()) {
            case R.id.ly_sfu_location_alert:
                showLocationPermissionAlert();
                break;
            case R.id.rl_fum_followings:
                try {

                    showTopWindows();
                } catch (Exception ex) {
                    Log.w(ex);
                }

                break;
            case R.id.rl_sfu_refresh:
                refresh();
                break;
            case R.id.tv_sfu_button_1:
                // Premium users go to the invite screen. Others, including a null premium record,
                // get the premium page.
                if (LocoAppManager.getInstance().getPremium() != null && LocoAppManager.getInstance().getPremium().isPremium()) {
                    goInviteFollowContacts(view.getContext());
                } else {
                    openVIPMenu();
                }
                break;

            case R.id.tv_zone:
                startActivity(new Intent(getContext(), Zones.class));
        }
    }

    /**
     * Manual refresh: premium status, then notifications, followers and previews. The button stays
     * disabled until the preview callback, or a failed step, enables it again, which prevents
     * overlapping refreshes.
     */
    public void refresh() {
        ivRefresh.setEnabled(false);
        isRefresh = true;
        fetchPremium();
        startRotatingImage(ivRefresh);
    }

    public void startRotatingImage(View view) {
        try {
            if (getContext() != null) {
                Animation startRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation_right);
                view.startAnimation(startRotateAnimation);
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * Chooses a reaction for a selected user. null clears the top panel; users whose info window
     * is off lead to the premium page; users with a pin and coordinates get a close zoom and the
     * detail window; users without a pin are checked against premium and visibility settings,
     * which may show the premium alert.
     */
    @Override
    public void onSelectPreview(User user) {
        try {
            if (user == null) {
                hideTopWindows();
            } else {
                if (!user.isShowInfoWindow()) {
                    openVIPMenu();
                } else if (user.isShowPin()) {
                    if (user.getLatitude() != -1 && user.getLongitude() != -1) {
                        forceToMaxZoomLevel = true;
                        // Raises the cap to 19 for this one zoom, so a single user is seen closer
                        // than the default of 16.
                        maxZoom = 19;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(new LatLng(user.getLatitude(), user.getLongitude()));
                        // Bounds around one point zoom the camera in fully, and onCameraIdle then
                        // clamps it to 19.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), backgroundSize.getHeight() + 20);
                        googleMap.animateCamera(cu);
                        // Adds the window if it is missing, otherwise shows the existing hidden
                        // one. The user is passed in right after, in both cases.
                        if (followingPreviewDetailWindow == null) {
                            followingPreviewDetailWindow = new FollowingPreviewDetailWindow();
                            followingPreviewDetailWindow.setListener(this);
                            getChildFragmentManager().beginTransaction().add(R.id.frame_sfu_detail_window, followingPreviewDetailWindow, "FOLLOWING_DETAIL_WINDOW").commit();
                        } else {
                            getChildFragmentManager().beginTransaction().show(followingPreviewDetailWindow).commit();
                        }
                        followingPreviewDetailWindow.setPreview(user);
                    }
                } else {
                    if (LocoAppManager.getInstance().getPremium() != null && LocoAppManager.getInstance().getPremium().isPremium()) {
                        // Hides the detail window when settings are missing, the selected user is
                        // the current user, the premium-only setting is off, or the user's premium
                        // flag is not 0. Otherwise a premium-only alert comes first.
                        // getCurrentUser() is used without a null check here.
                        if (LocoAppManager.getInstance().getSettings() == null || LocoUserManager.getInstance().getCurrentUser().getUserId().equals(user.getUserId()) || !LocoAppManager.getInstance().getSettings().isOnlyPremiumMembersCanSee() || user.getIsPremium() != 0) {
                            if (followingPreviewDetailWindow != null && !followingPreviewDetailWindow.isHidden()) {
                                followingPreviewDetailWindow.hide();
                            }
                        } else {
                            showNoPremiumAlert();
                            if (followingPreviewDetailWindow != null && !followingPreviewDetailWindow.isHidden()) {
                                followingPreviewDetailWindow.hide();
                            }
                        }
                    } else {
                        openVIPMenu();
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map refits the camera to every marker and closes the detail window.
        animateCamera(animateCamera);
        try {
            if (followingPreviewDetailWindow != null && !followingPreviewDetailWindow.isHidden()) {
                followingPreviewDetailWindow.hide();
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    @Override
    public void onCameraIdle() {
        // ZOOM OUT
        try {
            if (forceToMaxZoomLevel) {
                // The local keeps the effective cap, 16 or the raised value, after the field is
                // reset below. The flag is cleared first, so the idle event at the end of this
                // zoom-out does nothing. Example: a selection ends at zoom 21, the cap is 19, and
                // the camera animates to 19.
                float maxZoom = this.maxZoom == -1 ? MAX_ZOOM_LEVEL : this.maxZoom;
                forceToMaxZoomLevel = false;
                if (googleMap != null) {
                    if (googleMap.getCameraPosition().zoom > maxZoom) {
                        this.maxZoom = -1;
                        CameraUpdate cu = CameraUpdateFactory.zoomTo(maxZoom);
                        googleMap.animateCamera(cu);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    @Override
    public void onNotificationAction(final Notification notification, Notifications.OnNotificationCallback.CallbackAction action) {
        try {
            switch (action) {
                case CANCEL:
                    hideTopWindows();
                    break;
                case BTN_1:
                    switch (notification.getEType()) {
                        case REINSTALL:
                            sendNotificationRead(notification);
                            break;
                        case CANCEL_FOLLOW:
                            followN(notification);
                            break;
                        case ACCEPT_REQUEST:
                            sendNotificationRead(notification);
                            break;
                        case REJECT_FOLLOW:
                            followN(notification);
                            break;
                        case NO_FOLLOWING:
                            if (getContext() != null) {
                                goInviteFollowContacts(getContext());
                            }
                            break;
                        case FOLLOW_REQUEST:
                            accept(notification);
                            break;
                        case NO_ONE_ACCEPT_FOLLOW:
                            if (getContext() != null) {
                                goInviteFollowContacts(getContext());
                            }
                            break;
                        case SOME_ONE_WANNA_SEE_YOU_BECOME_PREMIUM:
                            openVIPMenu();
                            break;
                        case FETCH_CONTACT_LIST:
                            openVIPMenu();
                            break;
                    }
                    break;
                case BTN_2:
                    switch (notification.getEType()) {
                        case FOLLOW_REQUEST:
                            reject(notification);
                            break;
                        case CANCEL_FOLLOW:
                        case REJECT_FOLLOW:
                        case SOME_ONE_WANNA_SEE_YOU_BECOME_PREMIUM:
                            sendNotificationRead(notification);
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * Accepts the sender's follow request. On success the follower fetch runs with next false, so
     * only the top panel is rebuilt and no previews are loaded. The progress bar is hidden by that
     * fetch or by the error branch.
     */
    private void accept(final Notification notification) {
        progressbar.setVisibility(View.VISIBLE);
        LocoUserManager.getInstance().interact(notification.getFromUserId(), EInteractionType.FOLLOWERS_ACCEPT, new LocoServiceCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, LocoException ex) {
                try {
                    if (ex == null) {
                        fetchFollowerList(false);
                    } else {
                        progressbar.setVisibility(View.GONE);
                        Log.w(ex);
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                } catch (Exception ex1) {
                    Log.w(ex1);
                }
            }
        });
    }

    /**
     * Same flow as accept, with a reject interaction.
     */
    private void reject(final Notification notification) {
        progressbar.setVisibility(View.VISIBLE);
        LocoUserManager.getInstance().interact(notification.getFromUserId(), EInteractionType.FOLLOWERS_REJECT, new LocoServiceCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, LocoException ex) {
                try {
                    if (ex == null) {
                        fetchFollowerList(false);
                    } else {
                        progressbar.setVisibility(View.GONE);
                        Log.w(ex);
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                } catch (Exception ex1) {
                    Log.w(ex1);
                }
            }
        });
    }

    /**
     * Sends a follow request to the sender and then marks the notification read whether or not the
     * request succeeded. sendNotificationRead hides the progress bar when it replies.
     */
    private void followN(final Notification notification) {
        progressbar.setVisibility(View.VISIBLE);
        LocoUserManager.getInstance().interact(notification.getFromUserId(), EInteractionType.FOLLOWING_REQUEST, new LocoServiceCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, LocoException ex) {
                try {
                    sendNotificationRead(notification);
                    if (ex != null) {
                        progressbar.setVisibility(View.GONE);
                        Log.w(ex);
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                } catch (Exception ex1) {
                    Log.w(ex1);
                }
            }
        });
    }

    /**
     * Removes the sender from followings, then marks the notification read; on failure only the
     * progress bar is hidden and the error handled.
     */
    private void unFollowN(final Notification notification) {
        progressbar.setVisibility(View.VISIBLE);
        LocoUserManager.getInstance().interact(notification.getFromUserId(), EInteractionType.FOLLOWING_REMOVE, new LocoServiceCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, LocoException ex) {
                try {
                    if (ex == null) {
                        sendNotificationRead(notification);
                    } else {
                        progressbar.setVisibility(View.GONE);
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                } catch (Exception ex1) {
                    Log.w(ex1);
                }
            }
        });
    }

    /**
     * Opens the invite-contacts screen with the from_dispatcher extra set to false.
     */
    private void goInviteFollowContacts(Context context) {
        try {
            Intent intent = new Intent(context, InviteFollowContacts.class);
            intent.putExtra("from_dispatcher", false);
            startActivity(intent);
        } catch (Exception ex) {
            Log.w(ex);
        }

    }

    /**
     * Stores the followers and requested lists in the user manager and marks them fetched. If
     * either list is non-empty, the location service is started when not already running. next
     * picks between continuing into previews and only rebuilding the top panel. Failure releases
     * the refresh button.
     */
    private void fetchFollowerList(final boolean next) {
        LocoApiManager.getInstance().getFollowersFromService(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<HashMap<String, List<User>>>() {
            @Override
            public void onDone(HashMap<String, List<User>> data, LocoException ex) {
                try {
                    progressbar.setVisibility(View.GONE);
                    if (ex == null) {
                        LocoUserManager.getInstance().setFollowerList(data.get("followers"));
                        LocoUserManager.getInstance().setFollowerRequestList(data.get("requested"));
                        LocoUserManager.getInstance().setFollowerListFetched(true);
                        // && binds tighter than ||, so this reads as: followers non-empty, or
                        // requested non-null and non-empty. For example, 0 followers and 1 request
                        // still starts the service.
                        if ((data.get("followers") != null && data.get("followers").size() > 0) || data.get("requested") != null && data.get("requested").size() > 0) {
                            LocoAppManager.getInstance().setHaveFollowers(true);
                            if (!LocoAppManager.isServiceRunning(getContext(), LocationService.class)) {
                                // The flag was set just above, so this check passes on this path.
                                if (LocoAppManager.getInstance().isHaveFollowers()) {
                                    Intent serviceIntent = new Intent(getContext(), LocationService.class);
                                    // On Android O and later, startForegroundService is used, and
                                    // the started service must then call startForeground.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        getContext().startForegroundService(serviceIntent);
                                    } else {
                                        getContext().startService(serviceIntent);
                                    }
                                }
                            }
                        }
                        if (next) {
                            fetchPreviewList();
                        } else {
                            showTopWindows();
                        }
                    } else {
                        ivRefresh.setEnabled(true);
                        ivRefresh.clearAnimation();
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }

    /**
     * Shows PremiumPage as a dialog in the child fragment manager under the tag "PremiumPage".
     */
    private void openVIPMenu() {
        try {
            FragmentManager fm = getChildFragmentManager();
            PremiumPage premiumPage = new PremiumPage();
            premiumPage.show(fm, "PremiumPage");
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * OK has an empty listener; the dialog closes through the button's default dismissal.
     */
    private void showNoPremiumAlert() {
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        builder.setTitle(getString(R.string.on_premium_can_see_alert_title));
        builder.setMessage(R.string.on_premium_can_see_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the user from followings, then restarts the chain from notifications, so the markers
     * and panel reflect the change.
     */
    private void unFollowU(User user) {
        progressbar.setVisibility(View.VISIBLE);
        LocoUserManager.getInstance().interact(user.getUserId(), EInteractionType.FOLLOWING_REMOVE, new LocoServiceCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, LocoException ex) {
                try {
                    if (ex == null) {
                        fetchNotificationList(false);
                    } else {
                        progressbar.setVisibility(View.GONE);
                        if (!new ErrorHandle(getContext(), ex).handle()) {
                            Log.w(ex);
                        }
                    }
                } catch (Exception ex1) {
                    Log.w(ex1);
                }
            }
        });
    }

    private void fetchPremium() { // on success this also triggers fetchNotificationList and, through it, fetchPreviewList.
        LocoApiManager.getInstance().getPremium(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<Premium>() {
            @Override
            public void onDone(Premium data, LocoException ex) {
                // The premium record is stored before notifications are fetched, because
                // showTopWindows and onClick read it. Failure releases the refresh button.
                if (ex == null) {
                    LocoAppManager.getInstance().setPremium(data);
                    fetchNotificationList(false);
                } else {
                    ivRefresh.setEnabled(true);
                    ivRefresh.clearAnimation();
                    if (!new ErrorHandle(getContext(), ex).handle()) {
                        Log.w(ex);
                    }
                }
            }
        });
    }

    /**
     * Type 0 from the detail window asks to unfollow, after a confirmation. Other types are
     * ignored.
     */
    @Override
    public void onActionFPDW(final User user, int type) {
        if (type == 0) {
            try {
                showUnFollowActionAlert(user);
            } catch (Exception ex) {
                Log.w(ex);
            }
        }
    }

    /**
     * Yes hides the detail window and unfollows; No only dismisses.
     */
    private void showUnFollowActionAlert(final User user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        builder.setMessage(R.string.interaction_user_alert_dialog_message_4);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (followingPreviewDetailWindow != null) {
                        followingPreviewDetailWindow.hide();
                    }
                } catch (Exception ex) {
                    Log.w(ex);
                }
                unFollowU(user);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Acts only when tabPosition is 1 and the refresh button is enabled, so a tab switch does not
     * start a second chain.
     */
    @Override
    public void refresh(int tabPosition) {
        try {
            if (tabPosition == 1 && ivRefresh.isEnabled()) {
                refresh();
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * Reloads premium status, and through its callback the whole chain, without touching the
     * refresh button or isRefresh.
     */
    @Override
    public void thisIsAPremiumBidisiPozisyonAl() {
        try {
            fetchPremium();
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * The positive button opens this app's settings page with request code 804, and
     * onActivityResult rechecks the permission on return.
     */
    private void showLocationPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        builder.setTitle(R.string.important);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.location_permission_off_alert);
        builder.setPositiveButton(R.string.permit_location, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 804);
                    }
                } catch (Exception ex) {
                    Log.w(ex);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: the permission state itself is read again in
        // getCheckLocationPermission.
        if (requestCode == 804) {
            getCheckLocationPermission();
        }
    }

    /**
     * The update may arrive off the main thread, so the marker work is posted to the main looper,
     * as Google Maps objects require. The user's coordinates, the marker position and lastLocation
     * are updated, so the next camera fit includes the new spot. Users without a marker are
     * ignored.
     */
    @Override
    public void onLiveMoving(final LiveData liveData) {
        if (liveData != null) {
            try {
                Log.e(liveData.getUserId() + ": " + liveData.getLatitude() + ", " + liveData.getLongitude() + ", " + liveData.getBattery() + ", " + liveData.isMoving() + ", " + liveData.getSpeed());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserMapObject userMapObject = getUserMarkerObjectByUserId(liveData.getUserId());
                            if (userMapObject != null) {
                                User user = userMapObject.getUser();
                                if (user != null) {
                                    user.setLatitude(Double.toString(liveData.getLatitude()));
                                    user.setLongitude(Double.toString(liveData.getLongitude()));
                                    userMapObject.getMarker().setTag(user);
                                }
                                userMapObject.setLastLocation(new LatLng(liveData.getLatitude(), liveData.getLongitude()));
                                userMapObject.getMarker().setPosition(new LatLng(liveData.getLatitude(), liveData.getLongitude()));
                                // The icon is redrawn only when the moving state flips, using the
                                // cached photo. Example: a stopped marker that receives
                                // moving=true gets the live icon and a timestamp; later moving
                                // updates only move it.
                                if (userMapObject.isLive() != liveData.isMoving()) {

                                    userMapObject.setLive(liveData.isMoving());
                                    userMapObject.setLastLiveTime(System.currentTimeMillis());
                                    userMapObject.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getMainMapMarkerIcon(getContext(), userMapObject.getUser(), LoadImage.getDownloadedBitmapByUri(userMapObject.getUser().getProfilePhoto()), liveData.isMoving())));
                                }
                            }
                        } catch (Exception ex) {
                            Log.w(ex);
                        }
                    }
                });
            } catch (Exception ex) {
                Log.w(ex);
            }
        }
    }

    /**
     * Linear search under the list lock. The user's id is a string, compared with the decimal form
     * of the long: 42 matches "42" but not "042".
     */
    @MainThread
    private UserMapObject getUserMarkerObjectByUserId(long userId) {
        if (userMapObjectList == null) {
            return null;
        }
        synchronized (userMapObjectList) {
            for (UserMapObject userMapObject : userMapObjectList) {
                if (userMapObject != null) {
                    try {
                        User user = userMapObject.getUser();
                        if (user == null) {
                            continue;
                        } else if (user.getUserId().equals(Long.toString(userId))) {
                            return userMapObject;
                        }
                    } catch (Exception ex) {
                        Log.w(ex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Per-marker state: the marker, its user, the live flag, the time the flag last changed (-1
     * before any change), and the position used for camera bounds. Being an inner class, it holds
     * a reference to the fragment.
     */
    private class UserMapObject implements Serializable {
        private Marker marker;
        private User user;
        private boolean isLive;
        private long lastLiveTime;
        private LatLng lastLocation;

        public Marker getMarker() {
            return marker;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public boolean isLive() {
            return isLive;
        }

        public void setLive(boolean live) {
            isLive = live;
        }

        public long getLastLiveTime() {
            return lastLiveTime;
        }

        public void setLastLiveTime(long lastLiveTime) {
            this.lastLiveTime = lastLiveTime;
        }

        public LatLng getLastLocation() {
            return lastLocation;
        }

        public void setLastLocation(LatLng lastLocation) {
            this.lastLocation = lastLocation;
        }
    }

    /**
     * Cancels and drops the timer. Nothing in this class creates one, since startTimer is empty.
     */
    public void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
    }
}

/*
 * Shows one in-app notification as an alert card and reports the user's taps back to the host
 * through OnNotificationCallback. The host sets the notification, the background flag and the
 * callback before the view is created. onViewCreated then uses the notification's type to pick
 * which buttons, texts, photo and background are shown. For the contact-list type the fragment
 * registers itself with LocoPhoneContactManager, loads contacts on an AsyncTask and fills a
 * horizontal RecyclerView once onReady reports success; onPause removes that registration. A
 * cancel tap plays a scale-out animation and reports CANCEL only when the animation ends.
 */
package com.lorviria.loco.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.Notification;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.ENotificationType;
import com.lorviria.loco.core.LocoPhoneContactManager;
import com.lorviria.loco.core.interfaces.OnLocoPhoneContactManagerListener;
import com.lorviria.loco.ui.adapters.NContactAdapter;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the card's views and as the contact manager's listener, so
 * all taps and the contact-load result come back to methods of this class.
 */
public class Notifications extends Fragment implements View.OnClickListener , OnLocoPhoneContactManagerListener {

    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Variables
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Variables
    private Notification notification = null;
    /**
     * Read only by the CANCEL_FOLLOW, REJECT_FOLLOW and REINSTALL cases; when false, those cards
     * keep the background from the layout file.
     */
    private boolean changeBackgroundColor = true;
    /**
     * Every direct report checks this for null. The call inside onAnimationEnd is reached only
     * after onClick has checked it.
     */
    private OnNotificationCallback callback = null;
    /**
     * Kept as a field because onReady runs later, outside onViewCreated, and needs this view to
     * attach the adapter.
     */
    private RecyclerView recyclerView;
    //endregion


    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Override Management
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Override
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.notification_alert_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button notificationBtn_1 = view.findViewById(R.id.btn_notification_btn_1);
        Button notificationBtn_2 = view.findViewById(R.id.btn_notification_btn_2);
        TextView notificationInfo = view.findViewById(R.id.tv_notification_info);
        TextView notificationName = view.findViewById(R.id.tv_notification_name);
        ImageView notificationPhoto = view.findViewById(R.id.iv_notification_photo);
        ImageView notificationCancel = view.findViewById(R.id.iv_notification_cancel);
        RelativeLayout notificationLayout = view.findViewById(R.id.ly_notification_layout);
        recyclerView = view.findViewById(R.id.recyclerview_contact_list);

        // With no notification set, the host is asked to close the fragment with a null
        // notification, and nothing is wired or filled in.
        if(notification == null){

            if(callback != null)
                callback.onNotificationAction(null, OnNotificationCallback.CallbackAction.CANCEL);
            return;
        }

        // The card itself gets the listener, but onClick maps no action to its id, so a tap on the
        // card body is consumed and reports nothing.
        notificationLayout.setOnClickListener(this);
        notificationCancel.setOnClickListener(this);
        notificationPhoto.setOnClickListener(this);
        notificationBtn_1.setOnClickListener(this);
        notificationBtn_2.setOnClickListener(this);

        // A horizontal manager, so the contact list scrolls sideways inside the card.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // The contact-list type shows the list in place of the single person's name and photo;
        // every other type does the reverse.
        if(ENotificationType.FETCH_CONTACT_LIST==notification.getEType()) {
            recyclerView.setVisibility(View.VISIBLE);
            notificationName.setVisibility(View.GONE);
            notificationPhoto.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            notificationName.setVisibility(View.VISIBLE);
            notificationPhoto.setVisibility(View.VISIBLE);
            notificationName.setText(notification.getName());

            // The corner radius is half the photo size, so the square centre crop is drawn as a
            // circle; for example, a 48 px size gives a radius of 24 px.
            new LoadImage(notificationPhoto, notification.getPhotoUrl(), -1, -1, -1, false, true, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null, new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.notification_photo_size) / 2))
                    .show();
        }

        // Each known type sets its own button visibility, labels and info text. A type that shows
        // only one button hides the second either with INVISIBLE, which keeps its space, or with
        // GONE, which removes it from the layout.
        switch (notification.getEType()){

            case FOLLOW_REQUEST:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.VISIBLE);

                notificationBtn_1.setText(R.string.accept);
                notificationBtn_2.setText(R.string.reject);
                notificationBtn_2.setBackgroundResource(R.drawable.notification_alert_button_2);
                // The format string receives the notification's name as its only argument.
                notificationInfo.setText(String.format(Locale.getDefault(), getString(R.string.notification_text_1), notification.getName()));

                break;

            case ACCEPT_REQUEST:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.INVISIBLE);

                notificationBtn_1.setText(R.string.ok);
                notificationInfo.setText(String.format(Locale.getDefault(), getString(R.string.notification_text_7), notification.getName()));

                break;

            case CANCEL_FOLLOW:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.VISIBLE);

                notificationBtn_1.setText(R.string.follow);
                notificationBtn_2.setText(R.string.ignore);
                notificationBtn_2.setBackgroundResource(R.drawable.notification_alert_button_2);
                notificationInfo.setText(String.format(Locale.getDefault(), getString(R.string.notification_text_2), notification.getName()));

                if(changeBackgroundColor)
                    notificationLayout.setBackgroundResource(R.drawable.notification_alert_background_2);

                break;

            case REJECT_FOLLOW:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.VISIBLE);

                notificationBtn_1.setText(R.string.follow);
                notificationBtn_2.setText(R.string.ignore);
                notificationBtn_2.setBackgroundResource(R.drawable.notification_alert_button_2);

                notificationInfo.setText(String.format(Locale.getDefault(), getString(R.string.notification_text_3), notification.getName()));

                if(changeBackgroundColor)
                    notificationLayout.setBackgroundResource(R.drawable.notification_alert_background_3);

                break;

            case REINSTALL:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.INVISIBLE);

                notificationBtn_1.setText(R.string.got_it);
                notificationInfo.setText(String.format(Locale.getDefault(), getString(R.string.notification_text_4), notification.getName()));

                if(changeBackgroundColor)
                    notificationLayout.setBackgroundResource(R.drawable.notification_alert_background_2);

                break;

            case NO_FOLLOWING:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.GONE);

                notificationBtn_1.setText(R.string.notification_btn_text_7);
                // This type and the next use fixed info texts with no name in them.
                notificationInfo.setText(R.string.notification_text_8);

                break;

            case NO_ONE_ACCEPT_FOLLOW:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.GONE);

                notificationBtn_1.setText(R.string.notification_btn_text_8);
                notificationInfo.setText(R.string.notification_text_9);

                break;

            case SOME_ONE_WANNA_SEE_YOU_BECOME_PREMIUM:

                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.VISIBLE);

                notificationBtn_2.setBackgroundResource(R.drawable.notification_alert_button_2);
                // Only the first button's label is set here, so the second button keeps whatever
                // text the layout gives it.
                notificationBtn_1.setText(R.string.notification_btn_text_10);

                notificationInfo.setText(String.format(Locale.getDefault(), getString(R.string.notification_text_10), notification.getName()));

                break;

            case FETCH_CONTACT_LIST :

                // The listener is added before the load task starts, so it is already in place
                // when the manager reports that the contacts are ready.
                LocoPhoneContactManager.getInstance().addOnLocoPhoneContactManagerListener(this);
                new GetContactInBackGround().execute();
                notificationBtn_1.setVisibility(View.VISIBLE);
                notificationBtn_2.setVisibility(View.INVISIBLE);
                notificationInfo.setText(R.string.following_window_premium_message);

                break;

            // An unhandled type asks the host to close the fragment straight away, with the real
            // notification passed along.
            default:

                if(callback != null)
                    callback.onNotificationAction(notification, OnNotificationCallback.CallbackAction.CANCEL);

                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // This undoes the registration made in onViewCreated, so the manager stops calling onReady
        // on this fragment once it pauses.
        LocoPhoneContactManager.getInstance().removeOnLocoPhoneContactManagerListener(this);
    }
    //endregion


    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Properties Management
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Properties
    public void setNotification(Notification notification){

        // Read only in onViewCreated, so it must be set before the view is created; setting it
        // later does not redraw the card.
        this.notification = notification;
    }

    public void setChangeBackgroundColor(boolean changeBackgroundColor) {
        // Like the notification, this is read only while the view is being built.
        this.changeBackgroundColor = changeBackgroundColor;
    }

    public void setCallback(OnNotificationCallback callback){
        // It may be left null, in which case taps and automatic closes are silently dropped.
        this.callback = callback;
    }
    //endregion


    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Public function Management
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Public functions
    @Override
    public void onClick(View v) {

        // The action stays null for any id not listed below, such as the card layout, and then
        // nothing is reported.
        OnNotificationCallback.CallbackAction action = null;

        switch (v.getId()){
            case R.id.btn_notification_btn_1:
                action = OnNotificationCallback.CallbackAction.BTN_1;
                break;

            case R.id.btn_notification_btn_2:
                action = OnNotificationCallback.CallbackAction.BTN_2;
                break;

            case R.id.iv_notification_cancel:
                action = OnNotificationCallback.CallbackAction.CANCEL;
                break;

            case R.id.iv_notification_photo:
                action = OnNotificationCallback.CallbackAction.PHOTO;
                break;
        }

        if(callback != null && action != null) {

            // Button and photo taps are reported at once; only cancel waits for the animation.
            if(action != OnNotificationCallback.CallbackAction.CANCEL)
                callback.onNotificationAction(notification , action);
            else {

                // Play the close animation first, report the cancel once it has finished
                try {

                    // The animation is loaded anew on each cancel tap and runs on the fragment's
                    // whole root view.
                    Animation animScaleOut = AnimationUtils.loadAnimation(getContext(), R.anim.tab2_scale_out);

                    animScaleOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            try {

                                // This runs only once the scale-out has finished, so the host
                                // closes the fragment after the user has seen it shrink.
                                callback.onNotificationAction(notification, OnNotificationCallback.CallbackAction.CANCEL);

                            } catch (Exception e) {
                                // An exception thrown by the host's handler is logged here instead
                                // of reaching the animation framework.
                                Log.w(e);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // When the view is already gone, no animation starts, so the listener never
                    // fires and CANCEL is not reported for this tap.
                    if (getView() != null)
                        getView().startAnimation(animScaleOut);

                } catch (Exception e) {
                    // A failure while loading or starting the animation is logged, and in that
                    // case CANCEL is not reported.
                    Log.w(e);
                }
            }
        }
    }
    //endregion

    @Override
    public void onReady(boolean isReady, Exception error) {

        notification.getEType();

        // Only a successful, ready result fills the list; an error or a not-ready result leaves
        // the RecyclerView without an adapter.
        if (error == null && isReady) {
            // The users are read from the manager's shared instance after loading, not passed in
            // through this callback.
            List<User> userList = LocoPhoneContactManager.getInstance().getAllUser();
            // Declared final so the Runnable below can capture it.
            final NContactAdapter nContactAdapter = new NContactAdapter(userList);
            // onReady can come on the loader's worker thread, so the list is changed on the UI thread.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(nContactAdapter);
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Background Task
    //----------------------------------------------------------------------------------------------------------------------------------------------------------

    //region Background Task
    private class GetContactInBackGround extends AsyncTask<Void, Void, Void> {

        /**
         * Runs the contact load off the main thread. The fragment learns the result only through
         * onReady, not through this task's return value.
         */
        @Override
        protected Void doInBackground(Void... params) {
            LocoPhoneContactManager.getInstance().getContacts(getContext(),false,true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Does no extra work; the list is filled by onReady instead.
            super.onPostExecute(result);
        }
    }

    //endregion

    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Interfaces
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    //region Interfaces


    public interface OnNotificationCallback{

        /**
         * BTN_1 and BTN_2 are the two card buttons, and PHOTO is the person's photo. CANCEL comes
         * from the cancel icon, from a missing notification or from an unhandled type.
         */
        enum CallbackAction{
            BTN_1,
            BTN_2,
            CANCEL,
            PHOTO
        };

        /**
         * The notification argument is null only when the fragment was created without one.
         */
        void onNotificationAction(Notification notification, CallbackAction action);
    }


    //endregion
}

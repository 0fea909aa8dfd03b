/*
 * Lists the device's phone contacts in two expandable groups, contacts already on the service and
 * contacts that can be invited, narrowed by a search box, and lets the user invite or follow them.
 * onCreate registers this activity with the LocoPhoneContactManager singleton, then control() asks
 * Dexter for the contacts permission. Once it is granted, a background task loads the contacts and
 * the listener callback onReady builds the list through initData. Row actions come back through
 * onExpandAction: an invite opens the SMS app, while follow actions go through LocoUserManager and
 * then refetch the following list so the adapter can redraw.
 */
package com.lorviria.loco.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.enums.EUserStatus;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoPhoneContactManager;
import com.lorviria.loco.core.interfaces.OnLocoPhoneContactManagerListener;
import com.lorviria.loco.ui.interfaces.OnExpandListActionListener;
import com.lorviria.loco.utils.Log;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class InviteFollowContacts extends AppCompatActivity implements OnLocoPhoneContactManagerListener, View.OnClickListener, OnExpandListActionListener {

    /**
     * Full-screen progress overlay, shown while contacts load or a follow action runs and hidden
     * once a result or an error arrives.
     */
    private ConstraintLayout constraintLayoutProgress;
    private Button btnDone;
    private EditText etSearch;
    private RecyclerView recyclerView;
    private HashMap<String, List<String>> listHash;
    /**
     * Replaced on each initData call and kept so fetchFollowingList can tell the current instance
     * to redraw; it stays null until the first list is built, which fetchFollowingList checks.
     */
    private ExpandableListAdapter adapter;
    private ActionBar actionBar;
    /**
     * Panel shown when READ_CONTACTS is denied; its button opens this app's system settings page.
     */
    private RelativeLayout noPermission;
    private ExpandableListView listView;
    /**
     * True when the activity was started with the "from_dispatcher" extra; both Back and Done then
     * restart Dispatcher in a fresh task instead of only finishing.
     */
    private boolean fromDispatcher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_follow_contacts);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6e16a3")));
        }
        ProgressBar progressBarInvite = findViewById(R.id.progress_bar_invite);

        constraintLayoutProgress = findViewById(R.id.ly_tab3_progress_bar);
        etSearch = findViewById(R.id.et_contact_search);
        btnDone = findViewById(R.id.btn_invite_follow_done);
        noPermission = findViewById(R.id.ly_invite_follow_no_permission);
        Button btnNoPermissionButton = findViewById(R.id.btn_invite_follow_no_permission);
        listView = findViewById(R.id.lvExpand);

        // The overlay is visible from the start, so the screen shows loading until onReady or a
        // permission denial hides it.
        constraintLayoutProgress.setVisibility(View.VISIBLE);

        // onClick has an empty case for the overlay, but registering a listener makes it
        // clickable, so it takes the taps and the list beneath cannot be used while it is shown.
        constraintLayoutProgress.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        // The no-permission panel is made clickable the same way; onClick has no case for it, so
        // only its button does anything.
        noPermission.setOnClickListener(this);
        btnNoPermissionButton.setOnClickListener(this);
        noPermission.setVisibility(View.GONE);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rebuilds the whole adapter after each edit. An empty field passes "", the same query
            // onReady uses, and other input is trimmed and lowercased first, so "  Ann " becomes
            // "ann".
            @Override
            public void afterTextChanged(Editable s) {
                // Any exception during the rebuild is logged and swallowed so that typing cannot
                // crash the activity.
                try {
                    if (s.length() == 0) {
                        InviteFollowContacts.this.initData("");
                    } else {
                        InviteFollowContacts.this.initData(s.toString().trim().toLowerCase());
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });

        // Registering before control() starts loading means the onReady call is not missed. The
        // listener is removed again in onPause once the activity is finishing, or in onDestroy.
        LocoPhoneContactManager.getInstance().addOnLocoPhoneContactManagerListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // A missing extra gives false; the catch covers a failure while reading the intent and
        // leaves fromDispatcher false.
        try {
            fromDispatcher = getIntent().getBooleanExtra("from_dispatcher", false);
        } catch (Exception e) {
            Log.w(e);
        }
        // Runs only after every view that control() and its callbacks touch has been looked up.
        control();

        // Puts the group expand indicator in the rightmost 100 pixels of the screen width; on a
        // display 1080 pixels wide it spans 980 to 1080.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        listView.setIndicatorBounds(outMetrics.widthPixels - 100, outMetrics.widthPixels);
    }

    /**
     * Builds a new adapter from two lists filtered by query through the manager: key 0 holds
     * ON_LOCO users and key 1 holds CAN_INVITE users. The group titles come from the
     * invited_expand_title_list array, so their order must match these keys. Both groups are
     * expanded so the user sees both lists without tapping.
     */
    private void initData(String query) {
        // Hiding the overlay here ends the loading state that onCreate and control() started.
        constraintLayoutProgress.setVisibility(View.GONE);

        HashMap<Integer, List<User>> hashMap = new HashMap<>();

        hashMap.put(0, LocoPhoneContactManager.getInstance().getUserList(EUserStatus.ON_LOCO, query));
        hashMap.put(1, LocoPhoneContactManager.getInstance().getUserList(EUserStatus.CAN_INVITE, query));

        adapter = new ExpandableListAdapter(
                Arrays.asList(getResources().getStringArray(R.array.invited_expand_title_list)),
                hashMap,
                this);

        listView.setAdapter(adapter);

        listView.expandGroup(0);
        listView.expandGroup(1);
    }

    /**
     * The Up arrow takes the same path as the Done button. true is returned for every item, so no
     * item is passed on to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return true;
    }


    /**
     * Opens this app's system details page, where the user can grant READ_CONTACTS by hand.
     * Request code 805 lets onActivityResult run the permission check again when the user comes
     * back.
     */
    private void goAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 805);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Resets the screen to loading and asks Dexter for READ_CONTACTS. If granted, it starts
     * GetContactInBackGround; if denied, it swaps the overlay for the no-permission panel. It is
     * called from onCreate and again on return from settings, so a permission granted there is
     * picked up.
     */
    private void control() {
        constraintLayoutProgress.setVisibility(View.VISIBLE);
        noPermission.setVisibility(View.GONE);
        Dexter.withActivity(this).withPermission(Manifest.permission.READ_CONTACTS).withListener(new PermissionListener() {

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                constraintLayoutProgress.setVisibility(View.VISIBLE);
                new GetContactInBackGround().execute();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                noPermission.setVisibility(View.VISIBLE);
                constraintLayoutProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Goes straight on to the system prompt without showing an explanation first.
                token.continuePermissionRequest();
            }
        }).check();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard tied to the search field when the screen loses focus.
        LocoAppManager.hideKeyboard(etSearch);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // The manager's data is cleared only when finishing, so a pause for another app or the
        // settings page keeps the loaded contacts.
        if (isFinishing()) {
            LocoPhoneContactManager.getInstance().removeOnLocoPhoneContactManagerListener(this);
            LocoPhoneContactManager.getInstance().clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocoPhoneContactManager.getInstance().removeOnLocoPhoneContactManagerListener(this);
    }

    /**
     * A null exception means success and rebuilds the full list with an empty query. On failure
     * the overlay is hidden and the error only logged, which leaves any list already shown in
     * place.
     */
    @Override
    public void onReady(boolean isServerSide, final Exception exception) {
        // onReady can come on the loader's worker thread, so the views are changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    InviteFollowContacts.this.initData("");
                } else {
                    constraintLayoutProgress.setVisibility(View.GONE);
                    Log.w(exception);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ly_tab3_progress_bar:

                break;
            case R.id.btn_invite_follow_done:
                goBack();
                break;
            case R.id.btn_invite_follow_no_permission:
                goAppSettings();
                break;
        }
    }

    /**
     * Receives row actions from the adapter, which was given this activity as its listener. INVITE
     * opens an SMS compose view addressed to the contact with an invitation body filled in. The
     * three following actions go to showActionAlert, and any other type is ignored.
     */
    @Override
    public void onExpandAction(final User user, EInteractionType actionType) {
        switch (actionType) {
            case INVITE:
                // startActivity throws if no app handles the sms: URI; the exception is printed
                // and nothing else happens.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", user.getPhoneNumber(), null));
                    sendIntent.putExtra("sms_body", "Hey.. I’d like to track your live location on LOCO. Just download the app here -> tracker-download.example");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOWING_CANCEL:
            case FOLLOWING_REMOVE:
            case FOLLOWING_REQUEST:
                showActionAlert(user, actionType);
        }
    }

    /**
     * Cancelling or removing a follow asks for confirmation in a yes/no dialog whose title comes
     * from a string resource. A follow request runs at once with no dialog. Yes calls action; No
     * only dismisses the dialog.
     */
    private void showActionAlert(final User user, final EInteractionType actionType) {
        AlertDialog.Builder builder;

        switch (actionType) {
            case FOLLOWING_CANCEL:
                builder = new AlertDialog.Builder(InviteFollowContacts.this, R.style.AlertDialog);
                builder.setTitle(getString(R.string.interaction_user_alert_dialog_message_5));
                break;
            case FOLLOWING_REMOVE:
                builder = new AlertDialog.Builder(InviteFollowContacts.this, R.style.AlertDialog);
                builder.setTitle(getString(R.string.interaction_user_alert_dialog_message_4));
                break;
            case FOLLOWING_REQUEST:
                action(user, actionType);
                return;
            default:
                return;
        }
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                action(user, actionType);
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
     * Shows the overlay, drops the keyboard and search focus, then asks LocoUserManager to apply
     * the interaction. On success it refetches the following list, which hides the overlay when
     * done; on failure it hides the overlay here and passes the error to ErrorHandle. A null user
     * does nothing.
     */
    private void action(User user, final EInteractionType actionType) {
        if (user != null) {
            constraintLayoutProgress.setVisibility(View.VISIBLE);
            LocoAppManager.hideKeyboard(etSearch);
            etSearch.clearFocus();

            LocoUserManager.getInstance().interact(user, actionType, new LocoServiceCallback<Boolean>() {
                @Override
                public void onDone(Boolean isDone, LocoException exception) {
                    try {
                        if (exception == null) {
                            InviteFollowContacts.this.fetchFollowingList();
                        } else {
                            InviteFollowContacts.this.constraintLayoutProgress.setVisibility(View.GONE);
                            new ErrorHandle(InviteFollowContacts.this, exception).handle();
                        }
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            });
        }
    }


    /**
     * Reloads the following and requested lists from the server using the saved token, stores them
     * in LocoUserManager, marks the following list as fetched and tells the adapter to redraw so
     * the rows match. The overlay is hidden on both success and error.
     */
    private void fetchFollowingList() {
        LocoApiManager.getInstance().getFollowingFromService(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<HashMap<String, List<User>>>() {

            @Override
            public void onDone(HashMap<String, List<User>> dataSet, LocoException exception) {
                try {
                    if (exception == null) {
                        // The response map is keyed by "following" and "requested"; if a key is
                        // missing, get returns null and that null is passed on.
                        LocoUserManager.getInstance().setFollowingList(dataSet.get("following"));
                        LocoUserManager.getInstance().setFollowingRequestList(dataSet.get("requested"));
                        LocoUserManager.getInstance().setFollowingListFetched(true);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        new ErrorHandle(InviteFollowContacts.this, exception).handle();
                    }

                    constraintLayoutProgress.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }


    /**
     * When started from Dispatcher, Back rebuilds the task with Dispatcher instead of returning to
     * the screen beneath; otherwise the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (fromDispatcher) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The three flags start Dispatcher as the root of a new, emptied task, so no earlier activity
     * stays under it; finish() then closes this one.
     */
    private void goBack() {

        if (fromDispatcher) {
            Intent dispatcher = new Intent(this, Dispatcher.class);
            dispatcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            dispatcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dispatcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dispatcher);
            finish();

        } else {
            finish();
        }
    }

    /**
     * Only the settings request (805) is handled. The result code is not checked, so the
     * permission is checked again whatever the user did on that page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 805:
                control();
                break;
        }
    }


    /**
     * Loads the phone contacts off the main thread through the manager, with the flags false and
     * true (MainPage passes true and false). The result reaches the activity through onReady;
     * onPostExecute adds nothing.
     */
    private class GetContactInBackGround extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LocoPhoneContactManager.getInstance().getContacts(InviteFollowContacts.this, false, true);
            return null;
        }
    }
}

/*
 * Shows the current user's pending follow requests and accepted followers as two expandable
 * groups, filtered by a search box, and lets the user accept, reject or remove entries after a
 * Yes/No dialog. The lists live in the LocoUserManager singleton. onResume draws them from there
 * when they are marked fetched; otherwise fetchFollowersList loads both from the service, stores
 * them and redraws. Every redraw goes through setScreen, which builds a fresh adapter from those
 * lists. Listener registration with both manager singletons is added in onResume and removed in
 * onPause, so change notifications reach this fragment only while it is resumed.
 */
package com.lorviria.loco.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.api.interfaces.LocoUserManagerListener;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.interfaces.OnLocoAppManagerListener;
import com.lorviria.loco.ui.adapters.ExpandRecyclerViewAdapter;
import com.lorviria.loco.ui.interfaces.OnExpandListActionListener;
import com.lorviria.loco.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Tab3Followers extends Fragment implements OnExpandListActionListener, LocoUserManagerListener, OnLocoAppManagerListener {

    private EditText etSearch;
    private ConstraintLayout lyProgressbar;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab3_followers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rv_follower_list);
        etSearch = view.findViewById(R.id.et_tab3_search);
        lyProgressbar = view.findViewById(R.id.ly_tab3_progress_bar);

        // The progress overlay starts hidden, and onResume shows it only when the lists still have
        // to be fetched.
        etSearch.clearFocus();
        lyProgressbar.setVisibility(View.GONE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // An empty box redraws at once with no filter. Other text is trimmed and
                // lowercased, so "  Ann " filters as "ann" and spaces alone filter as "". That
                // redraw is posted to the list's message queue instead of running inside the
                // text-change dispatch.
                try {
                    if (s.length() == 0)
                        Tab3Followers.this.setScreen("");
                    else {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Tab3Followers.this.setScreen(s.toString().trim().toLowerCase());
                                } catch (Exception e) {
                                    Log.w(e);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Once a fetch has stored the lists, returning to this tab redraws from the stored
            // lists with no network call.
            if (LocoUserManager.getInstance().isFollowerListFetched())
                this.setScreen("");
            else {
                lyProgressbar.setVisibility(View.VISIBLE);
                this.fetchFollowersList();
            }
        } catch (Exception e) {
            Log.w(e);
        }

        // Registration happens after the first draw or fetch starts, and the matching removal in
        // onPause keeps it from stacking across resumes.
        LocoUserManager.getInstance().addOnLocoUserManagerListener(this);
        LocoAppManager.getInstance().addOnLocoAppManagerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocoAppManager.getInstance().removeOnLocoAppManagerListener(this);
        // onResume registers it again and redraws from the cache.
        LocoUserManager.getInstance().removeOnLocoUserManagerListener(this);
    }

    private void fetchFollowersList() {
        // The session token comes from LocoAppManager, and the result map is read under the keys
        // "followers" and "requested".
        LocoApiManager.getInstance().getFollowersFromService(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<HashMap<String, List<User>>>() {
            @Override
            public void onDone(HashMap<String, List<User>> result, LocoException exception) {
                try {
                    // The overlay is hidden before the outcome is checked, so it disappears on
                    // success and on error alike.
                    Tab3Followers.this.lyProgressbar.setVisibility(View.GONE);
                    if (exception == null) {
                        LocoUserManager.getInstance().setFollowerList(result.get("followers"));
                        LocoUserManager.getInstance().setFollowerRequestList(result.get("requested"));
                        // Setting this flag makes later onResume calls use the stored lists
                        // instead of fetching again.
                        LocoUserManager.getInstance().setFollowerListFetched(true);
                        Tab3Followers.this.setScreen("");
                    } else
                        new ErrorHandle(Tab3Followers.this.getContext(), exception).handle();
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }

    public void setScreen(String filter) {
        // Key 0 holds the filtered follow requests and key 1 the filtered followers, both filtered
        // by the same string. The group titles come from the follower_expand_title_list string
        // array.
        HashMap<Integer, List<User>> data = new HashMap<>();
        data.put(0, LocoUserManager.getInstance().getFollowerRequestListFiltered(filter));
        data.put(1, LocoUserManager.getInstance().getFollowerListFiltered(filter));

        // A new adapter replaces the previous one on each call, so any state the old adapter kept
        // is dropped.
        ExpandRecyclerViewAdapter expandAdapter = new ExpandRecyclerViewAdapter(Arrays.asList(getResources().getStringArray(R.array.follower_expand_title_list)), data, 1, this);
        recyclerView.setAdapter(expandAdapter);
    }

    @Override
    public void onExpandAction(final User user, EInteractionType verb) {
        try {
            // Only these three verbs open a confirmation dialog, and any other verb is ignored.
            switch (verb) {
                case FOLLOWERS_ACCEPT:
                case FOLLOWERS_REJECT:
                case FOLLOWERS_REMOVE:
                    showActionAlert(user, verb);
                    break;
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    private void showActionAlert(final User user, final EInteractionType verb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);

        switch (verb) {
            case FOLLOWERS_ACCEPT:
                builder.setTitle(getString(R.string.interaction_user_alert_dialog_message_1));
                break;

            case FOLLOWERS_REJECT:
                builder.setTitle(getString(R.string.interaction_user_alert_dialog_message_2));
                break;

            case FOLLOWERS_REMOVE:
                builder.setTitle(getString(R.string.interaction_user_alert_dialog_message_3));
                break;

            // Any other verb returns without building or showing a dialog.
            default:
                return;
        }

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The request is sent only on Yes, and No just closes the dialog.
                action(user, verb);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    private void action(final User user, EInteractionType verb) {
        // A null user does nothing, and the progress overlay is not shown.
        if (user != null) {

            lyProgressbar.setVisibility(View.VISIBLE);
            // The keyboard is hidden and the search box loses focus before the request, so the
            // overlay is not covered while it runs.
            LocoAppManager.hideKeyboard(etSearch);
            etSearch.clearFocus();

            LocoUserManager.getInstance().interact(user, verb, new LocoServiceCallback<Boolean>() {
                @Override
                public void onDone(Boolean result, LocoException exception) {
                    try {
                        // On success the lists are fetched again, and that fetch hides the overlay
                        // and redraws. On failure the overlay is hidden here and the error is
                        // shown through ErrorHandle.
                        if (exception == null)
                            Tab3Followers.this.fetchFollowersList();
                        else {
                            Tab3Followers.this.lyProgressbar.setVisibility(View.GONE);
                            new ErrorHandle(Tab3Followers.this.getContext(), exception).handle();
                        }
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            });
        }
    }

    @Override
    public void thisIsAPremiumBidisiPozisyonAl() {

    }

    /**
     * MainPage sends 2 when the FOLLOWERS tab is selected again; the list is then fetched anew.
     */
    @Override
    public void refresh(int tabPosition) {
        // Any other tab position is ignored.
        if (tabPosition == 2)
            this.fetchFollowersList();
    }

    @Override
    public void onChangeAnyThing(LocoUserManagerListener.EChangeType eChangeType) {
        try {
            // Only FOLLOWER changes cause a redraw, and it uses an empty filter, so the unfiltered
            // lists appear even if text is still in the search box. The redraw is posted to the
            // list's queue so it runs on the UI thread.
            if (eChangeType == LocoUserManagerListener.EChangeType.FOLLOWER && this.recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Tab3Followers.this.setScreen("");
                        } catch (Exception e) {
                            Log.w(e);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }
}

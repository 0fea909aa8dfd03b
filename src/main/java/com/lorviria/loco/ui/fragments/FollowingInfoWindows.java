/*
 * Shows the followed users as a horizontal strip and keeps their moving state current from live
 * location events. The owner passes in the user list and a listener before the view is built.
 * onViewCreated wraps that list in an adapter. While the fragment is resumed it is registered with
 * LocoLive. Each movement event updates the shared list in place, and when something changed, a
 * fresh adapter is set on the main thread. Selecting a user, or closing the strip, is reported
 * back through the listener, with null meaning closed.
 */
package com.lorviria.loco.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.LiveData;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoLive;
import com.lorviria.loco.core.interfaces.OnLocoLiveMovementListener;
import com.lorviria.loco.ui.adapters.FollowingInfoAdapter;
import com.lorviria.loco.ui.interfaces.OnFollowingListWindowListener;
import com.lorviria.loco.ui.interfaces.RecyclerItemClickListener;
import com.lorviria.loco.utils.Log;

import java.util.List;

public class FollowingInfoWindows extends Fragment implements View.OnClickListener, OnLocoLiveMovementListener{

    private RecyclerView recyclerView;
    private FollowingInfoAdapter adapter;
    /**
     * Held by reference and changed in place by controlUser, so the caller's list sees the
     * reordering too.
     */
    private List<User> previewList;
    private TextView tvButton, tvInfo;

    private OnFollowingListWindowListener listWindowListener;

    public FollowingInfoWindows() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.following_info_window_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_fiw_preview_list);
        ImageView ivCancel = view.findViewById(R.id.iv_fiw_cancel);
        tvButton = view.findViewById(R.id.tv_fiw_button);
        tvInfo = view.findViewById(R.id.tv_fiw_info_text);

        // Premium users get no upgrade button or info text.
        if(LocoAppManager.getInstance().getPremium() != null && LocoAppManager.getInstance().getPremium().isPremium()){
            tvButton.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
        }else{
            tvButton.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // previewList must be set before the view is created; otherwise the adapter gets null.
        adapter = new FollowingInfoAdapter(previewList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        try{
                            if(adapter != null && listWindowListener != null){
                                listWindowListener.onSelectPreview(adapter.getUser(position));
                            }
                        }catch (Exception e){
                            Log.w(e);
                        }
                    }
                }));

        ivCancel.setOnClickListener(this);
        tvButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so movement events stop while the fragment
        // is paused.
        LocoLive.getInstance().addOnLocoLiveMovementListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocoLive.getInstance().removeOnLocoLiveMovementListener(this);
    }

    public void setPreviewList(List<User> previewList) {
        try{
            this.previewList = previewList;
        }catch (Exception e){
            Log.w(e);
        }
    }

    public void setListWindowListener(OnFollowingListWindowListener listWindowListener) {
        this.listWindowListener = listWindowListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Plays the scale-in animation each time the fragment is shown again.
        if (!hidden) {
            try {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tab2_scale);
                if(getView() != null)
                    getView().startAnimation(animation);
            }catch (Exception e){
                Log.w(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_fiw_button:
                try {
                    // The child fragment manager makes PremiumPage belong to this fragment.
                    FragmentManager fragmentManager = getChildFragmentManager();
                    PremiumPage premiumPage = new PremiumPage();
                    premiumPage.show(fragmentManager, "PremiumPage");
                }catch (Exception e){
                    Log.w(e);
                }
                break;
            case R.id.iv_fiw_cancel:
                try {
                    final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tab2_scale_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Reporting null only after the scale-out animation ends lets the
                                // owner hide the strip without cutting the animation short.
                                if (listWindowListener != null)
                                    listWindowListener.onSelectPreview(null);
                            }catch (Exception e){
                                Log.w(e);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    if(getView() != null)
                        getView().startAnimation(animation);
                }catch (Exception e){
                    Log.w(e);
                }
                break;
        }
    }


    @Override
    public void onLiveMoving(LiveData data) {
        Log.e("*--*_*--*_*--*_*--*_*--*_*--*_*--* User ID: " + data.getUserId() );
        // The RecyclerView is rebuilt only when controlUser reports a real change.
        if(controlUser(data))
            setRVData();
    }

    /**
     * Finds the user whose ID string equals the event's numeric ID as text and updates its moving
     * flag. A user who starts moving goes to the front: [A, B, C] becomes [B, A, C] when B starts.
     * A user who stops keeps their place. Returns true after the first change. It returns false
     * for a null event, a null or empty list, or no change. A matching user whose state is
     * unchanged is skipped, and the scan goes on.
     */
    private boolean controlUser(LiveData data){
        if(data != null && previewList != null && previewList.size() != 0){
            try {
                // The lock only holds off other code that synchronizes on the same list object.
                synchronized (previewList) {
                    for (int i = 0; i < previewList.size(); i++) {
                        try {
                            if (previewList.get(i).getUserId().equals(Long.toString(data.getUserId()))) {
                                if (previewList.get(i).isMoving() != data.isMoving()){
                                    previewList.get(i).setMoving(data.isMoving());
                                    if (data.isMoving()){
                                        // The method returns right after this move, so shifting
                                        // the indexes cannot upset the loop.
                                        User temp = previewList.remove(i);
                                        previewList.add(0, temp);
                                    }
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Log.w(e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(e);
            }
        }
        return false;
    }

    private void setRVData(){
        try {
            // Movement callbacks may arrive off the main thread, so the view work is posted to the
            // main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new adapter over the same, already updated list replaces the old one
                        // rather than notifying it of changes.
                        adapter = new FollowingInfoAdapter(previewList);
                        recyclerView.setAdapter(adapter);
                    }catch (Exception e){
                        Log.w(e);
                    }
                }
            });
        }catch (Exception e){
            Log.w(e);
        }
    }
}

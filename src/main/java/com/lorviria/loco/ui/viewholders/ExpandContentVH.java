/*
 * Binds one user row in an expandable contact list and turns its buttons into interaction
 * requests. bind() stores the user and a status code. setButton() then chooses which of the two
 * buttons and the cancel icon are shown and what they say for that status. onClick routes each tap
 * to btn1, btn2 or btn3, which send the matching EInteractionType to the listener. For status 0,
 * both the label and the action come from LocoUserManager's following and requested lookups by
 * phone number, so the row reflects that shared state at the moment of binding or tapping.
 */
package com.lorviria.loco.ui.viewholders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.ui.interfaces.OnExpandListActionListener;

public class ExpandContentVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private User user;
    private TextView tvName, tvPhone;
    private Button btn1, btn2;
    private ImageView ivBtn3;
    private int status = 0; // 0. Following - 1. Invite - 8. Pending Followers - 9. Accepted Followers
    private OnExpandListActionListener listener;
    private LinearLayout lyButtons;

    public ExpandContentVH(View itemView, OnExpandListActionListener listener) {
        super(itemView);
        this.listener = listener;
        tvName = itemView.findViewById(R.id.tv_expand_content_name);
        tvPhone = itemView.findViewById(R.id.tv_expand_content_phone);
        btn1 = itemView.findViewById(R.id.btn_expand_content_button_1);
        btn2 = itemView.findViewById(R.id.btn_expand_content_button_2);
        ivBtn3 = itemView.findViewById(R.id.iv_expand_content_btn_3);
        lyButtons = itemView.findViewById(R.id.ly_expand_content_button);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        ivBtn3.setOnClickListener(this);

        ivBtn3.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.lGray));

        // The button row stays hidden until bind() gets a non-null user with one of the four
        // handled statuses.
        lyButtons.setVisibility(View.INVISIBLE);
    }

    public void bind(User user, int status) {
        this.user = user;
        this.status = status;

        // With a null user nothing is rebound, so the row keeps whatever a previous bind showed.
        if (user != null) {
            tvName.setText(user.getName());
            tvPhone.setText(user.getPhoneNumber());
            setButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_expand_content_button_1:
                btn1();
                break;
            case R.id.btn_expand_content_button_2:
                btn2();
                break;
            case R.id.iv_expand_content_btn_3:
                btn3();
                break;
            default:
                break;
        }
    }

    /**
     * Row holders are reused, so each case sets the visibility of btn1, btn2 and the icon; any
     * other status changes nothing.
     */
    private void setButton() {
        switch (status) {
            case 0: // Following List
                lyButtons.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
                ivBtn3.setVisibility(View.GONE);
                // Enabled state is reset because the requested branch below disables btn1, and a
                // reused holder may carry that over.
                btn1.setEnabled(true);
                btn2.setEnabled(true);

                // Requested is checked before following, so a number found in both lookups shows
                // the disabled Requested label plus the cancel icon.
                if (LocoUserManager.getInstance().getFollowingRequestedUserByNumber(user.getPhoneNumber()) != null) {
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(R.string.requested);
                    btn1.setBackgroundResource(R.drawable.expand_button_background_3);
                    btn1.setTextColor(ContextCompat.getColor(btn1.getContext(), R.color.blue));
                    ivBtn3.setVisibility(View.VISIBLE);
                    // Disabled so a tap cannot send a follow or unfollow while the request is
                    // pending; the icon's FOLLOWING_CANCEL is the only visible action left.
                    btn1.setEnabled(false);
                } else if (LocoUserManager.getInstance().getFollowingUserByNumber(user.getPhoneNumber()) != null) {
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(R.string.un_follow);
                    btn1.setBackgroundResource(R.drawable.expand_button_background_3);
                    btn1.setTextColor(ContextCompat.getColor(btn1.getContext(), R.color.blue));
                } else {
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(R.string.follow);
                    btn1.setBackgroundResource(R.drawable.expand_button_background);
                    btn1.setTextColor(ContextCompat.getColor(btn1.getContext(), R.color.white));
                }
                break;
            case 1: // Invites List
                lyButtons.setVisibility(View.VISIBLE);

                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.GONE);
                ivBtn3.setVisibility(View.GONE);

                btn1.setText(R.string.invite);
                break;
            case 8: // Pending Requests List
                lyButtons.setVisibility(View.VISIBLE);

                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                ivBtn3.setVisibility(View.GONE);

                btn1.setText(R.string.accept);
                btn2.setText(R.string.delete);
                break;
            case 9: // Followed List
                lyButtons.setVisibility(View.VISIBLE);

                // INVISIBLE, unlike GONE, keeps btn1's layout space, so btn2 does not shift into
                // it.
                btn1.setVisibility(View.INVISIBLE);
                btn2.setVisibility(View.VISIBLE);
                ivBtn3.setVisibility(View.GONE);

                btn2.setVisibility(View.VISIBLE);
                btn2.setText(R.string.delete);
                break;
            default:
                break;
        }
    }

    /**
     * The action is chosen at tap time from the lookup, not from the label shown. In status 0, a
     * user found in the following lookup gets FOLLOWING_REMOVE and any other user gets
     * FOLLOWING_REQUEST.
     */
    private void btn1() {
        switch (status) {
            case 0: // Following List
                if (LocoUserManager.getInstance().getFollowingUserByNumber(user.getPhoneNumber()) == null) {
                    // Each send is skipped when no listener was given.
                    if (listener != null)
                        listener.onExpandAction(user, EInteractionType.FOLLOWING_REQUEST);
                } else {
                    if (listener != null)
                        listener.onExpandAction(user, EInteractionType.FOLLOWING_REMOVE);
                }
                break;
            case 1: // Invites List
                if (listener != null)
                    listener.onExpandAction(user, EInteractionType.INVITE);
                break;
            case 8: // Pending Requests List
                if (listener != null)
                    listener.onExpandAction(user, EInteractionType.FOLLOWERS_ACCEPT);
                break;
            // Status 9 hides btn1, so it sends nothing.
            case 9: // Followed List
                break;
            default:
                break;
        }
    }

    /**
     * Only statuses 8 and 9 show btn2: status 8 rejects a pending follower and status 9 removes an
     * accepted one.
     */
    private void btn2() {
        switch (status) {
            case 0: // Following List
                break;
            case 1: // Invites List
                break;
            case 8: // Pending Requests List
                if (listener != null)
                    listener.onExpandAction(user, EInteractionType.FOLLOWERS_REJECT);
                break;
            case 9: // Followed List
                if (listener != null)
                    listener.onExpandAction(user, EInteractionType.FOLLOWERS_REMOVE);
                break;
            default:
                break;
        }
    }

    /**
     * The icon is only shown for a status-0 row in the requested state, where a tap cancels that
     * request.
     */
    private void btn3() {
        if (status == 0) {
            if (listener != null)
                listener.onExpandAction(user, EInteractionType.FOLLOWING_CANCEL);
        }
    }
}

/*
 * Adapter for an expandable contacts list: group titles come from listDataHeader and each group's
 * rows from listHashMap, keyed by group index. Rows in group 0 show a follow, requested or
 * unfollow state looked up in LocoUserManager. Rows in group 1 show an invite button. Each
 * clickable control's tag packs the group, an interaction status and the child position into one
 * int. onClick unpacks it, looks up the user again and passes the user with the matching
 * EInteractionType to the listener.
 */
package com.lorviria.loco.ui.activities;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.ui.interfaces.OnExpandListActionListener;
import com.lorviria.loco.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Every group index in listDataHeader needs an entry here, because children are counted and
     * read straight from this map.
     */
    private HashMap<Integer, List<User>> listHashMap;
    private List<String> listDataHeader;
    /**
     * May be null, in which case clicks are decoded but reported to no one.
     */
    private OnExpandListActionListener listActionListener;


    public ExpandableListAdapter(List<String> listDataHeader, HashMap<Integer, List<User>> listHashMap, OnExpandListActionListener listActionListener) {
        this.listDataHeader = listDataHeader;
        this.listHashMap = listHashMap;
        this.listActionListener = listActionListener;
    }

    @Override
    public int getGroupCount() {
        // A null header list is treated as zero groups.
        if (listDataHeader != null)
            return this.listDataHeader.size();
        else
            return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listHashMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        return this.listHashMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change when the data changes, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The title is used as a format string, with the group's child count as its argument.
        String groupTitle = (String) getGroup(groupPosition);

        // A recycled view is reused as is, so every field below is set again on each bind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_group, parent, false);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lc1ListHeader);
        // For example, a title of "Contacts (%d)" with 5 children shows "Contacts (5)".
        lblListHeader.setText(String.format(Locale.getDefault(),groupTitle, getChildrenCount(groupPosition)));

        convertView.setPadding(0, 15, 0, 15);

        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        User user = getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.expand_content_layout, parent, false);
        }

        // Padding is reapplied on every bind so recycled rows keep the same spacing.
        convertView.setPadding(10, 10, 10, 10);

        setChildData(user, convertView, groupPosition, childPosition);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void setChildData(User user, View convertView, int groupPosition, int childPosition) {
        TextView childName = convertView.findViewById(R.id.tv_expand_content_name);
        TextView childPhone = convertView.findViewById(R.id.tv_expand_content_phone);
        Button childButton1 = convertView.findViewById(R.id.btn_expand_content_button_1);
        Button childButton2 = convertView.findViewById(R.id.btn_expand_content_button_2);
        ImageView childButton3 = convertView.findViewById(R.id.iv_expand_content_btn_3);

        // The icon button is tinted gray on every bind.
        childButton3.setColorFilter(ContextCompat.getColor(convertView.getContext(), R.color.lGray));

        childButton1.setOnClickListener(this);
        childButton2.setOnClickListener(this);
        childButton3.setOnClickListener(this);

        childName.setText(user.getName());
        childPhone.setText(user.getPhoneNumber());

        // Tag: group * 1000000 + interaction status * 100000 + child position
        int tagInt = groupPosition * 1000000 + childPosition;

        if (groupPosition == 0) {

            // All three controls are hidden first, because a recycled row may still show the
            // buttons of the user it displayed before.
            childButton1.setVisibility(View.GONE);
            childButton2.setVisibility(View.GONE);
            childButton3.setVisibility(View.GONE);

            // The requested check comes first, so a number found both as requested and as followed
            // shows the requested state.
            if (LocoUserManager.getInstance().getFollowingRequestedUserByNumber(user.getPhoneNumber()) != null) {
                childButton2.setVisibility(View.VISIBLE);
                childButton3.setVisibility(View.VISIBLE);
                childButton2.setText(R.string.requested);
                childButton2.setBackgroundResource(R.drawable.expand_button_background_3);
                childButton2.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.blue));
                // The text button is only a disabled label here; the clickable action is the icon,
                // tagged for cancelling the request.
                childButton2.setEnabled(false);
                childButton3.setEnabled(true);
                childButton3.setTag(tagInt + EInteractionType.FOLLOWING_CANCEL.getStatus() * 100000);
            } else if (LocoUserManager.getInstance().getFollowingUserByNumber(user.getPhoneNumber()) != null) {
                childButton2.setVisibility(View.VISIBLE);
                childButton3.setVisibility(View.VISIBLE);
                childButton2.setText(R.string.un_follow);
                childButton2.setBackgroundResource(R.drawable.expand_button_background_3);
                childButton2.setTextColor(ContextCompat.getColor(convertView.getContext(), R.color.blue));
                childButton2.setEnabled(false);
                childButton3.setEnabled(true);
                // The icon's tag carries the remove-following status in place of the cancel
                // status.
                childButton3.setTag(tagInt + EInteractionType.FOLLOWING_REMOVE.getStatus() * 100000);
            } else {
                childButton1.setVisibility(View.VISIBLE);
                childButton1.setText(R.string.follow);
                childButton1.setBackgroundResource(R.drawable.expand_button_background);
                childButton1.setEnabled(true);
                // For someone neither followed nor requested, only the follow button shows, tagged
                // with the request status.
                childButton1.setTag(tagInt + EInteractionType.FOLLOWING_REQUEST.getStatus() * 100000);
            }

        } else if (groupPosition == 1) {
            childButton1.setVisibility(View.VISIBLE);
            childButton2.setVisibility(View.GONE);
            childButton3.setVisibility(View.GONE);

            childButton1.setText(R.string.invite);
            childButton1.setBackgroundResource(R.drawable.expand_button_background);
            childButton1.setEnabled(true);
            // The invite tag has no status term, so onClick decodes its status as 0.
            childButton1.setTag(tagInt);
        }

    }


    @SuppressLint("SetTextI18n")
    public void onClick(View v) {
        try {
            // For example, 1,200,042 gives group 1, remainder 200,042, child 42 and status 2.
            int tagInt = (int) v.getTag();
            int groupPos = tagInt / 1000000;
            int inTagInt = tagInt % 1000000;
            int childPos = inTagInt % 100000;
            int interactionTypeStatus = inTagInt / 100000;

            // The user is looked up again from the current data when clicked, not taken from the
            // row at bind time.
            User user = this.getChild(groupPos, childPos);

            if (listActionListener != null) {
                listActionListener.onExpandAction(user, EInteractionType.statusTo(interactionTypeStatus));
            }

        } catch (Exception e) {
            // A missing or non-int tag, or a position that no longer exists, throws and is only
            // logged.
            Log.w(e);
        }
    }

}

/*
 * Fills one user tile with a name, a premium star, a status badge and a round profile photo loaded
 * through LoadImage. Any exception during binding is logged instead of thrown, so a malformed user
 * leaves the tile partly filled rather than stopping the list.
 */
package com.lorviria.loco.ui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FollowingInfoVH extends RecyclerView.ViewHolder {

    private ImageView ivPremium, ivPhoto, ivOffline;
    private TextView tvName;

    public FollowingInfoVH(View itemView) {
        super(itemView);
        ivPremium = itemView.findViewById(R.id.iv_suf_fiw_star);
        ivPhoto = itemView.findViewById(R.id.iv_sfu_fiw_photo);
        tvName = itemView.findViewById(R.id.tv_sfu_fiw_name);
        ivOffline = itemView.findViewById(R.id.iv_suf_fiw_offline);
    }

    public void bind(User user) {
        try {
            if (user != null) {
                tvName.setText(user.getName());
                // Any positive value shows the star; INVISIBLE rather than GONE keeps the star's
                // layout space.
                if (user.getIsPremium() > 0) {
                    ivPremium.setVisibility(View.VISIBLE);
                } else {
                    ivPremium.setVisibility(View.INVISIBLE);
                }

                // Moving takes priority: a moving user shows the green badge even when its
                // location status is 2.
                if (user.isMoving()) {
                    ivOffline.setVisibility(View.VISIBLE);
                    ivOffline.setImageResource(R.drawable.loco_icons_16_white);
                    ivOffline.setBackgroundResource(R.drawable.green_circle);
                } else if (user.getLocationStatus() == 2) { // offline
                    ivOffline.setVisibility(View.VISIBLE);
                    ivOffline.setImageResource(R.drawable.loco_icons_9);
                    ivOffline.setBackgroundResource(R.drawable.red_circle);
                } else {
                    // Neither case applies here, so the badge is hidden but keeps its space.
                    ivOffline.setVisibility(View.INVISIBLE);
                }
                // The gray circle fills all three placeholder slots. The corner radius is half the
                // photo dimension, which turns a square-cropped image of that size into a circle.
                new LoadImage(ivPhoto, user.getProfilePhoto(),
                        R.drawable.circle_light_gray, R.drawable.circle_light_gray, R.drawable.circle_light_gray,
                        false, true, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null, new RoundedBitmapDisplayer(itemView.getResources().getDimensionPixelSize(R.dimen.sf_tool_fiw_content_photo_size) / 2)).show();
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }
}

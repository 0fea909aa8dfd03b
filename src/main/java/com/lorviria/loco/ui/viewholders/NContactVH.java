/*
 * Shows a contact tile whose photo is always a bundled placeholder, and opens the PremiumPage
 * dialog when that photo is tapped.
 */
package com.lorviria.loco.ui.viewholders;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.ui.fragments.PremiumPage;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Locale;

public class NContactVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView ivPhoto;
    private TextView tvName;

    public NContactVH(@NonNull View itemView) {
        super(itemView);
        ivPhoto = itemView.findViewById(R.id.iv_sfu_fiw_photo);
        tvName = itemView.findViewById(R.id.tv_sfu_fiw_name);

        ivPhoto.setOnClickListener(this);
    }

    public void bind(User user) {
        if (user != null) {
            // %s turns a null name into the text "null" rather than throwing.
            tvName.setText(String.format(Locale.UK, "%s", user.getName()));

            new LoadImage(ivPhoto, "drawable://" + R.drawable.contact_photo_placeholder,
                    -1, -1, -1,
                    false, false, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null,
                    new RoundedBitmapDisplayer(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.sf_tool_dw_photo_size) / 2)).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_sfu_fiw_photo) {
            Log.w("**********11");
            // The cast requires the holder's view to be inflated with an AppCompatActivity
            // context; any other context throws ClassCastException here.
            FragmentManager fm = ((AppCompatActivity) itemView.getContext()).getSupportFragmentManager();
            PremiumPage premiumPage = new PremiumPage();
            // Each tap shows a new PremiumPage under the tag "PremiumPage".
            premiumPage.show(fm, "PremiumPage");
        }
    }
}

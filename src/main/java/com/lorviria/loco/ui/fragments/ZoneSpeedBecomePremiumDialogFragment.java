/*
 * A full-screen dialog promotes the premium offer. Its title is chosen by the type field, and its
 * button opens PremiumPage as a child dialog. onCreateDialog builds a cancelable dialog with no
 * title bar that fills the window over a drawable background. onCreateView inflates the content
 * and sizes its background image to the screen width. Tapping the outer layout dismisses the
 * dialog.
 */
package com.lorviria.loco.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.core.LocoAppManager;

public class ZoneSpeedBecomePremiumDialogFragment extends DialogFragment implements View.OnClickListener {

    public static String TAG = "ZoneSpeedBecomePremiumDialogFragment";

    private Button btnBecomePremium;
    private TextView tvTitle;
    /**
     * This field is read only in onCreateView. A value of 0 or 1 picks one of two titles, and any
     * other value leaves the layout's own text. setType must be called before the view is created
     * for it to take effect.
     */
    private int type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zone_speed_dialog_fragment, container, false);

        btnBecomePremium = view.findViewById(R.id.btn_become_premium_red);
        ImageView ivBackground = view.findViewById(R.id.im_background_zone);
        tvTitle = view.findViewById(R.id.tv_zone_speed_dialog_title_2);
        ConstraintLayout layout = view.findViewById(R.id.ly_xx_layout);

        ViewGroup.LayoutParams params = ivBackground.getLayoutParams();
        params.width = LocoAppManager.getInstance().getScreenWidth();
        // The height keeps a 1075:1242 ratio to the width. The multiplication comes first in
        // integer math, so a 1080-pixel width gives 1161000 / 1242 = 934.
        params.height = LocoAppManager.getInstance().getScreenWidth() * 1075 / 1242;
        ivBackground.setLayoutParams(params);

        btnBecomePremium.setOnClickListener(this);
        layout.setOnClickListener(this);

        if (type == 0)
            tvTitle.setText(R.string.zone_speed_dialog_fragment_title_1);
        else if (type == 1)
            tvTitle.setText(R.string.zone_speed_dialog_fragment_title_2);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog stays null when the fragment has no context.
        Dialog dialog = null;
        if (this.getContext() != null) {
            RelativeLayout rlParent = new RelativeLayout(this.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            rlParent.setLayoutParams(params);
            dialog = new Dialog(this.getContext());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rlParent);
            dialog.setCancelable(true);

            if (dialog.getWindow() != null){
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.tv_premium_page_background);
                // Setting both window dimensions to MATCH_PARENT makes the dialog cover the whole
                // screen instead of wrapping its content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_become_premium_red:
                // The child fragment manager attaches PremiumPage under this dialog fragment
                // instead of under the activity.
                FragmentManager fm = getChildFragmentManager();
                PremiumPage premiumPage = new PremiumPage();
                premiumPage.show(fm, "PremiumPage");
                break;

            case R.id.ly_xx_layout:
                this.dismiss();
                break;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

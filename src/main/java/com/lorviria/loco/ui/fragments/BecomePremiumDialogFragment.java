/*
 * A full-screen dialog that offers the premium upgrade. Tapping its button opens PremiumPage and
 * closes this dialog. Tapping the surrounding layout only closes it. onCreateDialog builds a bare,
 * untitled dialog with a see-through window, and the fragment's inflated layout supplies
 * everything the user sees.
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
import android.widget.RelativeLayout;

import com.lorviria.loco.R;
import com.lorviria.loco.utils.Log;

public class BecomePremiumDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Tag for callers to pass when showing this dialog through a FragmentManager.
     */
    public static String TAG = "BecomePremiumDialogFragment";

    private Button btnBecomePremium;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public BecomePremiumDialogFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.become_premium_dialog_fragment, container, false);
        btnBecomePremium = view.findViewById(R.id.btn_become_premium_dialog);
        ConstraintLayout constraintLayout = view.findViewById(R.id.constraint_become_premium);
        // The root layout fills the window, so a tap anywhere outside the button reaches this
        // listener and dismisses the dialog.
        constraintLayout.setOnClickListener(this);
        btnBecomePremium.setOnClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null when the fragment has no context, and is returned as null in that case.
        Dialog dialog = null;
        if (getContext() != null) {
            // Placeholder content only; DialogFragment later puts the view from onCreateView into
            // the dialog.
            RelativeLayout rl = new RelativeLayout(getContext());
            rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rl);
            dialog.setCancelable(true);
            if (dialog.getWindow() != null){
                // The transparent window background and match-parent size let the inflated layout
                // cover the whole screen without a default dialog frame.
                dialog.getWindow().setBackgroundDrawableResource(R.color.full_transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_become_premium_dialog:
                try {
                    FragmentManager fragmentManager = getFragmentManager();
                    PremiumPage premiumPage = new PremiumPage();

                    // With no fragment manager, PremiumPage is not shown, but this dialog is still
                    // dismissed on the next line.
                    if(fragmentManager != null)
                        premiumPage.show(fragmentManager, "PremiumPage");
                    getDialog().dismiss();
                }catch (Exception e){
                    Log.w(e);
                }
                break;
            case R.id.constraint_become_premium:
                getDialog().dismiss();
                break;
        }
    }
}

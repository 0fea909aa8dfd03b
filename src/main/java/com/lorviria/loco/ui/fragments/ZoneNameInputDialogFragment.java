/*
 * A dialog asks for a zone name and hands what was typed to a callback that the host registers
 * with setZoneNameInputCallback. Cancel dismisses the dialog. Submit reads the text field and
 * calls the callback only when the text is non-empty and a callback has been set.
 */
package com.lorviria.loco.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.utils.Log;

public class ZoneNameInputDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "ZoneNameInputDialogFragment";

    private TextView tvTitle;
    private TextView tvMessage;
    private EditText etZoneName;
    private TextView tvSubmit;
    private TextView tvCancel;
    private ZoneNameInputCallback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_zone_dialog, container, false);

        tvTitle = view.findViewById(R.id.tv_dialog_title);
        tvMessage = view.findViewById(R.id.tv_dialog_message);
        tvSubmit = view.findViewById(R.id.tv_dialog_submit);
        tvCancel = view.findViewById(R.id.tv_dialog_cancel);
        etZoneName = view.findViewById(R.id.et_dialog_zone_name);

        tvSubmit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        return view;
    }

    /**
     * The callback may be set before or after the view exists, because onClick reads this field
     * only when Submit is tapped.
     */
    public void setZoneNameInputCallback(ZoneNameInputCallback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                getDialog().dismiss();
                break;
            case R.id.tv_dialog_submit:
                Log.e("__1__");
                String inputData = etZoneName.getText().toString();
                // The text is passed exactly as typed, without trimming, so only a completely
                // empty field is rejected and a string of spaces counts as a name.
                if (!inputData.equals("")) {
                    Log.e("__2__");
                    if (callback!=null){
                        Log.e("__3__");
                        callback.onInputName(inputData);
                    }
                }else {
                    Log.e("__4__");
                }
                break;
        }
    }

    /**
     * The host implements this to receive the entered name.
     */
    public interface ZoneNameInputCallback {
        void onInputName(String inputData);
    }
}

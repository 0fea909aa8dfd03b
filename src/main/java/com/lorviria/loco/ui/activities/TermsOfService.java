package com.lorviria.loco.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;

/**
 * Shows the terms of service text that the server serves.
 */
public class TermsOfService extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_text);

        final TextView tvText = findViewById(R.id.tv_legal_text);
        final ProgressBar progressBar = findViewById(R.id.pb_legal_text);
        // fetchText runs inside onCreate after setContentView. An override must not rely on
        // anything set up later in the lifecycle.
        fetchText(new LocoServiceCallback<String>() {
            @Override
            public void onDone(String text, LocoException e) {
                // The bar hides on both success and failure. On failure the error's message takes
                // the text's place.
                progressBar.setVisibility(View.GONE);
                tvText.setText(e == null ? text : e.getMessage());
            }
        });
    }

    /**
     * Sets the title and asks the server for the text.
     */
    protected void fetchText(LocoServiceCallback<String> callback) {
        // Subclasses override this to set their own title and fetch their own text.
        setTitle(R.string.terms_of_service);
        LocoApiManager.getInstance().getTermsFromService(callback);
    }
}

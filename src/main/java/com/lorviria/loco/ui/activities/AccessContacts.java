package com.lorviria.loco.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.lorviria.loco.R;
import com.lorviria.loco.core.LocoAppManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Onboarding screen that asks for contacts access; whatever the answer, the user moves on to the
 * Dispatcher.
 */
public class AccessContacts extends AppCompatActivity implements View.OnClickListener
{
    Button btnAccessContact;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.access_contacts);

        actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.hide();

        btnAccessContact = findViewById(R.id.btn_access_contact_allow);

        btnAccessContact.setOnClickListener(this);
        // Marks first open as done as soon as this screen appears.
        LocoAppManager.getInstance().setFirstOpen(false);

        // Dispatcher is started straight away from onCreate, even before the button is pressed.
        goDispatcher();
    }

    public void permissionRequest()
    {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener()
                {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response)
                    {
                        goDispatcher();
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response)
                    {
                        // A denial does not block the flow; the next screen runs without contacts
                        // access.
                        goDispatcher();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                    {
                        // No rationale screen is shown; the system dialog is requested again
                        // directly.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Applies the fade animation to the transition that is leaving this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.btn_access_contact_allow)
        {
            permissionRequest();
            LocoAppManager.getInstance().setFirstOpen(false);

        }
    }

    private void goInviteFollowContacts()
    {
        Intent intent = new Intent(this, InviteFollowContacts.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_dispatcher", true);
        startActivity(intent);
    }

    private void goDispatcher()
    {
        Intent i = new Intent(this, Dispatcher.class);
        startActivity(i);
    }

}

/*
 * Shows an explanation screen with its action bar hidden. When the allow button is tapped, it asks
 * for fine location permission through Dexter, then opens Dispatcher whether the permission was
 * granted or denied.
 */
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

public class HowToTrack extends AppCompatActivity implements View.OnClickListener
{
	Button btnAllow;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_track);

		actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.hide();

		btnAllow = findViewById(R.id.btn_how_work_allow);
		btnAllow.setOnClickListener(this);
	}

	/**
	 * Dexter reports its result asynchronously, through one of the listener's callbacks.
	 */
	public void permissionRequest()
	{
		Dexter.withActivity(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new PermissionListener()
		{
			@Override
			public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse)
			{
				openDispatcher();
			}

			@Override
			public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse)
			{
				openDispatcher();
			}

			@Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken)
			{
				// When a rationale would be due, the request simply continues without showing any
				// extra explanation.
				permissionToken.continuePermissionRequest();
			}
		}).check();
	}

	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_how_work_allow:
				permissionRequest();
				// This runs right after the request starts, so the flag is cleared before the user
				// has answered.
				LocoAppManager.getInstance().setShowHowToTrack(false);
				break;
		}
	}

	private void openDispatcher()
	{
		startActivity(new Intent(HowToTrack.this, Dispatcher.class));
	}
}

/*
 * Shows the signed-in user's account screen and handles its actions: editing the name, replacing
 * the profile photo, showing premium state, opening the policy, terms and location pages, deleting
 * the account and sending an email. onCreateView binds the views, routes every click to onClick,
 * fills the fields from LocoUserManager's current user and calls setPremiumStatus. Changing the
 * photo runs through several steps: a click, a Dexter storage-permission check, a confirmation
 * dialog, the EasyImage gallery, then onActivityResult, which shows a preview and uploads the
 * file. The name, photo and delete actions send the LocoAppManager token to LocoApiManager, and
 * their callbacks update the shared current user or LocoAppManager. Premium state is read from
 * LocoAppManager and refreshed through a listener that is registered in onResume and removed in
 * onPause.
 */
package com.lorviria.loco.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Photo;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.interfaces.OnLocoAppManagerListener;
import com.lorviria.loco.ui.activities.Dispatcher;
import com.lorviria.loco.ui.activities.FollowingUserMovements;
import com.lorviria.loco.ui.activities.PrivacyPolicy;
import com.lorviria.loco.ui.activities.TermsOfService;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.lorviria.loco.utils.RealPathUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

//Tab 1 Fragment MyAccount
public class Tab1MyAccount extends Fragment implements View.OnClickListener, View.OnFocusChangeListener,
        OnLocoAppManagerListener {

    /**
     * These view fields are set in onCreateView and are only usable after it has run; clicks on
     * the clickable ones are all handled by the single onClick switch below.
     */
    private TextView tvUserPhone, tvPrivacy, tvTerms, tvDeleteAccount, tvMyLocation, tvSendEmail, tvPremium;
    private EditText etUserName;
    private Button btnBecomePremium, btnChangeUserName, btnSaveUserName;
    private ImageView imChangeProfilePhoto, imProfilePhoto;
    private ProgressBar progressBar;

    /**
     * The builders are rebuilt each time their dialog is opened, so no settings carry over from
     * one showing to the next.
     */
    AlertDialog.Builder builderName;
    AlertDialog.Builder builderPhoto;


    /**
     * Inflates the layout, finds the views, wires the listeners and fills in the user's data; save
     * and change name start as opposites, and alertChangeUserName, onFocusChange and the save
     * callback keep swapping them as a pair.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab1_my_account, container, false);

        //Find the views
        etUserName = v.findViewById(R.id.et_tab1_header_title_2_a);
        tvUserPhone = v.findViewById(R.id.tv_tab1_header_phone_number);
        tvPrivacy = v.findViewById(R.id.tv_tab1_header_title_3_a);
        tvTerms = v.findViewById(R.id.tv_tab1_header_title_3_b);
        tvDeleteAccount = v.findViewById(R.id.tv_tab1_header_title_4_a);
        btnBecomePremium = v.findViewById(R.id.btn_tab1_become_premium);
        btnChangeUserName = v.findViewById(R.id.btn_tab1_change_name);
        btnSaveUserName = v.findViewById(R.id.btn_tab1_save_name);
        imProfilePhoto = v.findViewById(R.id.im_profile_photo);
        progressBar = v.findViewById(R.id.progress_tab1_save);
        imChangeProfilePhoto = v.findViewById(R.id.iv_change_profile_photo);
        tvMyLocation = v.findViewById(R.id.my_locations_tab1_new);
        tvPremium = v.findViewById(R.id.tv_tab1_header_title_1_a);
        tvSendEmail = v.findViewById(R.id.tv_tab1_header_title_5_a);

        //Set the values
        etUserName.setEnabled(false);
        etUserName.clearFocus();
        // This is only a starting state; setPremiumStatus, called at the end of this method,
        // decides the final visibility of the premium button.
        btnBecomePremium.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        btnSaveUserName.setVisibility(View.INVISIBLE);
        btnChangeUserName.setVisibility(View.VISIBLE);

        //Listeners
        etUserName.setOnFocusChangeListener(this);
        imChangeProfilePhoto.setOnClickListener(this);
        // The small change-photo icon forwards its click to this view through performClick, so
        // both start the same permission and gallery chain.
        imProfilePhoto.setOnClickListener(this);
        btnBecomePremium.setOnClickListener(this);
        btnChangeUserName.setOnClickListener(this);
        btnSaveUserName.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvDeleteAccount.setOnClickListener(this);
        tvMyLocation.setOnClickListener(this);
        tvPremium.setOnClickListener(this);
        tvSendEmail.setOnClickListener(this);

        // The photo is loaded only when a current user exists; LoadImage crops it to a centered
        // square and rounds its corners using the promotion_image_round dimension as the radius.
        if (LocoUserManager.getInstance().getCurrentUser() != null) {
            new LoadImage(imProfilePhoto, LocoUserManager.getInstance().getCurrentUser().getProfilePhoto(),
                    -1, -1, -1, false, false, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null,
                    new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.promotion_image_round))).show();
        }

        etUserName.setText(LocoUserManager.getInstance().getCurrentUser().getName());
        tvUserPhone.setText(LocoUserManager.getInstance().getCurrentUser().getPhoneNumber());
        // Called after the views are found, because setPremiumStatus changes the visibility and
        // text of btnBecomePremium and tvPremium.
        setPremiumStatus();

        return v;
    }


    /**
     * Registering here and removing in onPause means thisIsAPremiumBidisiPozisyonAl and refresh
     * reach this fragment only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocoAppManager.getInstance().addOnLocoAppManagerListener(this);

    }


    @Override
    public void onPause() {
        super.onPause();
        LocoAppManager.getInstance().removeOnLocoAppManagerListener(this);
    }

    /**
     * Picks one of three states. If the settings allow all users premium, both the button and the
     * label are GONE. Otherwise both are shown first; a premium user then gets the button
     * INVISIBLE and the premium text, and a non-premium user (or one with no premium object) gets
     * a visible button and the not-premium text.
     */
    private void setPremiumStatus() {
        if (LocoAppManager.getInstance().getSettings() != null && LocoAppManager.getInstance().getSettings().isAllowAllUsersPremium()) {

            btnBecomePremium.setVisibility(View.GONE);
            tvPremium.setVisibility(View.GONE);

        } else {

            btnBecomePremium.setVisibility(View.VISIBLE);
            tvPremium.setVisibility(View.VISIBLE);

            // A null premium object from LocoAppManager is treated as not premium.
            boolean premium = false;

            if (LocoAppManager.getInstance().getPremium() != null) {
                premium = LocoAppManager.getInstance().getPremium().isPremium();
            }

            if (premium) {

                // INVISIBLE rather than GONE keeps the button's space in the layout, unlike the
                // all-users-premium case.
                btnBecomePremium.setVisibility(View.INVISIBLE);
                tvPremium.setText(R.string.tv_tab1_premium);

            } else {

                btnBecomePremium.setVisibility(View.VISIBLE);
                tvPremium.setText(R.string.tv_tab1_not_premium);
            }

        }
    }

    /**
     * Asks for confirmation before the name can be edited. Yes enables the field, swaps the
     * buttons, focuses it and opens the keyboard; No only dismisses, leaving the field disabled.
     */
    private void alertChangeUserName() {
        //ALert Dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builderName = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog);
        } else {

            builderName = new AlertDialog.Builder(getContext(), android.R.style.Theme_Dialog);
        }
        builderName.setTitle("Are you sure you want to change your name?");
        builderName.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                btnSaveUserName.setVisibility(View.VISIBLE);
                btnChangeUserName.setVisibility(View.INVISIBLE);
                etUserName.setEnabled(true);
                // Requesting focus also fires onFocusChange with true, which repeats the enable
                // and button swap done just above.
                etUserName.requestFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is forced open because the focus was set in code; onFocusChange
                // hides it through LocoAppManager.hideKeyboard once the field loses focus.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        builderName.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        final AlertDialog alertDialog = builderName.create();
        alertDialog.show();


    }

    //Open gallery for change profile photo
    private void openGalleryChoosePhoto() {

        // The gallery is opened from this fragment, so the picked image comes back through this
        // fragment's onActivityResult.
        EasyImage.openGallery(this, 7458);
    }

    /**
     * Reached only from the permission-granted branch of permissionStorage; Yes opens the gallery
     * and No only closes the dialog.
     */
    private void alertGoLibrary() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builderPhoto = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog);
        } else {

            builderPhoto = new AlertDialog.Builder(getContext(), android.R.style.Theme_Dialog);
        }
        builderPhoto.setTitle("Are you sure change your profil photo? ")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openGalleryChoosePhoto();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        final AlertDialog alertDialog = builderPhoto.create();
        alertDialog.show();
    }

    //Permission storage
    private void permissionStorage() {
        // Dexter checks WRITE_EXTERNAL_STORAGE: granted leads to the confirmation dialog, denied
        // sends the user to the app's system settings, and the rationale case continues the
        // request without showing an explanation first.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        alertGoLibrary();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        goAppSettings();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void goAppSettings() {
        // Builds a package URI from this app's package name, so the system opens the details page
        // of this app, where the permission can be granted by hand.
        Intent goSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
        // Started with request code 0, so returning from settings also passes through
        // onActivityResult.
        startActivityForResult(goSettings, 0);
    }

    //Go gallery and choose photo
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The super call runs first so the base Fragment handling still sees every result before
        // EasyImage inspects it.
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage matches only its own gallery request code (7458 from openGalleryChoosePhoto is
        // the type handed back to onImagePicked), so results from other requests, such as the
        // settings screen opened with code 0, do not reach onImagePicked.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {

            @Override
            public void onImagePicked(final File imageFile, final EasyImage.ImageSource source, final int type) {

                // resultCode is the outer method's final parameter and is checked again here, so
                // nothing is shown or uploaded unless the pick ended with RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {

                    //while the page is loading, a progress bar appears and once it is finished, it ends
                    progressBar.setVisibility(View.VISIBLE);

                    // RealPathUtil turns the picked file into a path string for LoadImage.
                    String photoLink = RealPathUtil.getRealPath(getContext(), Uri.fromFile(imageFile));

                    if (photoLink != null && !photoLink.isEmpty() && !photoLink.startsWith("file://") && !photoLink.startsWith("content://")) {
                        photoLink = "file://" + photoLink;
                    }

                    // The preview is shown right away, before the upload finishes, so the view
                    // shows the picked image whether or not the upload succeeds.
                    new LoadImage(imProfilePhoto, photoLink, -1, -1, -1, false, false, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null,
                            new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.promotion_image_round)))
                            .show();

                    // The original imageFile, not photoLink, is uploaded together with the token
                    // and the current user's name.
                    LocoApiManager.getInstance().loadPhoto(LocoAppManager.getInstance().getToken(), LocoUserManager.getInstance().getCurrentUser().getName(), imageFile, new LocoServiceCallback<Photo>() {

                        @Override
                        public void onDone(Photo photo, LocoException error) {

                            // Any exception raised while updating views or showing dialogs in this
                            // callback is logged through Log.w instead of propagating.
                            try {

                                // The progress bar is hidden before the branch, so it also goes
                                // away on the early return after ErrorHandle.
                                progressBar.setVisibility(View.INVISIBLE);

                                if (error == null && photo != null) {
                                    // On success only the stored URL of the shared current user
                                    // changes; the image view already shows the local preview.
                                    LocoUserManager.getInstance().getCurrentUser().setProfilePhoto(photo.getPhotoUrl());
                                } else {

                                    // When ErrorHandle reports that it handled the error, the
                                    // generic failure dialog below is skipped.
                                    if (new ErrorHandle(getContext(), error).handle()) {
                                        return;
                                    }

                                    LocoUserManager.getInstance().getCurrentUser().getProfilePhoto();
                                    new AlertDialog.Builder(getContext())
                                            .setMessage("Photo Upload Unsuccessful")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create().show();
                                }
                            } catch (Exception ex) {
                                Log.w(ex);
                            }
                        }
                    });
                }
            }

        });

    }


    /**
     * Dispatches by view id. The two premium entries both open a PremiumPage dialog in the child
     * fragment manager, tagged with the class's simple name.
     */
    @Override
    public void onClick(View p) {

        switch (p.getId()) {
            case R.id.btn_tab1_become_premium:
                FragmentManager fm = getChildFragmentManager();

                PremiumPage premiumPage = new PremiumPage();
                premiumPage.show(fm, PremiumPage.class.getSimpleName());
                break;
            case R.id.btn_tab1_change_name:
                //alert for change name
                alertChangeUserName();
                break;

            case R.id.btn_tab1_save_name:
                // Clearing focus fires onFocusChange with false, which hides the save button and
                // the keyboard before the request goes out.
                progressBar.setVisibility(View.VISIBLE);
                etUserName.clearFocus();
                // Whitespace at both ends is trimmed before sending, so "  abc  " is saved as
                // "abc".
                final String userName = etUserName.getText().toString().trim();
                LocoApiManager.getInstance().changeName(LocoAppManager.getInstance().getToken(), userName, new LocoServiceCallback<Boolean>() {

                    @Override
                    public void onDone(Boolean result, LocoException error) {

                        // The shared user's name changes only when the server reports no error; on
                        // error the field still holds the edited text.
                        if (error == null) {

                            LocoUserManager.getInstance().getCurrentUser().setName(userName);

                        } else {
                            new ErrorHandle(getContext(), error).handle();
                        }
                        // The buttons return to their read-only pair on both success and error.
                        progressBar.setVisibility(View.INVISIBLE);
                        btnSaveUserName.setVisibility(View.INVISIBLE);
                        btnChangeUserName.setVisibility(View.VISIBLE);

                    }


                });
                break;

            case R.id.im_profile_photo:
                // The photo view starts the permission check, which leads to the confirmation and
                // then to the gallery.
                permissionStorage();
                break;

            case R.id.iv_change_profile_photo:
                // Reuses the im_profile_photo case, so both views behave the same.
                imProfilePhoto.performClick();
                break;

            //Open following user movement page
            case R.id.my_locations_tab1_new:

                System.out.println("MyLocationBasildi");
                // The user's id, name and photo are passed as extras; with no current user nothing
                // opens.
                if (LocoUserManager.getInstance().getCurrentUser() != null) {

                    Intent intent = new Intent(getActivity(), FollowingUserMovements.class);
                    intent.putExtra(FollowingUserMovements.EXTRA_USER_ID, LocoUserManager.getInstance().getCurrentUser().getUserId());
                    intent.putExtra(FollowingUserMovements.EXTRA_USER_NAME, LocoUserManager.getInstance().getCurrentUser().getName());
                    intent.putExtra(FollowingUserMovements.EXTRA_USER_PHOTO, LocoUserManager.getInstance().getCurrentUser().getProfilePhoto());
                    startActivity(intent);
                }

                break;

            //Open privacy activity
            case R.id.tv_tab1_header_title_3_a:

                // A null context means the fragment is not attached, and the activity is then not
                // started.
                if (getContext() != null) {
                    startActivity(new Intent(getContext(), PrivacyPolicy.class));
                }
                break;

            //Open terms activity
            case R.id.tv_tab1_header_title_3_b:

                if (getContext() != null) {
                    startActivity(new Intent(getContext(), TermsOfService.class));
                }
                break;

            //Dialog pop up for delete account
            case R.id.tv_tab1_header_title_4_a:
                //Dialog For Delete Account
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Delete confirmation; only Yes reaches the server, and No just dismisses the
                    // dialog.
                    builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog);
                } else {
                    builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Dialog);
                }
                builder.setTitle("Are you sure you want to delete your account?");

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On an error ErrorHandle handles it and the method returns, so releaseApp
                        // is not called and no confirmation dialog is shown.
                        LocoApiManager.getInstance().selfDelete(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<Boolean>() {
                            @Override
                            public void onDone(Boolean result, LocoException error) {
                                if (error != null) {
                                    new ErrorHandle(getContext(), error).handle();
                                    return;
                                }
                                // Once the server deleted the account, releaseApp is called here
                                // before the confirmation is shown; the Dispatcher is started only
                                // when the user taps Ok, and the dialog cannot be cancelled, so the
                                // user must go through that step.
                                LocoAppManager.getInstance().releaseApp();
                                new AlertDialog.Builder(getContext()).setMessage("Your Account Deleted.")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                startActivity(new Intent(getContext(), Dispatcher.class));

                                            }
                                        })
                                        .create().show();
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();


                break;


            case R.id.tv_tab1_header_title_1_a: {

                //Open premium page
                FragmentManager childFragmentManager = getChildFragmentManager();
                // Reuses the premiumPage variable declared in the first case, which stays in scope
                // across the whole switch.
                premiumPage = new PremiumPage();
                premiumPage.show(childFragmentManager, PremiumPage.class.getSimpleName());

                break;
            }

            case R.id.tv_tab1_header_title_5_a:

                // The message/rfc822 type limits the chooser to email apps; when none can handle
                // it, the ActivityNotFoundException is caught and a toast is shown instead.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mailbox.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Loco Android App");
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Keeps the name buttons in step with the focus of the name field; other view ids are ignored.
     */
    @Override
    public void onFocusChange(View view, boolean b) {

        switch (view.getId()) {

            case R.id.et_tab1_header_title_2_a:

                // Gaining focus enables the field and shows save; losing focus hides save and the
                // keyboard but leaves the field enabled.
                if (b) {
                    etUserName.setEnabled(true);
                    btnSaveUserName.setVisibility(View.VISIBLE);
                    btnChangeUserName.setVisibility(View.INVISIBLE);
                } else {
                    btnSaveUserName.setVisibility(View.INVISIBLE);
                    btnChangeUserName.setVisibility(View.VISIBLE);
                    LocoAppManager.hideKeyboard(etUserName);
                }
                break;
        }
    }

    /**
     * Called through the LocoAppManager listener while this fragment is resumed. It fetches
     * premium state with the token, stores it in LocoAppManager and then applies it to the views
     * through setPremiumStatus.
     */
    @Override
    public void thisIsAPremiumBidisiPozisyonAl() {

        LocoApiManager.getInstance().getPremium(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<Premium>() {

            @Override
            public void onDone(Premium premium, LocoException error) {

                try {

                    // Only a call without an error replaces the stored premium object; on error
                    // the previous state and views are kept.
                    if (error == null) {

                        LocoAppManager.getInstance().setPremium(premium);

                        setPremiumStatus();

                    } else {

                        Log.w(error);

                        // When ErrorHandle reports the error handled, the method returns;
                        // otherwise the error is logged again.
                        if (new ErrorHandle(getContext(), error).handle()) {
                            return;
                        }

                        Log.w(error);

                    }
                } catch (Exception ex) {
                    Log.w(ex);
                }
            }
        });
    }

    /**
     * Required by the listener interface; this fragment does nothing here and ignores the tab
     * position.
     */
    @Override
    public void refresh(int tabPosition) {

    }
}

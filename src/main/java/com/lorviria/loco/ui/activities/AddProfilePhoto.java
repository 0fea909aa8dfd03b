package com.lorviria.loco.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Photo;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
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
import java.io.FileOutputStream;
import java.io.IOException;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Onboarding screen where the user picks a profile photo and enters a name; both are required
 * before saving.
 */
public class AddProfilePhoto extends AppCompatActivity implements View.OnClickListener
{
    private ImageView  ivAddProfilePhoto;
    private ImageView ivIcon;
    private Button     btnSave;
    private EditText   etName;
    private ProgressBar progressBar;
    private File selectPhotoFile = null;
    private ActionBar  actionBar;

    public final static int REQUEST_CODE_GALLERY = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_profile_photo);

        actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.hide();

        ivAddProfilePhoto = findViewById(R.id.iv_first_add_profile_photo);
        btnSave = findViewById(R.id.btn_add_profile_button_save);
        etName = findViewById(R.id.et_add_photo_name);
        progressBar = findViewById(R.id.progress_add_photo);
        ivIcon = findViewById(R.id.im_add_photo_icon);

        ivIcon.setOnClickListener(this);
        ivAddProfilePhoto.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        progressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.ly_add_photo_layout).setOnClickListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    File newImageFile;
    /**
     * Scales the picked image to 500 px wide, keeping the aspect ratio, and saves it as a JPEG in
     * the cache directory. Returns null when the bitmap cannot be decoded.
     */
    private File manageImageFromUri(Uri uri) throws IOException
    {
            Log.e("__1__");

            Bitmap bmp = null;
            try
            {
                bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            }
            catch (Exception e)
            {
                Log.w(e);
                bmp = null;
            }

            if(bmp != null)
            {
                // For example, a 2000x1500 image gives a scale of 0.25 and a new size of 500x375;
                // images narrower than 500 px are scaled up.
                float scaleSize = 500f / bmp.getWidth();

                int newHeight = (int)(bmp.getHeight()*scaleSize);

                // The millisecond timestamp in the name keeps successive picks from overwriting
                // one another.
                String newImageFileName = "loco_" + System.currentTimeMillis() + ".jpeg";

                File   newImage    = new File(AddProfilePhoto.this.getCacheDir(), "/" + newImageFileName);

                Log.e("__3__: " + newImage.getParent());
                //TODO burada createScaledBitmap ettiğimizde küçülttüğümüzde akıllı şekilde rotate etmesini sağlamamız gerekiyor mı? kontrol et bak nasıl yapıyorlar
                Bitmap newbitMap = Bitmap.createScaledBitmap(bmp, 500, newHeight, false);
                // If compress throws, the stream is not closed.
                FileOutputStream io = new FileOutputStream(newImage);
                newbitMap.compress(Bitmap.CompressFormat.JPEG, 70, io);
                io.flush();
                io.close();

                return newImage;
            }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        EasyImage.handleActivityResult(requestCode, resultCode, intent, this, new DefaultCallback()
        {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type)
            {
                if (resultCode == RESULT_OK)
                {
                    try
                    {
                            // The picked file is always re-encoded first, so only the resized copy
                            // is shown and uploaded.
                            newImageFile = manageImageFromUri(Uri.fromFile(imageFile));

                            if (newImageFile != null)
                            {
                                String imgPath = RealPathUtil.getRealPath(AddProfilePhoto.this, Uri.fromFile(newImageFile));
                                if(imgPath != null && !imgPath.isEmpty())
                                {
                                    if (!imgPath.startsWith("file://") && !imgPath.startsWith("content://"))
                                        imgPath = "file://" + imgPath;

                                    new LoadImage(ivAddProfilePhoto, imgPath, -1, -1, -1, false, false, false, LoadImage.CROP_TYPE.SQUARE_CENTER, null, new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.promotion_image_round_2))).show();

                                     // The photo is uploaded as soon as it is picked, using the
                                     // current user's stored name, and uploaded again on Save with
                                     // the typed name.
                                     LocoApiManager.getInstance().loadPhoto(LocoAppManager.getInstance().getToken(), LocoUserManager.getInstance().getCurrentUser().getName(), newImageFile, new LocoServiceCallback<Photo>()
                                    {
                                        @Override
                                        public void onDone(Photo photo, LocoException e)
                                        {
                                            try
                                            {
                                                progressBar.setVisibility(View.INVISIBLE);

                                                if (e == null && photo != null)
                                                {
                                                    LocoUserManager.getInstance().getCurrentUser().setProfilePhoto(photo.getPhotoUrl());
                                                }
                                                else
                                                {
                                                    boolean res = new ErrorHandle(AddProfilePhoto.this, e).handle();
                                                    if (!res)
                                                    {
                                                        LocoUserManager.getInstance().getCurrentUser().getProfilePhoto();
                                                        new AlertDialog.Builder(AddProfilePhoto.this)
                                                                .setMessage("Photo Upload Unsuccessful")
                                                                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                                                {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int whichButton)
                                                                    {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .create().show();
                                                    }
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                                Log.w(ex);
                                            }
                                        }
                                    });

                                }
                                else
                                {
                                    Log.i("Resim seçilemedi !!");
                                }
                            }
                            else
                            {
                                Log.i("Bir hata oluştu ve kullanıcıya bildir yada birseyler yap!");
                                ivIcon.setVisibility(View.VISIBLE); // camera icon
                            }

                            // The second check below overrides this one, so visibility ends up
                            // depending only on newImageFile.
                            if (selectPhotoFile == null)
                                ivIcon.setVisibility(View.VISIBLE); // camera icon
                            else
                                ivIcon.setVisibility(View.INVISIBLE); // hidden

                            if (newImageFile == null)
                                ivIcon.setVisibility(View.VISIBLE); // camera icon
                            else
                                ivIcon.setVisibility(View.GONE); // hidden
                    }
                    catch (Exception e)
                    {
                        Log.w(e);
                    }
                }
            }
        });
    }

    private void openGalleryChoosePhoto()
    {
        // This number is passed to EasyImage as its request type.
        EasyImage.openGallery(this, 7458);
    }

    private void goAppSettings()
    {
        Intent it = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
        startActivityForResult(it, 0);
    }

    private void permissionStorage()
    {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener()
                {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response)
                    {
                        openGalleryChoosePhoto();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response)
                    {
                        // Any denial sends the user to the system app settings instead of asking
                        // again.
                        goAppSettings();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
                    {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void alertForNeedPhoto(String message)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.alert_need_photo_warning).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.btn_add_profile_button_save)
        {
            final String name = etName.getText().toString().trim();

            if (!name.isEmpty())
            {
                // Save requires a newly picked image from this session; a photo that was already
                // set does not count.
                if (newImageFile != null)
                {
                    System.out.println("clicked button");
                    progressBar.setVisibility(View.VISIBLE);
                    // The name is changed first, and the photo upload starts only after the name
                    // change succeeds, so a failed rename sends no photo.
                    LocoApiManager.getInstance().changeName(LocoAppManager.getInstance().getToken(), name, new LocoServiceCallback<Boolean>()
                    {
                        @Override
                        public void onDone(Boolean aBoolean, LocoException e)
                        {
                            try
                            {
                                if (e == null)
                                {
                                    LocoApiManager.getInstance().loadPhoto(LocoAppManager.getInstance().getToken(), name, newImageFile, new LocoServiceCallback<Photo>()
                                    {

                                        @Override
                                        public void onDone(Photo photo, LocoException error)
                                        {
                                            Log.w("**1**");
                                            progressBar.setVisibility(View.GONE);

                                            if (error == null)
                                            {
                                                Log.w("**2**");
                                                // photo is assumed to be non-null whenever there is
                                                // no error.
                                                LocoUserManager.getInstance().getCurrentUser().setProfilePhoto(photo.getPhotoUrl());
                                                LocoUserManager.getInstance().getCurrentUser().setName(name);

                                                Intent intent = new Intent(AddProfilePhoto.this, Dispatcher.class);
                                                // Clears the back stack so the onboarding screens
                                                // cannot be reached with Back.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                            else
                                            {
                                                Log.w(error.getCode() + ": **3**: 1045 " + error);

                                                Log.w(LocoUserManager.getInstance().getCurrentUser().getUserId() + "ııııııddd:   20956");

                                                boolean res = new ErrorHandle(AddProfilePhoto.this, error).handle();

                                                // Whatever ErrorHandle returns, the progress bar is
                                                // already hidden and the user stays on this screen.
                                                if (res)
                                                {
                                                    Log.w("**4**" +error);
                                                }

                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    boolean res = new ErrorHandle(AddProfilePhoto.this, e).handle();
                                    // The progress bar is hidden only when ErrorHandle did not
                                    // handle the error itself.
                                    if(!res)
                                    {
                                        progressBar.setVisibility(View.GONE);
                                        Log.w(e);
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                else
                {
                    alertForNeedPhoto(getResources().getString(R.string.alert_need_photo));
                }
            }
            else
            {
                alertForNeedPhoto(getResources().getString(R.string.alert_need_name));
            }
        }
        else if (id == R.id.im_add_photo_icon || id == R.id.iv_first_add_profile_photo)
        {
            permissionStorage();
        }
        else if(id == R.id.ly_add_photo_layout)
        {
            LocoAppManager.hideKeyboard(etName);
            etName.clearFocus();
        }
    }
}

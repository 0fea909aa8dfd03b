/*
 * Replacement for EasyImage 1.x (com.github.jkwiecien:EasyImage), an image picker helper, which is
 * not served anywhere reachable. Only the gallery pick the app uses: openGallery starts the
 * system picker, handleActivityResult copies the picked image to a file in the cache dir.
 */
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}

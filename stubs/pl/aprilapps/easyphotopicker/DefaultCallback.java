// Stand-in for pl.aprilapps.easyphotopicker.DefaultCallback (library EasyImage, not served):
// EasyImage.Callbacks where only onImagePicked must be written.
package pl.aprilapps.easyphotopicker;

/** Callbacks with empty error and cancel handlers. */
public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}

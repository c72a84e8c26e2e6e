// Stand-in for pl.aprilapps.easyphotopicker.EasyImage (library EasyImage, not served):
// picks a picture from the gallery and hands it over as a file in the cache dir.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gallery picker. openChooserWithGallery starts the system chooser; the activity's
 * onActivityResult passes the result to handleActivityResult, which copies the picked picture to
 * a cache file and reports it. The stand-in never uses the camera.
 */
public class EasyImage {

    /** Request code of the chooser started by openChooserWithGallery. */
    public static final int REQ_PICK_PICTURE = 0x3a21;

    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_TYPE = "type";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {

        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private EasyImage() {
    }

    /** Starts a chooser of apps that can give an image; type comes back with the result. */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, type).apply();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_PICK_PICTURE);
    }

    /** Handles a result of the chooser; results for other request codes are ignored. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data,
                                            Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_PICK_PICTURE) {
            return;
        }
        int type = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TYPE, 0);
        Uri uri = data == null ? null : data.getData();
        // A result without data, or one that is not RESULT_OK, is always reported here as a
        // GALLERY cancel. EasyImage itself treats a chooser result that carries no data as coming
        // from the camera and handles it as a photo taken.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callbacks.onCanceled(ImageSource.GALLERY, type);
            return;
        }
        File file;
        try {
            file = copyToCache(activity, uri);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
            return;
        }
        callbacks.onImagePicked(file, ImageSource.GALLERY, type);
    }

    /** The stand-in never takes camera photos, so there is never one left over. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        return null;
    }

    /** Copies the content behind uri into a new cache file named after its media type. */
    private static File copyToCache(Activity activity, Uri uri) throws IOException {
        String mimeType = activity.getContentResolver().getType(uri);
        String extension = mimeType == null ? null
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        File file = File.createTempFile("picked_", "." + (extension == null ? "jpg" : extension),
                activity.getCacheDir());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}

// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (library Android-Image-Cropper, not served):
// shows a picture and cuts its largest centred part at a fixed aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the bitmap it shows. getCroppedImage returns the largest centred part of
 * that bitmap with the set aspect ratio (width:height, 1:1 until set); there is no movable crop
 * window.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;
    /**
     * The crop is always held to this ratio, 1:1 until set, whereas the real view leaves its crop
     * window free until setAspectRatio fixes the ratio.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /** With auto zoom the picture fills the view (centre crop); without, it fits inside it. */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // The real view uses auto zoom to zoom into the image when the crop window gets small;
        // here it only switches the scale type.
        setScaleType(autoZoomEnabled ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    /** Drops the kept bitmap and shows nothing. */
    public void clearImage() {
        bitmap = null;
        super.setImageDrawable(null);
    }

    /** The largest centred part of the kept bitmap at the aspect ratio, or null without one. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
            width = (int) Math.max(1, (long) height * aspectRatioX / aspectRatioY);
        } else {
            height = (int) Math.max(1, (long) width * aspectRatioY / aspectRatioX);
        }
        int x = (bitmap.getWidth() - width) / 2;
        int y = (bitmap.getHeight() - height) / 2;
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }
}

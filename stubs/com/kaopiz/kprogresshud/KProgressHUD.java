// Stand-in for com.kaopiz.kprogresshud.KProgressHUD (library KProgressHUD, not served):
// a dialog with a spinning ProgressBar over a dimmed screen.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/** Busy indicator. Configure with the chained setters, then show and dismiss as often as needed. */
public class KProgressHUD {

    public enum Style {
        /**
         * Only this style exists here, whereas the real enum also has determinate pie, annular and
         * bar styles.
         */
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;

    private KProgressHUD(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xb0000000);
        box.setCornerRadius(10 * density);
        spinner.setBackground(box);
        int pad = (int) (20 * density);
        spinner.setPadding(pad, pad, pad, pad);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(spinner);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the indeterminate spinner exists, so any style shows it. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /** Whether back can close the dialog. */
    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /** Accepted; the platform ProgressBar spins at its own pace. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    /** How dark the screen behind gets, 0 (not at all) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

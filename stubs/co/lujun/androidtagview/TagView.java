// Stand-in for co.lujun.androidtagview.TagView (library AndroidTagView, not served):
// one tag of a TagContainerLayout, a text in a rounded accent outline.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A single tag: one line of accent text inside a rounded accent outline. */
public class TagView extends TextView {

    private static final int ACCENT = 0xffff554d;

    /** Hears taps on the tags of a TagContainerLayout; position is the tag's index. */
    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * This stub never draws a cross, so onTagCrossClick is never called. In AndroidTagView it
         * fires when a tag's optional cross is tapped.
         */
        void onTagCrossClick(int position);
    }

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(GradientDrawable.RECTANGLE);
        outline.setCornerRadius(15 * density);
        outline.setStroke((int) Math.max(1, density), ACCENT);
        outline.setColor(0x00000000);
        setBackground(outline);
        setTextColor(ACCENT);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setSingleLine(true);
        setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
    }
}

// Stand-in for com.github.lzyzsd.circleprogress.DonutProgress (library CircleProgress, not served):
// a grey ring with an accent arc for the progress and a text in the middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring showing progress out of 100, drawn clockwise from the top, with a centred text. */
public class DonutProgress extends View {

    private static final int ACCENT = 0xffff554d;
    private static final int RING = 0xffdddddd;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String text;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styling is fixed and attrs is ignored, whereas the real view reads its colours, widths
        // and texts from its donut_ attributes.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(RING);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(ACCENT);
        textPaint.setColor(ACCENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        float stroke = diameter / 10;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float radius = (diameter - stroke) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(oval, ringPaint);
        // The maximum is fixed at 100, whereas the real view has a settable max. Out-of-range
        // values are clamped only when drawing, so getProgress still returns them as set.
        int shown = Math.max(0, Math.min(100, progress));
        canvas.drawArc(oval, -90, 360f * shown / 100, false, arcPaint);
        if (text != null) {
            textPaint.setTextSize(diameter / 4);
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }
}

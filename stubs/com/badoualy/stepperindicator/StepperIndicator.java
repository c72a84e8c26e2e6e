// Stand-in for com.badoualy.stepperindicator.StepperIndicator (library StepperIndicator, not served):
// four step circles joined by a line, filled up to the current step.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the four steps of a flow left to right. Steps up to and including the current one (and the
 * line leading to them) are accent coloured, the rest grey.
 */
public class StepperIndicator extends View {

    /**
     * The count is fixed at four here, whereas the real StepperIndicator takes its step count from
     * the stpi_stepCount attribute or setStepCount.
     */
    private static final int STEP_COUNT = 4;
    private static final int ACCENT = 0xffff554d;
    private static final int GREY = 0xffcccccc;

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepperIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colours are fixed and attrs is ignored, whereas the real view reads its colours and
        // sizes from its stpi_ attributes.
        donePaint.setColor(ACCENT);
        todoPaint.setColor(GREY);
    }

    /** Selects a step, 0 to 3; values outside are clamped. */
    public void setCurrentStep(int currentStep) {
        this.currentStep = Math.max(0, Math.min(STEP_COUNT - 1, currentStep));
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(height / 2, width / (STEP_COUNT * 2)) * 0.6f;
        if (radius <= 0) {
            return;
        }
        float cy = getPaddingTop() + height / 2;
        float first = left + radius;
        float gap = (width - 2 * radius) / (STEP_COUNT - 1);
        float line = radius / 3;
        float current = first + currentStep * gap;
        canvas.drawRect(current, cy - line / 2, first + (STEP_COUNT - 1) * gap, cy + line / 2, todoPaint);
        canvas.drawRect(first, cy - line / 2, current, cy + line / 2, donePaint);
        for (int i = 0; i < STEP_COUNT; i++) {
            canvas.drawCircle(first + i * gap, cy, radius, i <= currentStep ? donePaint : todoPaint);
        }
    }
}

package widget;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * The day number of a calendar cell; its text shrinks to fit the cell.
 */
public class DayNumberView extends AppCompatTextView {

    public DayNumberView(Context context) {
        super(context);
        // One line, so auto-sizing shrinks the text instead of wrapping it.
        setMaxLines(1);
    }

    /** Sizes the text to the cell, at most maxSize sp. */
    public void setAutoSizingFor(int maxSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, maxSize);
        // Range is 6 sp to maxSize in 1 sp steps. maxSize must be above 6, or the configuration is
        // rejected.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 6, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}

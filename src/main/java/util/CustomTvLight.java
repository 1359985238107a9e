/*
 * A text view that changes its font family to light sans-serif after construction. Each of the
 * three constructors calls init once the parent has set up the view.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the light weight of the system sans-serif font.
 */
public class CustomTvLight extends AppCompatTextView {

    public CustomTvLight(Context context) {
        super(context);
        init();
    }

    public CustomTvLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTvLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Typeface current = getTypeface();
        // init runs after the parent constructor has applied XML attributes, so a bold or italic
        // textStyle is kept while only the family changes; a null typeface is treated as NORMAL.
        setTypeface(Typeface.create("sans-serif-light", current != null ? current.getStyle() : Typeface.NORMAL));
    }
}

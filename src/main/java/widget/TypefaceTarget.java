package widget;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The text view a loaded typeface is meant for.
 */
public final class TypefaceTarget {
    public final TextView view;

    public TypefaceTarget(TextView view) {
        this.view = view;
    }

    public void setTypeface(Typeface typeface) {
        view.setTypeface(typeface);
    }
}

// Stand-in for the AndroidTagView library (co.lujun.androidtagview), written for this app:
// one tag of a TagContainerLayout, its text in a rounded, bordered box.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text size, padding, corner radius and white fill are fixed here; the library takes them from the
 * container's settings.
 */
public class TagView extends TextView {

    TagView(Context context, String text, int textColor, int borderColor) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(textColor);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding((int) (10 * dp), (int) (4 * dp), (int) (10 * dp), (int) (4 * dp));
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setStroke(Math.max(1, (int) dp), borderColor);
        box.setCornerRadius(14 * dp);
        setBackground(box);
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);
    }
}

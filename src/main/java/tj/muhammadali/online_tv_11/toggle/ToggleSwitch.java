/*
 * Lays its children out in a row and keeps at most one of them checked, tracked by index in
 * checkedPosition, where -1 means none. Each child becomes clickable as it is added; a click on an
 * unchecked child restyles every child through setCheckedTogglePosition and then reports the new
 * index to the listener, while a click on the checked child does nothing. showState rebuilds a
 * child's background from the color resolved once in the constructor, so checked and unchecked
 * children differ only in fill, text color and selected state.
 */
package tj.muhammadali.online_tv_11.toggle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal row of positions, one per child view (as declared in the layout), of which at
 * most one is checked. The checked child is selected and drawn filled with the theme's
 * colorPrimary; the others are drawn as outlines.
 */
public class ToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        /**
         * Only ever called with isChecked true, from a click on a different child; changes made
         * through setCheckedTogglePosition are not reported.
         */
        void onToggleSwitchChanged(int position, boolean isChecked);
    }

    private static final int CORNER_DP = 4;
    private static final int STROKE_DP = 1;

    private final int checkedColor;
    /**
     * -1 leaves every child unchecked, and so does any index outside the children, since no child
     * index matches it.
     */
    private int checkedPosition = -1;
    private OnToggleSwitchChangeListener listener;

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedValue value = new TypedValue();
        // The attribute only counts if it resolves, following references, to a color integer; a
        // theme whose colorPrimary is missing or of another type falls back to dark gray.
        boolean hasPrimary = context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        checkedColor = hasPrimary ? value.data : Color.DKGRAY;
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the position without calling the listener.
     */
    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        // Every child is restyled, so the previously checked one goes back to an outline.
        for (int i = 0; i < getChildCount(); i++) {
            showState(getChildAt(i), i == position);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The position is looked up on click, so it stays right whatever is added later.
        child.setOnClickListener(v -> {
            int position = indexOfChild(v);
            if (position != checkedPosition) {
                setCheckedTogglePosition(position);
                if (listener != null) {
                    listener.onToggleSwitchChanged(position, true);
                }
            }
        });
        // A child added while its index already equals checkedPosition, for example a third child
        // inflated after position 2 was set, is drawn checked at once.
        showState(child, indexOfChild(child) == checkedPosition);
    }

    private void showState(View child, boolean checked) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(CORNER_DP * density);
        // The stroke is at least one pixel: at density 0.75, 1 dp truncates to 0 and is raised to
        // 1.
        background.setStroke(Math.max(1, (int) (STROKE_DP * density)), checkedColor);
        background.setColor(checked ? checkedColor : Color.TRANSPARENT);
        child.setBackground(background);
        child.setSelected(checked);
        if (child instanceof TextView) {
            ((TextView) child).setTextColor(checked ? Color.WHITE : checkedColor);
        }
    }
}

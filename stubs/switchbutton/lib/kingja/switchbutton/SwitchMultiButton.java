package lib.kingja.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the segmented switch view of the same name, which no package registry here serves.
 * A row of tabs whose texts the layout gives (android:entries); a tap or setSelectedTab selects
 * one tab and reports its position and text to the listener.
 */
public class SwitchMultiButton extends LinearLayout {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private OnSwitchListener listener;
    private int selectedTab = -1;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] tabs = array.getTextArray(0);
        array.recycle();
        for (int i = 0; tabs != null && i < tabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int position = i;
            tab.setOnClickListener(v -> setSelectedTab(position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        paintTabs();
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public void setSelectedTab(int position) {
        selectedTab = position;
        paintTabs();
        if (listener != null) {
            listener.onSwitch(position, ((TextView) getChildAt(position)).getText().toString());
        }
    }

    // The selected tab is blue with white text, the others grey with black text.
    private void paintTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == selectedTab ? Color.rgb(0x15, 0x65, 0xC0) : Color.rgb(0xE0, 0xE0, 0xE0));
            tab.setTextColor(i == selectedTab ? Color.WHITE : Color.BLACK);
        }
    }
}

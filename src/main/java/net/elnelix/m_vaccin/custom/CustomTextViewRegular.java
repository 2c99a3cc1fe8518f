/*
 * Text view that loads the regular Ubuntu face from assets/fonts/ubuntu/ubuntu_r.ttf and applies
 * it each time the view is inflated.
 */
package net.elnelix.m_vaccin.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextViewRegular extends AppCompatTextView {
    public CustomTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                String.format("fonts/%s/ubuntu_%s.ttf", "ubuntu", "r"));
        setTypeface(tf);
    }
}

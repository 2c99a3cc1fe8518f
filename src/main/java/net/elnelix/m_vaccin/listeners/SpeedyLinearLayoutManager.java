/*
 * LinearLayoutManager subclass that only provides the four-argument constructor used when a layout
 * manager is named in XML, with no behavior changed.
 */
package net.elnelix.m_vaccin.listeners;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

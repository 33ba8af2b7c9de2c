package com.dortafen.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the mall pages. No caller adds a header to it, so it is a plain GridView and item
 * click positions index the adapter directly.
 */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

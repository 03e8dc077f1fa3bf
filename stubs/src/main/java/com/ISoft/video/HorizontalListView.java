/*
 * Stand-in for HorizontalListView of the com.ISoft.video library, which no registry serves: the
 * platform Gallery already lays the adapter's items in one scrollable row and reports item clicks.
 */
package com.ISoft.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

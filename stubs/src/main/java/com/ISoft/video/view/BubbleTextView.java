/*
 * Stand-in for BubbleTextView of the com.ISoft.video library, which no registry serves. The editor
 * only calls setInEdit on it, so it is a plain view that keeps its edit flag.
 */
package com.ISoft.video.view;

import android.content.Context;
import android.view.View;

public class BubbleTextView extends View {
    private boolean isInEdit;

    public BubbleTextView(Context context) {
        super(context);
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }
}

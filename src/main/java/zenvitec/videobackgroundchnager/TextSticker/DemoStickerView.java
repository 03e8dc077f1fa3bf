/*
 * Builds a sticker's frame in code. The subclass's content goes into a bordered inner frame, and a
 * square delete label lies over that frame's top-left corner. Child 0 is always the border and
 * child 1 the delete label, because hiding the controls swaps the drawable and the visibility and
 * removes no view. Dragging moves the whole sticker by the finger's raw screen movement, so the
 * last raw position is kept from one event to the next.
 */
package zenvitec.videobackgroundchnager.TextSticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A sticker that can be dragged: its content view (given by the subclass) stands inside a border,
 * with a delete control at the top left. A press reports onTouchedSticker, a drag moves the
 * sticker, and a tap that did not move performs a click.
 */
public abstract class DemoStickerView extends FrameLayout {

    public interface OnTouchSticker {
        void onTouchedSticker();
    }

    private final OnTouchSticker onTouchSticker;
    /**
     * This is 12 dp in pixels, and the stroke, padding and delete size all derive from it: at
     * density 2 it is 24, giving a stroke of 4, padding of 8 and a 48 px delete square.
     */
    private final int margin = (int) (12 * getResources().getDisplayMetrics().density);
    /**
     * Kept as a field so that setControlItemsHidden can put the same drawable back after hiding
     * it.
     */
    private final GradientDrawable stroke = new GradientDrawable();
    private final FrameLayout border;
    private final TextView delete;
    /**
     * These are raw screen coordinates, because view-local ones would shift as the view moves
     * under the finger.
     */
    private float lastX, lastY;
    private boolean moved;

    public DemoStickerView(Context context, OnTouchSticker onTouchSticker) {
        super(context);
        this.onTouchSticker = onTouchSticker;
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        border = new FrameLayout(context);
        stroke.setStroke(margin / 6, Color.WHITE);
        border.setBackground(stroke);
        border.setPadding(margin / 3, margin / 3, margin / 3, margin / 3);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        addView(border, params);

        delete = new TextView(context);
        delete.setText("×");
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundColor(Color.BLACK);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(DemoStickerView.this);
            }
        });
        // It is added after the border, so it is drawn on top of the border and gets touches first
        // in its corner.
        addView(delete, new LayoutParams(2 * margin, 2 * margin));
    }

    protected void setMainView(View mainView) {
        border.addView(mainView);
    }

    public void setControlItemsHidden(boolean hidden) {
        // With null the stroke disappears but the padding stays, so the content does not shift.
        border.setBackground(hidden ? null : stroke);
        delete.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchSticker.onTouchedSticker();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first MOVE measures from the DOWN position, because lastX and lastY are
                // stored after every event.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                // Any change at all, even one pixel, marks the gesture as a drag, and the click on
                // UP is then skipped.
                moved |= event.getRawX() != lastX || event.getRawY() != lastY;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true claims the gesture, so the MOVE and UP events keep coming to this view.
        return true;
    }
}

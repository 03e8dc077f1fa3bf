/*
 * Stand-in for CutView of the com.ISoft.video library, which no registry serves. It draws its
 * picture where it stands (centred at first, scaled down to fit the view) and lets a touch that
 * misses the picture pass to the views below. In edit mode it draws a frame and two controls:
 * delete (X, black) at the top left and top (T, white) at the top right. A press on the picture
 * reports an edit and a drag from there moves the picture.
 */
package com.ISoft.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CutView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(CutView stickerView);

        void onTop(CutView stickerView);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density = getResources().getDisplayMetrics().density;
    private Bitmap bitmap;
    private OperationListener operationListener;
    private boolean isInEdit, dragging;
    private float lastX, lastY;

    public CutView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
        float halfWidth = bitmap.getWidth() * scale / 2, halfHeight = bitmap.getHeight() * scale / 2;
        bounds.set(w / 2f - halfWidth, h / 2f - halfHeight, w / 2f + halfWidth, h / 2f + halfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, bounds, null);
        if (isInEdit) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(bounds, paint);
            drawControl(canvas, bounds.left, bounds.top, Color.BLACK, Color.WHITE, "X");
            drawControl(canvas, bounds.right, bounds.top, Color.WHITE, Color.BLACK, "T");
        }
    }

    private RectF control(float x, float y) {
        float half = 12 * density;
        return new RectF(x - half, y - half, x + half, y + half);
    }

    private void drawControl(Canvas canvas, float x, float y, int color, int letterColor, String letter) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(control(x, y), paint);
        paint.setColor(letterColor);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(letter, x, y + 6 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            if (isInEdit && control(bounds.left, bounds.top).contains(x, y)) {
                operationListener.onDeleteClick();
            } else if (isInEdit && control(bounds.right, bounds.top).contains(x, y)) {
                operationListener.onTop(this);
            } else if (bounds.contains(x, y)) {
                operationListener.onEdit(this);
                dragging = true;
            } else {
                return false;
            }
        } else if (dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            bounds.offset(x - lastX, y - lastY);
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}

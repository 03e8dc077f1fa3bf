/*
 * Puts a single ImageView into the sticker frame, so any bitmap, such as the text that
 * TextActivity draws, becomes a movable, deletable sticker.
 */
package zenvitec.videobackgroundchnager.TextSticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class StickerImageView extends DemoStickerView {
    private final ImageView imageView;

    public StickerImageView(Context context, OnTouchSticker onTouchSticker) {
        super(context, onTouchSticker);
        imageView = new ImageView(context);
        setMainView(imageView);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}

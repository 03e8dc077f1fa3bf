/*
 * Tests the text route from the editor. buttonUndo starts TextActivity with request code 101, the
 * typed text comes back as a StickerImageView at the end of the sticker layer, and a tap decides
 * which sticker shows its controls. The text screen is built from the recorded intent and its
 * result is handed back by hand, because Robolectric does not run one activity from another.
 */
package zenvitec.videobackgroundchnager.Activitiess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.idle;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.launch;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.tap;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import zenvitec.videobackgroundchnager.R;
import zenvitec.videobackgroundchnager.TextSticker.StickerImageView;
import zenvitec.videobackgroundchnager.TextSticker.TextActivity;

@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {

    /** Presses Text, types text on the text screen, presses Done and hands its result back. */
    private static StickerImageView addText(InsertBackgroundActivity editor, String text) {
        editor.buttonUndo.performClick();
        // Pressing buttonUndo is expected to start TextActivity for a result, as the assertions
        // below check.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        ((EditText) textActivity.findViewById(R.id.editText)).setText(text);
        textActivity.findViewById(R.id.buttonDone).performClick();
        assertTrue(textActivity.isFinishing());
        // No data intent is passed, because the bitmap travels through the static finalBitmapText
        // field.
        shadowOf(editor).receiveResult(started.intent, shadowOf(textActivity).getResultCode(), null);
        idle();
        // The new sticker is expected as the layer's last child.
        return (StickerImageView) editor.frameLayoutSticker.getChildAt(editor.frameLayoutSticker.getChildCount() - 1);
    }

    private static boolean controlsShown(StickerImageView sticker) {
        // Child 1 is the delete label, whose visibility follows setControlItemsHidden.
        return sticker.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typedTextBecomesADeletableSticker() {
        InsertBackgroundActivity editor = launch().get();
        StickerImageView sticker = addText(editor, "Hello");

        // Child 0 is the border frame, and its first child is the sticker's ImageView.
        ImageView image = (ImageView) ((ViewGroup) sticker.getChildAt(0)).getChildAt(0);
        // The sticker must show the same bitmap object that TextActivity drew.
        assertSame(TextActivity.finalBitmapText, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // Clicking the delete label must take the sticker out of the layer.
        sticker.getChildAt(1).performClick();
        assertEquals(-1, editor.frameLayoutSticker.indexOfChild(sticker));
    }

    @Test
    public void emptyTextIsRefused() {
        // The screen is built with no intent, because refusing empty text needs nothing from the
        // editor.
        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class).setup().get();
        textActivity.findViewById(R.id.buttonDone).performClick();

        // An empty field leaves the screen open with its result unset, which is RESULT_CANCELED.
        assertFalse(textActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(textActivity).getResultCode());
        assertEquals("Please type some text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapShowsTheTappedStickersControlsOnly() {
        InsertBackgroundActivity editor = launch().get();
        StickerImageView first = addText(editor, "One");
        StickerImageView second = addText(editor, "Two");

        // A tap at the centre with no movement counts as a click, not a drag.
        tap(first, first.getWidth() / 2f, first.getHeight() / 2f);

        assertTrue(controlsShown(first));
        // Tapping one sticker must leave the other sticker's controls hidden.
        assertFalse(controlsShown(second));
    }
}

/*
 * Tests the editor screen's start-up, background choice and sticker layer under Robolectric,
 * driving it through its public fields and simulated touches. On a first start the screen must
 * wait for storage access, then copy the eleven raw clips v0 to v10 into VideoIsoft and show the
 * cut-out picture as a CutView. When a clip is already there, it copies nothing. Stickers from the
 * list can be moved, copied through one corner and deleted through another. The cut-out refuses
 * deletion with a toast.
 */
package zenvitec.videobackgroundchnager.Activitiess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.external;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.idle;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.launch;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.near;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.tap;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.touch;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.waitFor;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.writePng;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ISoft.video.view.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;

import zenvitec.videobackgroundchnager.R;

@RunWith(RobolectricTestRunner.class)
public class InsertBackgroundActivityTest {

    @Test
    public void firstStartCopiesTheClipsOnceStorageIsAllowedAndShowsTheCutOut() throws Exception {
        writePng("temporary_new_cut_out_tai.png", 40, Color.RED);
        // The activity is built without launch, so storage access is not yet granted and the
        // permission request stays unanswered.
        InsertBackgroundActivity activity = Robolectric.buildActivity(InsertBackgroundActivity.class).setup().get();
        // No dialog may appear before the user has answered the permission request.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The two zeros are PERMISSION_GRANTED, one for each requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(external("VideoBackgroundChanger").isDirectory());
        int[] raw = {R.raw.v0, R.raw.v1, R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6, R.raw.v7, R.raw.v8, R.raw.v9, R.raw.v10};
        for (int i = 0; i < raw.length; i++) {
            try (InputStream in = activity.getResources().openRawResource(raw[i])) {
                // Each vN.mp4 must be a byte-for-byte copy of raw resource vN.
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(external("VideoIsoft/v" + i + ".mp4").toPath()));
            }
        }
        // The cut-out PNG written above becomes child 0, below any sticker added later.
        assertTrue(activity.frameLayoutSticker.getChildAt(0) instanceof CutView);
    }

    @Test
    public void startWithClipsInPlaceCopiesNothing() throws Exception {
        external("VideoIsoft").mkdirs();
        // With v0.mp4 present, start-up shows no dialog and the folder keeps its single entry.
        Files.write(external("VideoIsoft/v0.mp4").toPath(), new byte[]{1});
        launch();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, external("VideoIsoft").list().length);
    }

    @Test
    public void pickingABackgroundShowsItsPictureAndClip() throws Exception {
        InsertBackgroundActivity activity = launch().get();
        activity.buttonBackground.performClick();
        assertEquals(View.VISIBLE, activity.listview.getVisibility());

        activity.listview.performItemClick(null, 3, 0);

        // Pixel (0, 0) of the chosen picture must be close to green 0x43A047, and near allows for
        // rounding from lossy encoding.
        int pixel = ((BitmapDrawable) activity.imageViewBackground.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue(near(pixel, 0x43A047));
        // The preview clip plays straight from the raw resource, not from the copy on external
        // storage.
        assertEquals("android.resource://zenvitec.videobackgroundchnager/" + R.raw.v3,
                shadowOf(activity.viewV).getVideoURIString());
    }

    @Test
    public void stickersAreAddedMovedCopiedAndDeletedButNotTheCutOut() throws Exception {
        writePng("temporary_new_cut_out_tai.png", 40, Color.RED);
        InsertBackgroundActivity activity = launch().get();
        FrameLayout layout = activity.frameLayoutSticker;
        activity.buttonSticker.performClick();
        // Picking item 2 hides the list and adds a sticker after the cut-out, which gives two
        // children.
        activity.listSticker.performItemClick(null, 2, 0);
        idle();
        assertEquals(View.GONE, activity.listSticker.getVisibility());
        assertEquals(2, layout.getChildCount());
        CutView sticker = (CutView) layout.getChildAt(1);

        // The 96 px sticker stands centred; a drag moves it 40 px right and 30 px down.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        // Touches go to the layer rather than to the sticker, so the test relies on the layer
        // routing each touch to whatever stands under that point.
        touch(layout, MotionEvent.ACTION_DOWN, x, y);
        touch(layout, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        touch(layout, MotionEvent.ACTION_UP, x + 40, y + 30);
        // This is the moved sticker's top-right corner, 48 px (half of 96) from its centre on each
        // axis, and a tap there adds a copy, making three children.
        tap(layout, x + 40 + 48, y + 30 - 48);
        assertEquals(3, layout.getChildCount());

        // The copy stands centred and in edit mode: delete it, then select the moved sticker and
        // delete that, then select the 40 px cut-out and try to delete it.
        tap(layout, x - 48, y - 48);
        // The tap at the copy's top-left corner deleted it.
        assertEquals(2, layout.getChildCount());
        // x + 60 lies inside the moved sticker, which spans x - 8 to x + 88, and outside the
        // cut-out, which spans x - 20 to x + 20, so only the moved sticker is selected.
        tap(layout, x + 60, y + 30);
        // The moved sticker's top-left corner deletes it.
        tap(layout, x + 40 - 48, y + 30 - 48);
        assertEquals(-1, layout.indexOfChild(sticker));
        // The centre selects the cut-out, whose top-left corner is 20 px away, half of its 40 px.
        tap(layout, x, y);
        tap(layout, x - 20, y - 20);
        // The delete attempt on the cut-out gives this toast, and the cut-out stays as the only
        // child.
        assertEquals("Not me >.<", ShadowToast.getTextOfLatestToast());
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void aTextImageSetOnResumeIsAddedOnce() throws Exception {
        // launch has already run one resume while isTextOK was still false, and the PNG and the
        // flag are set after it.
        ActivityController<InsertBackgroundActivity> controller = launch();
        writePng("temporary_new_cut_out_text_tai.png", 30, Color.BLUE);
        // isTextOK is static, so it is set on the class and not on this activity.
        InsertBackgroundActivity.isTextOK = true;
        controller.pause().resume();
        controller.pause().resume();
        // The count after two pause and resume rounds shows that only one of those resumes added
        // the text image.
        assertEquals(2, controller.get().frameLayoutSticker.getChildCount());
    }
}

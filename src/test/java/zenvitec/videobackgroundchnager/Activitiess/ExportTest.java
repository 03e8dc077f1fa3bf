/*
 * Checks the export end to end under Robolectric. A successful save writes Video_<digits>.mp4 into
 * VideoBackgroundChanger, shows a toast and starts the done screen. A failed run only closes the
 * progress dialog. The done screen plays exactly the path it is given. The first test calls the
 * ffmpeg program on PATH itself, to decode the exported file's first frame and check its pixels.
 */
package zenvitec.videobackgroundchnager.Activitiess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.external;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.idle;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.launch;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.near;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.waitFor;
import static zenvitec.videobackgroundchnager.Activitiess.Editor.writePng;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import zenvitec.videobackgroundchnager.R;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void saveExportsTheVideoAndOpensTheDoneScreen() throws Exception {
        // A 40 px red square is the cut-out picture that the editor loads at start.
        writePng("temporary_new_cut_out_tai.png", 40, Color.RED);
        InsertBackgroundActivity activity = launch().get();
        // The Done toast marks the end of the editor's start-up work, and nothing is pressed
        // before it.
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        activity.buttonBackground.performClick();
        // Item 3 picks background clip v3, whose picture is green.
        activity.listview.performItemClick(null, 3, 0);
        activity.buttonSticker.performClick();
        // Sticker item 0 is placed in the middle of the layer, and its colour is checked at the
        // frame's centre below.
        activity.listSticker.performItemClick(null, 0, 0);
        idle();

        activity.buttonSave.performClick();
        // The export finishes on another thread, so the main looper is run until the done screen
        // has been requested.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent done = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InsertBackgroundDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("Export Video Successful", ShadowToast.getTextOfLatestToast());
        File video = new File(done.getStringExtra("link_photo_es"));
        // The video is expected in the VideoBackgroundChanger folder of external storage.
        assertEquals(external("VideoBackgroundChanger"), video.getParentFile());
        assertTrue(video.getName().matches("Video_\\d+\\.mp4"));

        File frame = new File(video.getParent(), "frame.png");
        // Extracts the first frame as a PNG. -v error limits ffmpeg's log to errors, and inheritIO
        // sends them to the test output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", frame.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        Bitmap picture = BitmapFactory.decodeFile(frame.getPath());
        assertEquals(640, picture.getWidth());
        assertEquals(480, picture.getHeight());
        // Clip 3 shows where the snapshot is transparent; the sticker stands in the middle.
        assertTrue(near(picture.getPixel(4, 4), 0x43A047));
        assertTrue(near(picture.getPixel(320, 240), 0xFF1744));
    }

    @Test
    public void aFailedExportClosesTheDialogOnly() throws Exception {
        // Clip v1 alone is in place, so nothing is copied and v0 is missing.
        external("VideoIsoft").mkdirs();
        // The content is one byte rather than a playable video, because only the file's presence
        // matters here.
        Files.write(external("VideoIsoft/v1.mp4").toPath(), new byte[]{1});
        InsertBackgroundActivity activity = launch().get();

        activity.buttonSave.performClick();
        // The progress dialog is recognised by its txt_dia view, and this wait ends once that
        // dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_dia) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog object is then watched until the failed run dismisses it.
        waitFor(() -> !dialog.isShowing());

        // After the failure, no done screen may have been started.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void doneScreenPlaysTheVideoItIsGiven() {
        // The path does not need to exist, because only what the VideoView receives is checked.
        Intent intent = new Intent().putExtra("link_photo_es", "/sdcard/VideoBackgroundChanger/Video_1.mp4");
        InsertBackgroundDoneActivity done = Robolectric.buildActivity(InsertBackgroundDoneActivity.class, intent).setup().get();

        ShadowVideoView video = shadowOf((VideoView) done.findViewById(R.id.videoView));
        assertEquals("/sdcard/VideoBackgroundChanger/Video_1.mp4", video.getVideoPath());
        // START records that start was called, since Robolectric's VideoView does not decode the
        // file.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}

package zenvitec.videobackgroundchnager.Activitiess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: start the editor as the app does, wait on its background work, touch its views. */
final class Editor {

    /** Starts the editor with storage access granted, as a user who allowed it. */
    static ActivityController<InsertBackgroundActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(InsertBackgroundActivity.class).setup();
    }

    /** Runs the main looper until condition holds, for at most a minute. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static File external(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    static void writePng(String name, int size, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(external(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Whether a colour is within a few steps of another in each channel, as lossy codecs leave it. */
    static boolean near(int color, int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((color >> shift & 0xff) - (expected >> shift & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }
}

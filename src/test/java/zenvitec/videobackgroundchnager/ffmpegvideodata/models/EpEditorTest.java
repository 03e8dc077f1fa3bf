/*
 * Runs real commands through EpEditor, waits up to a minute for each outcome and keeps the largest
 * progress fraction reported. The test needs ffmpeg on PATH and the v3 clip in the source tree.
 */
package zenvitec.videobackgroundchnager.ffmpegvideodata.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import zenvitec.videobackgroundchnager.ffmpegvideodata.OnEditorListener;

public class EpEditorTest {
    /**
     * The value only ever rises, so the failing runs later in the test cannot lower it.
     */
    private float progress;

    private String run(String... words) throws Exception {
        CmdList cmd = new CmdList();
        for (String word : words) {
            cmd.add(word);
        }
        CompletableFuture<String> result = new CompletableFuture<>();
        EpEditor.execCmdNew(cmd, new OnEditorListener() {
            @Override
            public void onSuccess() {
                result.complete("success");
            }

            @Override
            public void onFailure() {
                result.complete("failure");
            }

            @Override
            public void onProgress(float fraction) {
                progress = Math.max(progress, fraction);
            }
        });
        // get blocks until the worker thread reports an outcome. If no callback comes, get times
        // out after one minute and the test fails.
        return result.get(1, TimeUnit.MINUTES);
    }

    @Test
    public void reportsProgressFromFfmpegsOutputThenItsExit() throws Exception {
        // -f null - decodes the whole clip and discards the result, so the time lines run up to
        // the clip's end.
        assertEquals("success", run("ffmpeg", "-i", "src/main/res/raw/v3.mp4", "-f", "null", "-"));
        assertTrue(progress > 0.9f && progress <= 1f);
        assertEquals("failure", run("ffmpeg", "-i", "src/main/res/raw/missing.mp4", "-f", "null", "-"));
        // A program that does not exist fails to start, and EpEditor reports that as a failure
        // rather than throwing.
        assertEquals("failure", run("no-such-program"));
    }
}

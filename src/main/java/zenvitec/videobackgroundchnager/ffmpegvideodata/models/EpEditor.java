/*
 * Runs an external command on a worker thread. It reads ffmpeg's merged output for the input
 * length and the current position and turns them into a progress fraction. All listener calls come
 * from that worker thread, so a listener that touches views must post to the main thread itself.
 */
package zenvitec.videobackgroundchnager.ffmpegvideodata.models;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenvitec.videobackgroundchnager.ffmpegvideodata.OnEditorListener;

/**
 * Runs an ffmpeg command with the ffmpeg program found on PATH.
 */
public class EpEditor {
    /**
     * Matches a line such as Duration: 00:01:05.50 and captures hours, minutes, and seconds with
     * their fraction.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    /**
     * Runs cmd on a thread of its own and reports to listener from that thread: the fraction done
     * from ffmpeg's Duration and time lines, then success on exit code 0 and failure otherwise.
     */
    public static void execCmdNew(final CmdList cmd, final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stderr is merged into stdout because ffmpeg writes its Duration and time=
                    // lines to stderr. One reader then drains all the output, and the process
                    // cannot stall on a full pipe that nobody reads.
                    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                    // Closing stdin gives ffmpeg end of input, so it never waits for typed input.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    float duration = 0;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Matcher durationMatcher = DURATION.matcher(line);
                        Matcher timeMatcher = TIME.matcher(line);
                        // Only the first Duration line counts, and time lines before it are
                        // ignored because there is nothing yet to divide by.
                        if (duration == 0 && durationMatcher.find()) {
                            duration = seconds(durationMatcher);
                        } else if (duration > 0 && timeMatcher.find()) {
                            // The fraction is capped at 1 because the last time value can pass the
                            // stated duration. For example, time=00:00:30.00 against a duration of
                            // 60 s reports 0.5.
                            listener.onProgress(Math.min(1f, seconds(timeMatcher) / duration));
                        }
                    }
                    if (process.waitFor() == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                } catch (IOException | InterruptedException e) {
                    // A program that cannot start, such as an unknown name, also ends here as a
                    // failure, and no progress is reported.
                    listener.onFailure();
                }
            }
        }).start();
    }

    /**
     * For example, 01:02:03.5 gives 3600 + 120 + 3.5 = 3723.5 seconds.
     */
    private static float seconds(Matcher matcher) {
        return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Float.parseFloat(matcher.group(3));
    }
}

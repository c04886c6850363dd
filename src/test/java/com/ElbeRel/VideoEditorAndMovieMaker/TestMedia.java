package com.ElbeRel.VideoEditorAndMovieMaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Real photos, videos and songs for the tests, and the media facts Robolectric cannot read itself. */
final class TestMedia {
    private TestMedia() {
    }

    /** Writes a JPEG of one colour. */
    static File photo(File file, int width, int height, int color) throws IOException {
        // The file must have a parent directory, because getParentFile on a bare name returns
        // null.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File photo(File file) throws IOException {
        return photo(file, 1200, 1600, Color.BLUE);
    }

    /** A test video of the given seconds, with a tone. */
    static File video(File file, int seconds) {
        // Needs ffmpeg on the PATH, and "-y" overwrites. "-shortest" ends the file when the
        // shorter of the two generated streams ends.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=300:duration=" + seconds, "-shortest",
                "-c:v", "mpeg4", "-c:a", "aac", file.getPath());
        return file;
    }

    /** A song of the given seconds. */
    static File song(File file, int seconds) {
        // The output format follows the file's extension.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=500:duration=" + seconds, file.getPath());
        return file;
    }

    /** Duration in milliseconds read by ffprobe, 0 when the file has none. */
    static int durationMs(String path) {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
        // Example: "2.000000" gives 2000. The cast truncates, and empty output or "N/A" gives 0.
        return out.isEmpty() || out.equals("N/A") ? 0 : (int) (Double.parseDouble(out) * 1000);
    }

    /** The names of the streams in a file, e.g. [video, audio]. */
    static List<String> streams(String path) {
        // Example: output "video\naudio" gives [video, audio]. A file with no streams gives [""].
        return Arrays.asList(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path)
                .trim().split("\\s+"));
    }

    /** Lets MediaPlayer know each file's real duration, as read by ffprobe. */
    static void realPlayerDurations() {
        // This applies to every data source the player opens. The second argument sets the
        // preparation delay to 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs(path(ds)), 0));
    }

    /** Lets MediaMetadataRetriever know a file's real duration. */
    static void retrieverDuration(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs(path)));
    }

    private static String path(DataSource ds) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = (String) field.get(ds);
            return source.startsWith("file://") ? source.substring(7) : source;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clears what the support library keeps in statics across tests: the Snackbar shown last, which
     * would hold back the next one, and FileProvider's roots (external storage is new in each test).
     */
    static void freshSupportLibrary() {
        try {
            Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            manager.setAccessible(true);
            // Nulling the static singleton makes the next Snackbar build a new manager.
            manager.set(null, null);
            // Cached roots would still point at the previous test's storage directory.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the activity shows the text, once the main looper has run. */
    static boolean shows(Activity activity, String text) {
        // Pending posts run first, so text set by queued work is found.
        shadowOf(Looper.getMainLooper()).idle();
        return contains(activity.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        // Only a whole-text match counts, and hidden views count too.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (contains(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Runs the main looper, its clock moving on, until the condition holds while background work goes on. */
    static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        // The timeout is wall-clock time because ffmpeg runs in real time on other threads. Each
        // round moves the looper clock 50 ms and sleeps 50 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String run(String... command) {
        try {
            // stderr is kept separate so that stdout holds only the ffprobe value.
            Process p = new ProcessBuilder(new ArrayList<>(Arrays.asList(command))).redirectErrorStream(false).start();
            // Closing stdin gives the tool end of input at once instead of an open pipe.
            p.getOutputStream().close();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // stderr is read and dropped, so its text is never returned.
            p.getErrorStream().readAllBytes();
            // A nonzero exit fails the test and names the whole command.
            if (p.waitFor() != 0)
                throw new AssertionError(String.join(" ", command) + " failed");
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Runs VideoPlayer and the two tool activities on real media that TestMedia creates with ffmpeg,
 * checking results with ffprobe. Each tool test starts Progresswithtools with the command and
 * intent shape that compress() and tools() build. It then polls with idleUntil while the ffmpeg
 * work runs off the main thread. settle() lets the worker's final main-looper messages arrive
 * before assertions. OrientationProgress, the music step, is run either as Progresswithtools
 * starts it or directly through addMusic. Inputs and outputs live in folders under external
 * storage, which is new in each test.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.ElbeRel.VideoEditorAndMovieMaker.Model.OrientationProgress;
import com.ElbeRel.VideoEditorAndMovieMaker.Model.Progresswithtools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** VideoPlayer's playing and sharing, and the tools' ffmpeg runs: compress, mp3, add music, cancel, failure. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /**
     * The authority that share and view uris are expected to carry.
     */
    private static final String AUTHORITY = "com.ElbeRel.VideoEditorAndMovieMaker.myfileprovider";
    private File ext;

    @Before
    public void setUp() {
        // Mode 4 is the compression mode; extractsMp3AndOpensIt switches to 5 for audio
        // extraction.
        MainActivity.check = 4;
        ext = Environment.getExternalStorageDirectory();
        // Without this, FileProvider's cached roots would still point at the previous test's
        // external storage, and an earlier Snackbar could hold back the next one.
        TestMedia.freshSupportLibrary();
    }

    @Test
    public void playerPlaysAndShares() {
        File video = TestMedia.video(new File(outPath("VideoEditorSlide_Show", "v.mp4")), 1);
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
                new Intent().putExtra("filenew", video.getPath())).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(video.getPath(), view.getVideoPath());
        // START means start() was called on the view after the path was set.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        assertTrue(TestMedia.shows(player, "Your video has saved"));

        ShadowActivity shadow = shadowOf(player);
        // With no matching package installed, the button must only show a message and start
        // nothing.
        player.findViewById(R.id.whatsapp).performClick();
        assertTrue(TestMedia.shows(player, "Please Install Application"));
        assertNull(shadow.getNextStartedActivity());

        // Installing a PackageInfo with this package name into the shadow package manager lets the
        // button's install check pass.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(player.getPackageManager()).installPackage(whatsapp);
        player.findViewById(R.id.whatsapp).performClick();
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertSharesVideo(send);

        player.findViewById(R.id.more).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertSharesVideo(inner);
    }

    private static void assertSharesVideo(Intent send) {
        assertEquals("video/*", send.getType());
        // The provider maps external storage to the "external_files" segment, so
        // VideoEditorSlide_Show/v.mp4 appears after it.
        assertEquals(Uri.parse("content://" + AUTHORITY + "/external_files/VideoEditorSlide_Show/v.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void compressesAndPlays() {
        String out = outPath("VideoEditorSlide_Show", "Compress1.mp4");
        // input(2) writes a two-second in2.mp4; the progress dialog is already up once the
        // activity is set up.
        Progresswithtools tools = startTools(compress(input(2), out));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Compressing Video", shadowOf(dialog).getTitle().toString());
        NotificationManager nm = tools.getSystemService(NotificationManager.class);
        // Both the player start and the notification must exist before the assertions run; either
        // alone ends the wait too early.
        TestMedia.idleUntil(() -> shadowOf(tools).peekNextStartedActivity() != null
                && !shadowOf(nm).getAllNotifications().isEmpty(), 30000);

        Intent play = shadowOf(tools).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(out, play.getStringExtra("filenew"));
        // ffprobe confirms the compressed file still has one video and one audio stream, in that
        // order.
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        assertTrue(tools.isFinishing());
        assertFalse(dialog.isShowing());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Photo Video SlideShow", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void extractsMp3AndOpensIt() {
        MainActivity.check = 5;
        String out = outPath("VideoEditorSlide_Show_Music", "Audio1.mp3");
        // "-vn" drops the video stream, so only an audio stream should remain, as checked at the
        // end.
        Progresswithtools tools = startTools(new String[]{"ffmpeg", "-y", "-i", input(2), "-vn",
                "-acodec", "libmp3lame", "-ab", "128k", out});
        assertEquals("Audio Extracting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TestMedia.idleUntil(() -> shadowOf(tools).peekNextStartedActivity() != null, 30000);

        Intent open = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mp3", open.getType());
        assertEquals(AUTHORITY, open.getData().getAuthority());
        // The receiving app reads the mp3 through the provider uri, so the read grant flag must be
        // set.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Arrays.asList("audio"), TestMedia.streams(out));
    }

    /** Compress, then OrientationProgress adds a longer song cut to the video (-shortest); the merge goes back. */
    @Test
    public void addsMusicAfterCompressing() {
        String in = input(2);
        String song = TestMedia.song(new File(ext, "song.mp3"), 4).getPath();
        String out = outPath("VideoEditorSlide_Show", "Compress1.mp4");
        // The music extras make the run two steps: compress, then hand off to OrientationProgress.
        Intent start = tools(compress(in, out)).putExtra("music", true).putExtra("pathmusic", song);
        Progresswithtools tools = Robolectric.buildActivity(Progresswithtools.class, start).setup().get();
        TestMedia.idleUntil(() -> shadowOf(tools).peekNextStartedActivity() != null, 30000);

        ShadowActivity.IntentForResult next = shadowOf(tools).getNextStartedActivityForResult();
        // The music step must be started for a result with request code 100.
        assertEquals(100, next.requestCode);
        Intent add = next.intent;
        assertEquals(OrientationProgress.class.getName(), add.getComponent().getClassName());
        assertEquals(out, add.getStringExtra("file"));
        assertEquals(song, add.getStringExtra("pathmusic"));
        String merged = add.getStringExtra("file1");
        assertTrue(merged.startsWith(ext + "/VideoEditorSlide_Show/Merge"));

        // MediaPlayer now reports real lengths: 4000 ms for the song and about 2000 ms for the
        // video.
        TestMedia.realPlayerDurations();
        OrientationProgress op = addMusic(add);
        assertEquals(Activity.RESULT_OK, shadowOf(op).getResultCode());
        Intent result = shadowOf(op).getResultIntent();
        assertEquals(merged, result.getStringExtra("path"));
        // The compressed intermediate file is deleted once the merge is done.
        assertFalse(new File(out).exists());
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(merged));
        // Worked case: 2 s video, 4 s song, -shortest trims the merge to about 2000 ms, so it
        // matches the video within 300 ms, not the song.
        assertEquals(TestMedia.durationMs(in), TestMedia.durationMs(merged), 300);

        // Feeding OrientationProgress's result back: Progresswithtools must pass the merged path
        // on as its own OK result and finish.
        shadowOf(tools).receiveResult(add, Activity.RESULT_OK, result);
        assertTrue(tools.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tools).getResultCode());
        assertEquals(merged, shadowOf(tools).getResultIntent().getStringExtra("path"));
    }

    /** A song shorter than the video: the whole video is kept. */
    @Test
    public void shortSongKeepsWholeVideo() {
        String in = input(3);
        int length = TestMedia.durationMs(in);
        String merged = outPath("VideoEditorSlide_Show", "Merge1.mp4");
        TestMedia.realPlayerDurations();
        addMusic(new Intent().putExtra("file", in).putExtra("file1", merged)
                .putExtra("pathmusic", TestMedia.song(new File(ext, "song.mp3"), 1).getPath()));
        // Worked case: 3 s video, 1 s song; the merge must still last about 3000 ms, within 300
        // ms.
        assertEquals(length, TestMedia.durationMs(merged), 300);
    }

    /** A song ffmpeg cannot read: OrientationProgress points to the log, keeps the video, returns no merge. */
    @Test
    public void addMusicFailureKeepsVideo() throws IOException {
        String in = input(1);
        File song = new File(ext, "song.mp3");
        // Plain text bytes that ffmpeg cannot decode as audio.
        Files.write(song.toPath(), "not a song".getBytes());
        // Every source reports 1000 ms to MediaPlayer, so the length read succeeds and the failure
        // comes from ffmpeg.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        OrientationProgress op = addMusic(new Intent().putExtra("file", in).putExtra("pathmusic", song.getPath())
                .putExtra("file1", outPath("VideoEditorSlide_Show", "Merge1.mp4")));
        assertTrue(TestMedia.shows(op, "Check: " + op.getFilesDir() + "/vk.log for more information."));
        assertTrue(new File(in).exists());
        // RESULT_CANCELED with no merge path returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(op).getResultCode());
    }

    /** The video's length can't be read, while vk.log still says the compression before went well. */
    @Test
    public void unreadableVideoLengthKeepsVideo() throws IOException {
        String in = input(1);
        // No retrieverDuration call is made for this input, so MediaMetadataRetriever has no
        // length for the video.
        TestMedia.realPlayerDurations();
        Context app = RuntimeEnvironment.getApplication();
        // A log already reading "Finished OK" shows that the unreadable length alone must cancel
        // the merge, whatever the log says.
        Files.write(new File(app.getFilesDir(), "vk.log").toPath(), "Transcoding Status: Finished OK\n".getBytes());
        // Built directly rather than through addMusic, which would register the video's duration
        // and expect the dialog.
        OrientationProgress op = Robolectric.buildActivity(OrientationProgress.class, new Intent(app, OrientationProgress.class)
                .putExtra("file", in).putExtra("file1", outPath("VideoEditorSlide_Show", "Merge1.mp4"))
                .putExtra("pathmusic", TestMedia.song(new File(ext, "song.mp3"), 1).getPath())).setup().get();
        TestMedia.idleUntil(op::isFinishing, 20000);
        settle();
        assertTrue(new File(in).exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(op).getResultCode());
    }

    /** Runs OrientationProgress with the intent until it finishes. */
    private static OrientationProgress addMusic(Intent intent) {
        // Registers the input video's real length with the retriever shadow; without it the length
        // is unreadable, as in unreadableVideoLengthKeepsVideo.
        TestMedia.retrieverDuration(intent.getStringExtra("file"));
        // Copying the intent keeps all its extras and sets the class, so callers can pass a bare
        // bundle of extras or the intent Progresswithtools started.
        Intent start = new Intent(intent).setClass(RuntimeEnvironment.getApplication(), OrientationProgress.class);
        OrientationProgress op = Robolectric.buildActivity(OrientationProgress.class, start).setup().get();
        assertEquals("Adding Music", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The longer 60 s limit covers the merge's ffmpeg run.
        TestMedia.idleUntil(op::isFinishing, 60000);
        settle();
        return op;
    }

    @Test
    public void cancelStopsRunAndDeletesOutput() {
        String out = outPath("VideoEditorSlide_Show", "Compress1.mp4");
        // "-re" reads the 60 s test source at its own speed, so the run lasts about a minute and
        // can be cancelled mid-way.
        Progresswithtools tools = startTools(new String[]{"ffmpeg", "-y", "-re", "-f", "lavfi", "-i",
                "testsrc=duration=60:size=320x240:rate=10", out});
        // The output file appearing shows that ffmpeg has started writing.
        TestMedia.idleUntil(() -> new File(out).exists(), 30000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels the run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waiting for "Failed" in vk.log makes sure the run has stopped before deletion is
        // checked.
        TestMedia.idleUntil(() -> log(tools).contains("Transcoding Status: Failed"), 20000);
        settle();
        assertTrue(tools.isFinishing());
        assertFalse(new File(out).exists());
        assertNull(shadowOf(tools).getNextStartedActivity());
    }

    @Test
    public void rejectedCommandPointsToLog() {
        String out = outPath("VideoEditorSlide_Show", "Compress1.mp4");
        // ffmpeg rejects a missing input file, ending the run with a failure.
        Progresswithtools tools = startTools(compress(ext + "/missing.mp4", out));
        TestMedia.idleUntil(tools::isFinishing, 30000);
        settle();
        assertTrue(TestMedia.shows(tools, "Check: " + tools.getFilesDir() + "/vk.log for more information."));
        assertFalse(new File(out).exists());
        assertNull(shadowOf(tools).getNextStartedActivity());
    }

    /** Runs that end before ffmpeg writes a status (a picked video with no file path; a song the player can't open). */
    @Test
    public void runsEndingWithoutAStatusStopPolling() {
        // A null input, as from a picked video with no file path.
        Progresswithtools tools = startTools(compress(null, outPath("VideoEditorSlide_Show", "Compress1.mp4")));
        TestMedia.idleUntil(tools::isFinishing, 20000);
        // song.mp3 is never created here, so the player cannot open it.
        OrientationProgress op = Robolectric.buildActivity(OrientationProgress.class, new Intent(tools, OrientationProgress.class)
                .putExtra("file", input(1)).putExtra("file1", outPath("VideoEditorSlide_Show", "Merge1.mp4"))
                .putExtra("pathmusic", ext + "/song.mp3")).setup().get();
        TestMedia.idleUntil(op::isFinishing, 20000);
        // Passes only once no thread whose class is nested in either activity is alive; threads
        // still polling after finish would run out the 3 s limit.
        TestMedia.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName()
                .matches(".*\\.(Progresswithtools|OrientationProgress)\\$.*")), 3000);
    }

    private String input(int seconds) {
        // Called for each use, so the file in<seconds>.mp4 is rewritten ("-y") with that length.
        return TestMedia.video(new File(ext, "in" + seconds + ".mp4"), seconds).getPath();
    }

    /**
     * Creates the folder under external storage but not the file itself.
     */
    private String outPath(String folder, String name) {
        File dir = new File(ext, folder);
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /** MainActivity's compression command. */
    private static String[] compress(String input, String output) {
        return new String[]{"ffmpeg", "-y", "-i", input, "-strict", "experimental", "-ab", "48000",
                "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", output};
    }

    /** MainActivity's intent for the tools. */
    private static Intent tools(String[] command) {
        return new Intent(RuntimeEnvironment.getApplication(), Progresswithtools.class)
                .putExtra("str", command).putExtra("file", command[command.length - 1]);
    }

    private static Progresswithtools startTools(String[] command) {
        return Robolectric.buildActivity(Progresswithtools.class, tools(command)).setup().get();
    }

    /** Lets the worker's last messages arrive. */
    private static void settle() {
        try {
            // 300 ms of real time lets the background worker post its last messages; the idle
            // below then runs them.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String log(Activity a) {
        try {
            return new String(Files.readAllBytes(new File(a.getFilesDir(), "vk.log").toPath()));
        } catch (IOException e) {
            // A missing log reads as empty, so polling for a status just continues until its
            // timeout.
            return "";
        }
    }
}

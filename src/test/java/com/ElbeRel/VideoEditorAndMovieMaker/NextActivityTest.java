/*
 * Robolectric tests of the slideshow editor, built the way AllFolder's Next builds it: an intent
 * with the PhotoVideoTest folder and a File[] of photos, plus one AllFolder.photoicon per photo.
 * Photo i is 500 + 10 i px tall, so photoOf reads which photo any shown bitmap is. A local Media
 * provider answers song queries and records saved videos. The tests cover thumbnails, pages per
 * theme, the slide time seek bar, play and stop with music, backgrounds, filters, song choice, the
 * full Save with ffmpeg, and the Back snackbar.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netcompss.ffmpeg4android.ProgressCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The slideshow editor, opened as AllFolder's Next opens it, in photo (check 2) and theme (check 1) mode. */
@RunWith(RobolectricTestRunner.class)
public class NextActivityTest {
    /**
     * The external storage root; the photos, frames and saved videos all go under it.
     */
    File sd;

    /** The media store: lists the songs, takes the saved videos. */
    public static class Media extends ContentProvider {
        static MatrixCursor songs;
        static List<ContentValues> added = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return songs; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { added.add(v); return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Column names "title", "_data" and "duration" match the MediaStore names MusicDisplay
        // reads.
        Media.songs = new MatrixCursor(new String[]{"title", "_data", "duration"});
        Media.added.clear();
        TestMedia.freshSupportLibrary();
        // Registered after the fresh cursor is made, so each test starts with no songs and no
        // saved videos.
        ShadowContentResolver.registerProviderInternal("media", new Media());
        TestMedia.realPlayerDurations();
        // The values a 1080x1920 phone with a 150 px banner leaves in MainActivity's statics, set
        // here because MainActivity is never created in these tests.
        MainActivity.width = 1080;
        MainActivity.height = 1920;
        MainActivity.adViewHeight = 150;
        // Cleared so the Back test can see the editor set it to 1.
        MainActivity.editorClosed = 0;
        sd = Environment.getExternalStorageDirectory();
    }

    /** Photo i is 240 x (500 + 10 i) px, so a bitmap's height tells which photo it shows. */
    NextActivity open(int check, int photos) throws IOException {
        // The mode is set before the editor is built, because it is read while the screen is set
        // up.
        MainActivity.check = check;
        File dir = new File(sd, "PhotoVideoTest");
        File[] list = new File[photos];
        // One small 12x15 thumbnail per photo, kept in AllFolder's static field the way the picker
        // leaves it.
        AllFolder.photoicon = new Bitmap[photos];
        for (int i = 0; i < photos; i++) {
            // Heights 500, 510, 520 ... make each photo's height end in its index.
            list[i] = TestMedia.photo(new File(dir, "image" + i + ".jpg"), 240, 500 + 10 * i, Color.GRAY);
            AllFolder.photoicon[i] = Bitmap.createBitmap(12, 15, Bitmap.Config.ARGB_8888);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextActivity.class)
                .putExtra("filenew", dir.getPath()).putExtras(bundle);
        // setup runs the whole create, start and resume sequence before the tests look at the
        // screen.
        return Robolectric.buildActivity(NextActivity.class, intent).setup().get();
    }

    static Bitmap bitmap(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    static int photoOf(View image) {
        // A 520 px tall bitmap gives 520 % 100 = 20, then / 10 = 2, that is photo 2; this works
        // for up to 10 photos.
        return bitmap(image).getHeight() % 100 / 10;
    }

    /** framelayout's one child: a page per photo, then the title field. */
    static ViewGroup pages(Activity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.framelayout)).getChildAt(0);
    }

    /** The one visible page. */
    static int shownPage(Activity a) {
        int shown = -1;
        // The last child is the title field, so the loop looks only at the pages.
        for (int i = 0; i < pages(a).getChildCount() - 1; i++)
            if (pages(a).getChildAt(i).getVisibility() == View.VISIBLE) {
                // Fails when a second page is visible, so exactly one page may show.
                assertEquals("pages shown", -1, shown);
                shown = i;
            }
        return shown;
    }

    static void idle(long ms) {
        // Moves the main looper clock forward by ms, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * linear1 holds one thumbnail per photo, in photo order.
     */
    static void clickThumbnail(Activity a, int i) {
        ((ViewGroup) a.findViewById(R.id.linear1)).getChildAt(i).performClick();
    }

    @Test
    public void photoModeShowsThePhotosAndAThumbnailPicksTheShownOne() throws IOException {
        // Photo mode starts on photo 0 with the filter bar shown and the theme bar gone.
        NextActivity a = open(2, 3);
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.linear1)).getChildCount());
        assertEquals(0, photoOf(a.findViewById(R.id.imageori)));
        assertEquals(View.VISIBLE, visibility(a, R.id.filter));
        assertEquals(View.GONE, visibility(a, R.id.theme));
        clickThumbnail(a, 2);
        assertEquals(2, photoOf(a.findViewById(R.id.imageori)));
    }

    @Test
    public void opensOnATabletWithoutMobileRadio() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no mobile network info the editor hides its banner.
        assertEquals(View.GONE, visibility(open(2, 3), R.id.adView));
    }

    @Test
    public void themeModeBuildsAPagePerPhotoAndAThumbnailPicksThePage() throws IOException {
        NextActivity a = open(1, 3);
        // Three photo pages plus the title field, with page 0 shown first.
        assertEquals(3 + 1, pages(a).getChildCount());
        assertEquals(0, shownPage(a));
        assertEquals(View.VISIBLE, visibility(a, R.id.theme));
        assertEquals(View.GONE, visibility(a, R.id.setting));
        assertEquals(View.GONE, visibility(a, R.id.imageori));
        clickThumbnail(a, 2);
        assertEquals(2, shownPage(a));
    }

    @Test
    public void seekBarSetsAndKeepsTheSlideTime() throws IOException {
        NextActivity a = open(2, 3);
        // Pairs of {progress, seconds}: progress 0 and 1 both give 0 s, higher progress gives one
        // second less, and the slide animation lasts 500 ms at 0 s, else seconds x 1000 (progress
        // 5 gives 4 s, 4000 ms).
        int[][] progressToTime = {{2, 1}, {1, 0}, {3, 2}, {0, 0}, {4, 3}, {5, 4}};
        for (int[] rule : progressToTime) {
            ((SeekBar) a.findViewById(R.id.timer)).setProgress(rule[0]);
            assertEquals("" + rule[1], text(a, R.id.timervalue));
            // The slide time is saved under "textstyle" in the default preferences.
            assertEquals(rule[1], PreferenceManager.getDefaultSharedPreferences(a).getInt("textstyle", -1));
            assertEquals(rule[1] == 0 ? 500 : rule[1] * 1000, a.anim.getDuration());
        }
        // A new editor reads the last saved value, progress 5, which is 4 s.
        NextActivity again = open(2, 3);
        assertEquals("4", text(again, R.id.timervalue));
        assertEquals(4000, again.anim.getDuration());
    }

    @Test
    public void playShowsEveryPhotoWithMusicAndStopEndsIt() throws IOException {
        NextActivity a = open(2, 3);
        ShadowChoreographer.setPaused(true); // a frame per 50 ms of clock, not all frames at once
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        // Play swaps the play button for stop and starts the music after one 50 ms frame.
        click(a, R.id.play);
        idle(50);
        assertEquals(View.VISIBLE, visibility(a, R.id.stop));
        assertTrue(a.mediaplayer.isPlaying());
        List<Integer> shown = new ArrayList<>();
        // At most 60 steps of 50 ms, that is 3 s; each change of the shown photo is recorded once.
        for (int t = 0; t < 60 && visibility(a, R.id.play) != View.VISIBLE; t++) {
            int photo = photoOf(a.findViewById(R.id.imageori));
            if (shown.isEmpty() || shown.get(shown.size() - 1) != photo)
                shown.add(photo);
            idle(50);
        }
        // The photos play in the order 0, 2, 1, and at the end play is back with the music
        // stopped.
        assertEquals(Arrays.asList(0, 2, 1), shown);
        assertEquals(View.VISIBLE, visibility(a, R.id.play));
        assertFalse(a.mediaplayer.isPlaying());
        ImageView image = a.findViewById(R.id.imageori);
        Bitmap last = bitmap(image);
        click(a, R.id.layoutfilter1); // filters the photo play stopped on
        // Filtering runs in the background, so the test waits up to 10 s for a new bitmap, which
        // must still be photo 1.
        TestMedia.idleUntil(() -> bitmap(image) != last, 10000);
        assertEquals(1, photoOf(image));

        // A second play is stopped at once; for 2 s the stop button stays hidden and the photo
        // does not change.
        click(a, R.id.play);
        idle(50);
        int before = photoOf(a.findViewById(R.id.imageori));
        click(a, R.id.stop);
        idle(2000);
        assertEquals(View.VISIBLE, visibility(a, R.id.play));
        assertEquals(View.GONE, visibility(a, R.id.stop));
        assertFalse(a.mediaplayer.isPlaying());
        assertEquals(before, photoOf(a.findViewById(R.id.imageori)));
    }

    @Test
    public void settingSwitchesBlackBlurredAndWhiteBackgrounds() throws IOException {
        NextActivity a = open(2, 3);
        View slide = a.findViewById(R.id.mainlayout);
        Object blurred = slide.getBackground();
        // The blurred background is as wide as the 1080 px screen.
        assertEquals(1080, ((BitmapDrawable) blurred).getBitmap().getWidth());
        // Black, then white, then blur again; the blur must come back as the same drawable object
        // as at the start.
        for (int item : new int[]{0, 2, 1}) {
            click(a, R.id.setting);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(Arrays.asList("Black Background", "Blur Background", "White Background"),
                    Arrays.asList(shadowOf(dialog).getItems()));
            shadowOf(dialog).clickOnItem(item);
            if (item == 1)
                assertSame(blurred, slide.getBackground());
            else
                assertEquals(item == 0 ? Color.BLACK : Color.WHITE, ((ColorDrawable) slide.getBackground()).getColor());
        }
    }

    @Test
    public void eachThemeLaysEveryPhotoOnItsOwnPageEvenPastItsFiveTemplates() throws IOException {
        // Seven photos are more than the five templates each theme has, and every theme must still
        // give each photo a page.
        NextActivity a = open(1, 7);
        String[] names = {"Birthday", "Friends", "Love", "Selfie", "Valentine", "Beauty1", "Beauty2", "Dance",
                "Fashion", "Happiness", "Memories", "Winter"};
        for (int t = 0; t < names.length; t++) {
            // The buttons theme0 to theme11 are looked up by name, in the same order as names.
            click(a, a.getResources().getIdentifier("theme" + t, "id", a.getPackageName()));
            assertEquals(names[t] + " Theme", text(a, R.id.themename));
            assertEquals(7 + 1, pages(a).getChildCount());
            assertEquals(0, shownPage(a));
            for (int i = 0; i < 7; i++)
                assertEquals(i, photoOf(((ViewGroup) pages(a).getChildAt(i)).getChildAt(0)));
        }
    }

    @Test
    public void filterRunsOnTheShownPhotoAndOriginalRestoresIt() throws IOException {
        NextActivity a = open(2, 3);
        ImageView shown = a.findViewById(R.id.imageori);
        clickThumbnail(a, 1);
        // The unfiltered bitmap, kept to check that Original brings this same object back.
        Bitmap original = bitmap(shown);
        click(a, R.id.layoutfilter1);
        TestMedia.idleUntil(() -> bitmap(shown) != original, 10000);
        assertEquals(1, photoOf(shown));
        // The filtered bitmap is also stored in the editor's photo array at the shown index.
        assertSame(a.photo[1], bitmap(shown));
        int orange = a.getResources().getColor(R.color.orange);
        // The chosen filter is marked orange and the others get colour 0.
        assertEquals(orange, ((ColorDrawable) a.findViewById(R.id.layoutfilter1).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) a.findViewById(R.id.layoutfilter0).getBackground()).getColor());
        click(a, R.id.layoutfilter0);
        assertSame(original, bitmap(shown));
        assertEquals(orange, ((ColorDrawable) a.findViewById(R.id.layoutfilter0).getBackground()).getColor());
    }

    @Test
    public void aChosenSongReplacesTheDefaultMusic() throws IOException {
        // A 7 s song is added to the cursor before the editor opens, so the picker lists it.
        File song = TestMedia.song(new File(sd, "tune.mp3"), 7);
        Media.songs.addRow(new Object[]{"Tune", song.getPath(), TestMedia.durationMs(song.getPath())});
        NextActivity a = open(2, 3);
        click(a, R.id.music);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The music button starts the picker for a result with request code 200.
        assertEquals(200, pick.requestCode);
        MusicDisplay m = Robolectric.buildActivity(MusicDisplay.class, pick.intent).setup().get();
        ListView list = m.findViewById(R.id.songlist);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tune", text(row, R.id.grid_text));
        // 7000 ms is shown as "0:07" by LocalSong.
        assertEquals("0:07", text(row, R.id.grid_texttime));
        list.performItemClick(row, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertTrue(m.isFinishing());
        // The title was set on the editor by the picker itself, before any result came back.
        assertEquals("Tune", text(a, R.id.musicname));
        // Delivering the result makes the editor load the chosen path into its player, which
        // should last 7 s give or take 200 ms.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(song.getPath(), a.musicPath);
        assertEquals(7000, a.mediaplayer.getDuration(), 200);
    }

    /** Waits out Save's ffmpeg runs (frames to video, then music); returns the video VideoPlayer gets. */
    File finishSave(NextActivity a, int frames) throws Exception {
        // Save writes one frame file per slide into test_image.
        assertEquals(frames, new File(sd, "test_image").list().length);
        // ffmpeg's progress is read from vk.log every 50 ms until it reaches 100, with a 30 s
        // deadline.
        ProgressCalculator firstRun = new ProgressCalculator(a.getFilesDir() + "/vk.log");
        for (long end = System.currentTimeMillis() + 30000; firstRun.calcProgress() < 100; Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < end);
        // The frames must have become the editor's video file f before the music run starts.
        assertTrue("frames made no video", a.f.exists());
        TestMedia.retrieverDuration(a.f.getPath());
        // The music run ends by starting VideoPlayer, so the looper runs until that start appears.
        TestMedia.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("filenew"));
        // The result lands in the VideoEditor folder with both a video and an audio stream, and is
        // the first file inserted into the media store.
        assertEquals(new File(sd, "VideoEditor"), video.getParentFile());
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(video.getPath()));
        assertEquals(video.getPath(), Media.added.get(0).getAsString("_data"));
        return video;
    }

    @Test
    public void saveMakesTheFullSlideshowWhenTheMusicIsShorter() throws Exception {
        NextActivity a = open(2, 3);
        ((SeekBar) a.findViewById(R.id.timer)).setProgress(5);
        click(a, R.id.save);
        AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Default Size", "Instagram Size"), Arrays.asList(shadowOf(size).getItems()));
        // Item 0 chooses the default size, which starts the save.
        shadowOf(size).clickOnItem(0);
        idle(200);
        File video = finishSave(a, 3);
        assertEquals(12000, TestMedia.durationMs(video.getPath()), 300);
    }

    @Test
    public void themeSaveWritesAFramePerPageAndCutsTheLongerMusic() throws Exception {
        // In theme mode Save starts at once with no size dialog, and the video should last about
        // 1.5 s.
        NextActivity a = open(1, 3);
        click(a, R.id.save);
        File video = finishSave(a, 3);
        assertEquals(1500, TestMedia.durationMs(video.getPath()), 300);
    }

    @Test
    public void backAsksBeforeReturningToThePicker() throws IOException {
        NextActivity a = open(2, 3);
        // Back shows a snackbar asking for confirmation; 500 ms lets it appear, and the editor is
        // still open.
        click(a, R.id.back);
        idle(500);
        View decor = a.getWindow().getDecorView();
        assertEquals("Do you want to exit?", text(decor, android.support.design.R.id.snackbar_text));
        assertFalse(a.isFinishing());
        // The snackbar action sets editorClosed to 1 and finishes the editor.
        decor.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(1, MainActivity.editorClosed);
        assertTrue(a.isFinishing());
    }
}

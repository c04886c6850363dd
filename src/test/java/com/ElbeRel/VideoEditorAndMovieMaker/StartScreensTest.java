/*
 * Drives the tutorial's start button and MainActivity's five tool buttons with scripted picker
 * results. PickedMedia is registered under the "media" authority so every picked uri resolves to a
 * predictable file path. pick() clicks a button and answers each picker it starts with row 7, and
 * checkTool() inspects the Progresswithtools intent that follows. That check covers the mode left
 * in the static MainActivity.check, the output file's folder and extension, and the ffmpeg
 * argument list's input and output. Because check is static, setUp resets it before every test.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.ElbeRel.VideoEditorAndMovieMaker.Model.Progresswithtools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The tutorial's first start, and MainActivity's five buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Built fresh in each test; its shadow records started activities in order, and each
     * getNextStartedActivity call consumes one.
     */
    private MainActivity main;
    private ShadowActivity shadow;

    /** MediaStore: a row's DATA is "/picked" + its uri path. */
    public static class PickedMedia extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/picked" + uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Registering under "media" routes content resolver queries on MediaStore uris to
        // PickedMedia.
        Robolectric.setupContentProvider(PickedMedia.class, "media");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(main);
        // Reset after main is built, so each test starts from 0 whatever an earlier test left in
        // the static.
        MainActivity.check = 0;
    }

    @Test
    public void startButtonLocksTutorialAndOpensMain() {
        Activity tutorial = StartApp.launch();
        tutorial.findViewById(R.id.start).performClick();
        // The tutorial's "locked" flag in default shared preferences is what the second launch
        // below relies on to go straight to MainActivity.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(tutorial).getBoolean("locked", false));
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        assertEquals(MainActivity.class, StartApp.launch().getClass());
    }

    @Test
    public void slideshowButtonsOpenPhotoPickerInTheirMode() {
        // Each pair is a button id and the mode it must set: 1 for the theme slideshow, 2 for the
        // photo slideshow.
        for (int[] button : new int[][]{{R.id.themeslideshow, 1}, {R.id.photoslideshow, 2}}) {
            main.findViewById(button[0]).performClick();
            assertEquals(button[1], MainActivity.check);
            assertEquals(AllFolder.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void compressVideoRunsToolOnPickedVideo_cancelChangesNothing() {
        main.findViewById(R.id.compressvideo).performClick();
        // A cancelled picker must start nothing and leave check at 0; the same button is then used
        // again with a real pick.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(0, MainActivity.check);
        checkTool(pick(R.id.compressvideo, VIDEO), 4, "VideoEditorSlide_Show", ".mp4");
    }

    @Test
    public void videoToMp3RunsToolOnPickedVideo() {
        checkTool(pick(R.id.videotomp3, VIDEO), 5, "VideoEditorSlide_Show_Music", ".mp3");
    }

    @Test
    public void addMusicPicksVideoThenAudioAndPlaysTheResult() {
        // Two tables, answered in order: the video picker first, then the audio picker.
        Intent tools = pick(R.id.addmusic, VIDEO, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        checkTool(tools, 4, "VideoEditorSlide_Show", ".mp4");
        assertTrue(tools.getBooleanExtra("music", false));
        assertEquals("/picked/external/audio/media/7", tools.getStringExtra("pathmusic"));
        // Once the tools return a path, MainActivity is expected to play exactly that file.
        shadow.receiveResult(tools, Activity.RESULT_OK, new Intent().putExtra("path", "/out/merged.mp4"));
        Intent player = shadow.getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("/out/merged.mp4", player.getStringExtra("filenew"));
    }

    /** Clicks the button, answers each picker in turn with row 7 of its table; returns the next start. */
    private Intent pick(int button, Uri... tables) {
        main.findViewById(button).performClick();
        for (Uri table : tables) {
            // Each picker must be an ACTION_PICK on exactly the expected table before it is
            // answered.
            Intent picker = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, picker.getAction());
            assertEquals(table, picker.getData());
            shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(table, "7")));
        }
        return shadow.getNextStartedActivity();
    }

    /** A Progresswithtools job on video row 7 writing into the folder. */
    private static void checkTool(Intent tools, int check, String folder, String extension) {
        assertEquals(Progresswithtools.class.getName(), tools.getComponent().getClassName());
        assertEquals(check, MainActivity.check);
        String file = tools.getStringExtra("file");
        // The file is the failure message, so a wrong folder or extension shows the actual path.
        assertTrue(file, file.startsWith(Environment.getExternalStorageDirectory() + "/" + folder + "/") && file.endsWith(extension));
        List<String> command = Arrays.asList(tools.getStringArrayExtra("str"));
        // The input is the argument right after "-i"; without "-i" indexOf gives -1, the first
        // argument is compared, and the check fails.
        assertEquals("/picked/external/video/media/7", command.get(command.indexOf("-i") + 1));
        // The output must be the last argument and match the "file" extra.
        assertEquals(file, command.get(command.size() - 1));
    }
}

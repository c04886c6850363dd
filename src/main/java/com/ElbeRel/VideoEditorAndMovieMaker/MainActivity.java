/*
 * Home screen that records the screen size and the banner height in static fields for the other
 * screens, then routes each of its five buttons. The two slideshow buttons set check and open
 * AllFolder. The three video tools open the MediaStore video picker; onActivityResult turns the
 * picked row into a file path, builds an ffmpeg argument array and starts Progresswithtools with
 * it and an output path. Add Music is a chain of results: the video pick is kept in videoPath, an
 * audio pick follows, then a compression run is started for a result whose "path" extra is played
 * in VideoPlayer.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import com.ElbeRel.VideoEditorAndMovieMaker.Model.Progresswithtools;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * The job in progress: 1 theme slideshow, 2 photo slideshow, 4 compression (also before adding
     * music), 5 audio extraction; 3 makes VideoPlayer skip its saved message.
     */
    public static int check;
    /**
     * Set to 1 by NextActivity on leaving; AllFolder reads it and sets it back to 0.
     */
    public static int editorClosed;
    /**
     * Screen size in pixels, filled in onCreate for other screens to read.
     */
    public static int height, width;
    /**
     * The 50 dp banner's height in pixels.
     */
    public static int adViewHeight;

    /**
     * Request codes that tell the five results apart in onActivityResult; PICK_AUDIO and
     * MERGE_MUSIC are only started from inside onActivityResult itself.
     */
    private static final int PICK_COMPRESS = 1;
    private static final int PICK_MP3 = 2;
    private static final int PICK_MUSIC_VIDEO = 3;
    private static final int PICK_AUDIO = 4;
    private static final int MERGE_MUSIC = 5;
    // The video picked for "Add Music to Video", kept while the audio is picked.
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The default display's metrics give the pixel size and the density used for the banner
        // below.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        // 50 dp times the density, cut to an int: at density 3 this gives 150 px.
        adViewHeight = (int) (50 * metrics.density);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);

        // All five buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.themeslideshow).setOnClickListener(this);
        findViewById(R.id.photoslideshow).setOnClickListener(this);
        findViewById(R.id.compressvideo).setOnClickListener(this);
        findViewById(R.id.videotomp3).setOnClickListener(this);
        findViewById(R.id.addmusic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.themeslideshow:
                // check is set before the start so the picker and the screens after it see which
                // slideshow mode was chosen.
                check = 1;
                startActivity(new Intent(this, AllFolder.class));
                break;
            case R.id.photoslideshow:
                check = 2;
                startActivity(new Intent(this, AllFolder.class));
                break;
            case R.id.compressvideo:
                // The video tools leave check alone here; it is set only once a video has actually
                // been picked.
                pickVideo(PICK_COMPRESS);
                break;
            case R.id.videotomp3:
                pickVideo(PICK_MP3);
                break;
            case R.id.addmusic:
                pickVideo(PICK_MUSIC_VIDEO);
                break;
        }
    }

    private void pickVideo(int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick ends here with nothing started; a cancelled audio pick leaves
        // videoPath set but unused.
        if (resultCode != RESULT_OK || data == null)
            return;
        // The merge result carries its file in a "path" extra rather than a MediaStore Uri, so it
        // is handled before queryPath is reached.
        if (requestCode == MERGE_MUSIC) {
            Intent intent = new Intent(this, VideoPlayer.class);
            intent.putExtra("filenew", data.getStringExtra("path"));
            startActivity(intent);
            return;
        }
        // Null when the picked row has no DATA value.
        String picked = queryPath(data.getData());
        String output;
        switch (requestCode) {
            case PICK_COMPRESS:
                check = 4;
                // The millisecond stamp in the name gives each run a new file instead of
                // overwriting the last output.
                output = newOutput("VideoEditorSlide_Show", "Compress" + System.currentTimeMillis() + ".mp4");
                startActivity(toolsIntent(compressCommand(picked, output), output));
                break;
            case PICK_MP3:
                check = 5;
                output = newOutput("VideoEditorSlide_Show_Music", "Audio" + System.currentTimeMillis() + ".mp3");
                // -vn drops the video stream and libmp3lame writes the audio as MP3 at 128 kbit/s;
                // -y lets ffmpeg overwrite an existing file.
                startActivity(toolsIntent(new String[]{"ffmpeg", "-y", "-i", picked, "-vn",
                        "-acodec", "libmp3lame", "-ab", "128k", output}, output));
                break;
            case PICK_MUSIC_VIDEO:
                // The video is remembered because the audio pick comes back as a separate
                // PICK_AUDIO result.
                videoPath = picked;
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), PICK_AUDIO);
                break;
            case PICK_AUDIO:
                // The video is compressed first as in PICK_COMPRESS, and the music extras plus the
                // for-result start bring the finished file back as MERGE_MUSIC.
                check = 4;
                output = newOutput("VideoEditorSlide_Show", "Compress" + System.currentTimeMillis() + ".mp4");
                Intent intent = toolsIntent(compressCommand(videoPath, output), output);
                intent.putExtra("music", true);
                intent.putExtra("pathmusic", picked);
                startActivityForResult(intent, MERGE_MUSIC);
                break;
        }
    }

    /**
     * The file path (DATA column) of a row picked from MediaStore, null when there is none.
     */
    private String queryPath(Uri uri) {
        // Only the DATA column is asked for, so it is column 0 below.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null)
            return null;
        // moveToFirst is false on an empty cursor, which gives null.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /**
     * Audio at 48000 bit/s, 2 channels, 22050 Hz; video at 2097k bit/s with the ultrafast preset;
     * -y overwrites an existing output.
     */
    private String[] compressCommand(String input, String output) {
        return new String[]{"ffmpeg", "-y", "-i", input, "-strict", "experimental", "-ab", "48000",
                "-ac", "2", "-ar", "22050", "-b", "2097k", "-preset", "ultrafast", output};
    }

    /**
     * A path for a new file in the named folder of external storage; the folder is made if needed.
     */
    private String newOutput(String folder, String name) {
        // mkdirs returns false when the folder already exists, which is why its result is not
        // needed before building the file path.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + folder + "/");
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /**
     * Progresswithtools reads the argument array from "str" and the output path from "file".
     */
    private Intent toolsIntent(String[] command, String output) {
        Intent intent = new Intent(this, Progresswithtools.class);
        intent.putExtra("str", command);
        intent.putExtra("file", output);
        return intent;
    }
}

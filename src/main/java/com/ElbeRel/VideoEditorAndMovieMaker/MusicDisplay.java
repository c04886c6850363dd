/*
 * Song picker for the editor. It reads title, path and duration of each music row from MediaStore
 * into LocalSong objects, shows them through SongAdapter, and on a tap writes the song's path into
 * NextActivity.pickedSongPath and its title straight into NextActivity's static musicname view
 * before finishing with RESULT_OK.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the device's music from MediaStore; a tap hands the song's path and name to NextActivity
 * through its static fields and returns RESULT_OK.
 */
public class MusicDisplay extends Activity {
    ListView songlist;
    ArrayList<LocalSong> songs = new ArrayList<LocalSong>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicdisplay);
        songlist = (ListView) findViewById(R.id.songlist);

        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        // The selection keeps rows whose IS_MUSIC flag is not 0; the column order matches the
        // indexes 0, 1 and 2 read below.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
        // A null cursor means no media provider answered: the list stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The duration comes in milliseconds; LocalSong turns it into its "m:ss" text.
                songs.add(new LocalSong(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
            cursor.close();
        }
        songlist.setAdapter(new SongAdapter(this, songs));
        songlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was given this same list, so the clicked position indexes it
                // directly.
                LocalSong song = songs.get(position);
                NextActivity.pickedSongPath = song.getPath();
                // The title is shown on NextActivity before this screen finishes, while the path
                // reaches it only through the static field.
                NextActivity.musicname.setText(song.getSongName());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

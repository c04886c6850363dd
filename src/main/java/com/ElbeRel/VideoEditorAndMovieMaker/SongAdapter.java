/*
 * Feeds an AdapterView with one row per LocalSong in the given list. The song_list layout is
 * inflated only when no recycled view is offered. Every bind fills the row's name text, duration
 * text and a randomly picked music icon.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

public class SongAdapter extends BaseAdapter {
    /**
     * Icon resources the rows draw from; getView indexes this array with a random value.
     */
    int imagelist[]={R.drawable.music1,R.drawable.music2,R.drawable.music3,R.drawable.music4};
    Random r;
    int i1;
    private Context mContext;
    private List<LocalSong> songlist;
    public SongAdapter(Context c, List<LocalSong> song)
    {
        mContext = c;

        songlist=song;
    }
    public int getCount() {
        // The row count follows the list size at call time, so the list passed to the constructor
        // must not be null.
        return songlist.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            grid = inflater.inflate(R.layout.song_list, null);
        } else {
            grid = convertView;
        }

        // Bind on every call so recycled rows show the song at this position
        LocalSong sng=songlist.get(position);
        TextView sname = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView)grid.findViewById(R.id.grid_image);
        TextView grid_texttime=(TextView)grid.findViewById(R.id.grid_texttime);
        sname.setText(sng.getSongName());
        grid_texttime.setText(sng.getDuration());

        // A new Random on each call picks index 0, 1 or 2, so a row may show a different icon each
        // time it is rebound, for example after scrolling.
        r=new Random();
        i1= r.nextInt(3);
        imageView.setImageResource(imagelist[i1]);

        return grid;
    }
}

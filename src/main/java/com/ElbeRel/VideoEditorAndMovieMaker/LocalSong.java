package com.ElbeRel.VideoEditorAndMovieMaker;

import java.util.Locale;

/**
 * One song on the device; the duration is kept as the row shows it, "minutes:seconds".
 */
public class LocalSong {
    private String songName;
    private String path;
    private String duration;

    public LocalSong(String songName, String path, long durationMs) {
        this.songName = songName;
        this.path = path;
        // Integer division drops the leftover milliseconds, so 187999 ms also gives 3:07. Minutes
        // are not capped at 60: 4500000 ms gives "75:00".
        long seconds = durationMs / 1000;
        // 187000 ms gives "3:07".
        this.duration = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public String getSongName() {
        return songName;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}

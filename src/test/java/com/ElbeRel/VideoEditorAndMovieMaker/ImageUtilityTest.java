/*
 * Robolectric tests for the slide images. One writes a landscape JPEG with an EXIF rotate-90 tag
 * and expects ImageUtility to return it upright, then expects null for a file that is not a photo.
 * The other sets up MainActivity's statics and checks the size that LayoutDefinition gives a tall
 * 493x700 layout: its height is capped by the room left under three action bars and the banner,
 * and its width follows the same ratio.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.TypedValue;

import com.ElbeRel.VideoEditorAndMovieMaker.Model.LayoutDefinition;
import com.ElbeRel.VideoEditorAndMovieMaker.Utility.ImageUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Photo decoding for the slides, and the slide size on a phone screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void turnsPhotoUprightByExif_nullForUnreadableFile() throws Exception {
        // A 400x200 photo asked for at 400x200 gets no subsampling (half of 400 is below 400), so
        // the 200x400 result comes from the rotation alone.
        File photo = TestMedia.photo(dir.newFile("side.jpg"), 400, 200, Color.GREEN);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        Bitmap upright = ImageUtility.getInstance().checkExifAndManageRotation(photo.getPath(), 400, 200);
        assertEquals(200, upright.getWidth());
        assertEquals(400, upright.getHeight());

        ShadowBitmapFactory.setAllowInvalidImageData(false); // undecodable data gives null, as on Android
        File text = dir.newFile("note.jpg");
        Files.write(text.toPath(), "not a photo".getBytes());
        assertNull(ImageUtility.getInstance().checkExifAndManageRotation(text.getPath(), 400, 200));
    }

    @Test
    public void tallLayoutIsCappedBelowBarsAndAdKeepingItsShape() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 150 px is 50 dp at density 3, which the banner formula in MainActivity gives under this
        // test's configuration.
        assertEquals(150, MainActivity.adViewHeight);
        TypedValue bar = new TypedValue();
        assertTrue(main.getTheme().resolveAttribute(android.R.attr.actionBarSize, bar, true));
        int barHeight = TypedValue.complexToDimensionPixelSize(bar.data, main.getResources().getDisplayMetrics());

        // The 493x700 size sets the aspect ratio the result must keep.
        Point size = new LayoutDefinition(new ArrayList<>(), 0, 0, 493, 700, 1).getWidthHeight(main);

        // Taking three bar heights and the 150 px banner from 1920 leaves less than the 1533 px
        // (1080 * 700 / 493) a full-width fit would need, so the height is capped and the width is
        // the height times 493/700.
        int height = 1920 - 3 * barHeight - 150;
        assertTrue("capped", height < 1080 * 700 / 493);
        assertEquals(new Point((int) (height * (493f / 700f)), height), size);
    }
}

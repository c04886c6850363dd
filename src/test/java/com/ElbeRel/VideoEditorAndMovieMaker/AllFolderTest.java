/*
 * Robolectric tests of the photo picker, reached the way a user gets there: a MainActivity click
 * whose started intent then builds AllFolder. Photos are made in Trip under the storage root and
 * in DCIM/Camera, and each photo's width tells it apart. The tests cover the folder list and
 * counts, grid and strip selection, the minimum of 3 and the maximum of 20 picks, the Back steps,
 * the cross button, missing storage or DCIM, and the copies handed to NextActivity.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The photo picker as MainActivity's Photo Slideshow button opens it. */
@RunWith(RobolectricTestRunner.class)
public class AllFolderTest {
    /**
     * The external storage root, where Trip is made.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /** Under Robolectric not inside root as on a phone; AllFolder lists this one. */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private AllFolder picker;

    @Before
    public void setUp() {
        // sdcard is static and outlives each test, so picks from an earlier test are cleared.
        AllFolder.sdcard.clear();
        TestMedia.freshSupportLibrary();
        // Reset so a value left by another test is not read by AllFolder.
        MainActivity.editorClosed = 0;
        dcim.mkdirs();
    }

    /** Photos of widths 300, 320, 340 in Trip, one in DCIM/Camera; then the picker opens. */
    private void open() throws IOException {
        // Three Trip photos 300, 320 and 340 px wide, all 400 tall; the width later tells which
        // photo a copy came from.
        for (int w = 300; w <= 340; w += 20)
            TestMedia.photo(new File(root, "Trip/p" + w + ".jpg"), w, 400, Color.RED);
        TestMedia.photo(new File(dcim, "Camera/c.jpg"), 300, 400, Color.BLUE);
        start();
    }

    private void start() {
        // The real button sets check to 2 and starts AllFolder, whose intent is taken from the
        // shadow below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.photoslideshow).performClick();
        picker = Robolectric.buildActivity(AllFolder.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Running the main looper lets loading work that was posted to it finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Trip (first: the root's folders come before DCIM's), then taps photos of its grid. */
    private void pick(int... photos) {
        ((AdapterView<?>) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AdapterView<?> grid = picker.findViewById(R.id.gridView);
        for (int p : photos)
            grid.performItemClick(null, p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup strip() {
        return (ViewGroup) ((ViewGroup) picker.findViewById(R.id.hlvCustomList)).getChildAt(0);
    }

    private void next() {
        picker.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksThreeOrMorePhotosAndHandsCopiesToNextActivity() throws IOException {
        open();
        assertTrue(TestMedia.shows(picker, "Trip") && TestMedia.shows(picker, "Camera")
                && TestMedia.shows(picker, "3") && TestMedia.shows(picker, "1"));
        pick(2, 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.list).getVisibility());
        assertEquals(2, strip().getChildCount());
        assertEquals("Please select at least 3 photos(2)", ((TextView) picker.findViewById(R.id.selcectphoto)).getText().toString());
        next();
        assertTrue(TestMedia.shows(picker, "Select Min 3 Image!!"));
        assertNull(shadowOf(picker).getNextStartedActivity());
        pick(1);
        next();
        // The copies are made off the main thread, so the looper is run until a start appears or
        // 20 s pass.
        TestMedia.idleUntil(() -> shadowOf(picker).peekNextStartedActivity() != null, 20000);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), intent.getComponent().getClassName());
        File out = new File(root, "PhotoVideoTest");
        // The copies go to PhotoVideoTest under the root, named image0.jpg to image2.jpg in pick
        // order.
        assertEquals(out.getPath(), intent.getStringExtra("filenew"));
        File[] files = (File[]) intent.getSerializableExtra("list");
        assertEquals(Arrays.asList(new File(out, "image0.jpg"), new File(out, "image1.jpg"), new File(out, "image2.jpg")),
                Arrays.asList(files));
        for (int i = 0; i < 3; i++) // copies in pick order: photos 2, 0, 1
            assertEquals(BitmapFactory.decodeFile(AllFolder.gvImgpath.get((i + 2) % 3)).getWidth(),
                    BitmapFactory.decodeFile(files[i].getPath()).getWidth());
    }

    @Test
    public void backGoesFromGridToListThenLeavesAndDropsPicks() throws IOException {
        open();
        pick(0);
        // The first Back only swaps the grid for the list; the second one finishes the picker and
        // empties sdcard.
        picker.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.list).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.gridView).getVisibility());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.back).performClick();
        assertTrue(picker.isFinishing());
        assertTrue(AllFolder.sdcard.isEmpty());
    }

    @Test
    public void withoutImagesSaysNoImageStored() {
        // No photos were made, so the picker has nothing to list.
        start();
        assertEquals("No Image Stored!", ShadowToast.getTextOfLatestToast());
    }

    /** A wifi-only tablet whose storage has no DCIM folder: the root's folders are listed. */
    @Test
    public void opensWithoutMobileRadioOrDcim() throws IOException {
        // A null mobile network info stands for a device with no mobile radio.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(dcim.delete());
        TestMedia.photo(new File(root, "Trip/p.jpg"), 300, 400, Color.RED);
        start();
        assertTrue(TestMedia.shows(picker, "Trip"));
    }

    /** Storage that cannot be read (no permission): nothing to list. */
    @Test
    public void unreadableStorageSaysNoImageStored() {
        // Both deletions must succeed before the start, so no storage folder is there to list.
        assertTrue(dcim.delete() && root.delete());
        start();
        assertEquals("No Image Stored!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takesTwentyPhotosAndRefusesTheTwentyFirst() throws IOException {
        open();
        // new int[20] is twenty zeros, so photo 0 is tapped twenty times and each tap adds its own
        // strip entry.
        pick(new int[20]);
        assertEquals(20, strip().getChildCount());
        // The 21st tap is refused: sdcard stays at 20 and the "Max 20 image" message shows.
        pick(1);
        assertEquals(20, AllFolder.sdcard.size());
        assertTrue(TestMedia.shows(picker, "Max 20 image"));
    }

    @Test
    public void crossRemovesThatPhotoFromTheStrip() throws IOException {
        open();
        pick(0, 1, 2);
        // The cross on the second strip entry removes photo 1 only, and the other two keep their
        // order.
        strip().getChildAt(1).findViewById(R.id.cross).performClick();
        // gvImgpath holds Trip's paths in grid order, so its positions match the tapped ones.
        List<String> shown = AllFolder.gvImgpath;
        assertEquals(Arrays.asList(shown.get(0), shown.get(2)), AllFolder.sdcard);
        assertEquals(2, strip().getChildCount());
    }
}

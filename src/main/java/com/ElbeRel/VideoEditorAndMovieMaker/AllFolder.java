/*
 * Lets the user browse folders of images on external storage, pick up to 20 of them, and pass
 * resized JPEG copies of the picks to NextActivity. onCreate fills folderpath with one sample
 * image path per folder through allData and then allData2, and shows it in a list. Tapping a
 * folder fills gvImgpath through allDataImage and swaps the list for a grid. Tapping a grid cell
 * appends the path to the static sdcard list, which the horizontal strip shows through
 * BGridViewAdapter. The next button, once 3 or more images are picked, runs MyAsyncTask1, which
 * writes the copies into PhotoVideoTest and starts NextActivity with them. BGridViewAdapter reads
 * and changes the static fields sdcard, hlvSimple, gridAdapter1 and selcectphoto directly.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ElbeRel.VideoEditorAndMovieMaker.Utility.ImageUtility;
import com.example.horizontallistview.HorizontalListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllFolder extends Activity implements View.OnClickListener {
	GridView gridView;
	static AllFolder allfol;
	ImageView back, next;
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory()
			.toString() + "/DCIM/";
	/**
	 * Only sdcard gets an initial list here; folderpath is created in onCreate, and gvImgpath and
	 * imageCounts only when folderpath is non-empty.
	 */
	static ArrayList<String> folderpath, sdcard=new ArrayList<>(20);
	/**
	 * Image paths of the open folder. allDataImage clears and refills this one list and returns
	 * it, so every call hands back the same object.
	 */
	static ArrayList<String> gvImgpath;
	/**
	 * Number of images in each folderpath entry's folder, kept at the same index.
	 */
	static ArrayList<Integer> imageCounts;
	/**
	 * Parent directory of the folderpath entry last passed to allDataImage. It keeps its previous
	 * value if that entry holds no '/'.
	 */
	static String newstr;
	/**
	 * Strip adapter, rebuilt on each pick; BGridViewAdapter's remove button notifies it directly.
	 */
	static BGridViewAdapter gridAdapter1;
	GridAdopter adapter1;
	/**
	 * Small 120x150 versions of the picks, filled by MyAsyncTask1 in pick order.
	 */
	static Bitmap[] photoicon;

	public static Bitmap photo;
	ExifInterface exif;
	Uri selectedImage;
	Bitmap[] photo1;
	FileOutputStream out;
	File file, newDir;
	Uri fileUri;
	static HorizontalListView hlvSimple;
	/**
	 * Index of the folder last tapped in the list.
	 */
	static int pos;
	String fotoname, s, pathnew;
	int height, width;
	Boolean check = true;
	/**
	 * Count label, rewritten by BGridViewAdapter.getView each time a strip item is drawn.
	 */
	static TextView selcectphoto;
	ListView listviewopen;
	LinearLayout allview;
	/**
	 * Set to 2 after a pick, so onResume rebuilds the grid adapter and sets it back to 1.
	 */
	int viewMode = 1;
	RelativeLayout parent;
	ProgressDialog progressBar;
	boolean connected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_golder);
        
        AdView adView = (AdView) findViewById(R.id.adView);
		// Marks the emulator and the given device id as test devices for this ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
				.build();
		adView.loadAd(adRequest);

		// Show the ad only when a mobile or wifi connection is up
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
				|| (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
			connected = true;
			adView.setVisibility(View.VISIBLE);
		} else {
			connected = false;
			adView.setVisibility(View.GONE);
		}
		
		//..........Get screen Height and Width in Pixels...........
        DisplayMetrics displaymetrics = new DisplayMetrics();
		// width and height minus 200 become the target size for the full copies in MyAsyncTask1
		// and in resize.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		parent = (RelativeLayout) findViewById(R.id.parent);
		allfol  = this;
		folderpath = new ArrayList<String>();
		gridView = (GridView) findViewById(R.id.gridView);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		// Order matters: allData clears folderpath before filling it, and allData2 only appends
		// DCIM folders after it.
		allData();
		allData2();

		if(folderpath.size()==0){
			parent.setVisibility(View.INVISIBLE);
			Toast.makeText(AllFolder.this, "No Image Stored!", Toast.LENGTH_SHORT).show();
		}else{
			parent.setVisibility(View.VISIBLE);
			// gvImgpath must exist before allDataImage, which calls isEmpty on it.
			gvImgpath = new ArrayList<String>();
			imageCounts = new ArrayList<Integer>(folderpath.size());
			// Each call refills the same list, so its size is read right away. For example, two
			// folders with 5 and 3 images give imageCounts [5, 3].
			for (int o = 0; o < folderpath.size(); o++) {
				gvImgpath = allDataImage(o);
				imageCounts.add(gvImgpath.size());
			}
			
			progressBar = new ProgressDialog(AllFolder.this, R.style.AppCompatAlertDialogStyle);
			progressBar.setMessage(getResources().getString(R.string.loading));
			allview = (LinearLayout) findViewById(R.id.allview);
			selcectphoto = (TextView) findViewById(R.id.selcectphoto);
			listviewopen = (ListView) findViewById(R.id.list);
			listviewopen.setAdapter(new MyGridAdapter(AllFolder.this, folderpath));
			listviewopen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      @Override
			      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The grid takes the list's place on screen; back or onBackPressed
						// reverses this.
						pos = position;
						gvImgpath = allDataImage(pos);
						adapter1 = new GridAdopter(AllFolder.this, gvImgpath);
						gridView.setAdapter(adapter1);
						gridView.invalidateViews();
						adapter1.notifyDataSetChanged();
						gridView.setVisibility(View.VISIBLE);
						listviewopen.setVisibility(View.INVISIBLE);
					
			      }
		    });
			
			// Empties the output folder of copies from an earlier run before any new pick is made.
			deletefiles("PhotoVideoTest");
			
			hlvSimple = (HorizontalListView) findViewById(R.id.hlvCustomList);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,final int position, long id) {
					// The check fires once 20 are held, so at most 20 images can be added.
					if (sdcard.size() >= 20) {
						Snackbar.make(listviewopen, "Max 20 image", Snackbar.LENGTH_SHORT).show();
					} else {
						// The same image can be added more than once if its cell is tapped again.
						sdcard.add(gvImgpath.get(position));
						
						// The adapter is built over the sdcard list itself, so removals made in
						// the adapter change the picks here too.
						gridAdapter1 = new BGridViewAdapter(AllFolder.this, R.layout.bgrid_item,sdcard);
						hlvSimple.setAdapter(gridAdapter1);
						gridAdapter1.notifyDataSetChanged();
						hlvSimple.invalidate();
						viewMode=2;
					}
				}
			});

			next = (ImageView) findViewById(R.id.next);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only 3 to 20 picks reach the task; fewer give a message.
					if(sdcard.size()<3){
						Snackbar.make(listviewopen, "Select Min 3 Image!!", Snackbar.LENGTH_SHORT).show();
					}
					else if(sdcard.size()>0&&sdcard!=null){
						new MyAsyncTask1().execute("abc");
					}else{
						Snackbar.make(listviewopen, "Corrupted Images,Select other images!", Snackbar.LENGTH_SHORT).show();
					}
					
				}
			});
		}
	}
	 public View getViewByPosition(int pos, ListView listView) {
	        // Finds the range of positions that have a child view. For example, first visible
	        // position 4 with 6 children covers positions 4 to 9.
	        final int firstListItemPosition = listView.getFirstVisiblePosition();
	        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	            return listView.getAdapter().getView(pos, listView.getChildAt(pos), listView);
	        } else {
	            // An on-screen position maps to a child index, so position 7 above is child 3.
	            final int childIndex = pos - firstListItemPosition;
	            return listView.getChildAt(childIndex);
	        }
	    }
	// Builds grid items for the image files and non-empty image folders in a directory.
	private List<GridViewItem> createGridItems(String directoryPath) {
		List<GridViewItem> items = new ArrayList<GridViewItem>();

		// List all the items within the folder.
		File[] files = new File(directoryPath).listFiles(new ImageFileFilter());
		for (File file : files) {
			if (file.isDirectory()
					&& file.listFiles(new ImageFileFilter()).length > 0) {
				items.add(new GridViewItem(file.getAbsolutePath(), true, null));
			} else {
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A sample size of 2 halves each side, so a 4000x3000 image decodes at 2000x1500.
				bmOptions.inSampleSize = 2;
				Bitmap thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath(),
						bmOptions);
				items.add(new GridViewItem(file.getAbsolutePath(), false, thumbnail));
			}
		}

		return items;
	}

	
	// Accepts directories and image files
	private class ImageFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			// Directories pass so that createGridItems can test them for images inside.
			return (file.isDirectory() || isImageFile(file.getAbsolutePath()));
		}
	}

	/**
	 * The test is case sensitive and accepts only .jpg and .png, unlike the .jpeg check in
	 * allData.
	 */
	private boolean isImageFile(String filePath) {
		if (filePath.endsWith(".jpg") || filePath.endsWith(".png"))
			return true;
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
			// After a pick, the grid is rebuilt from gvImgpath when the activity comes back to the
			// front.
			if (viewMode!=1){
					adapter1 = new GridAdopter(AllFolder.this, gvImgpath);
					gridView.setAdapter(adapter1);
					gridView.invalidateViews();
					adapter1.notifyDataSetChanged();
					viewMode = 1;
		}
			
		// MainActivity.editorClosed equal to 1 is read as a return from the next step; the strip is
		// refreshed and the output folder emptied. gridAdapter1 is null if nothing was ever picked.
		if(MainActivity.editorClosed==1){
			gridAdapter1.notifyDataSetChanged();
			hlvSimple.invalidate();
			MainActivity.editorClosed=0;
			deletefiles("PhotoVideoTest");
		}
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back from the grid returns to the folder list. Back from the list drops all picks,
			// since sdcard is static and would otherwise outlive the activity, and then closes.
			if (gridView.getVisibility() ==View.VISIBLE) {
				listviewopen.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.INVISIBLE);
			} else {
				if (!sdcard.isEmpty()) {
					sdcard.clear();
				}
				finish();
			}
			break;
		}
	}

	// Collects the first image of the storage root and of each visible folder in it
	public ArrayList<String> allData() {
		// Clearing first means repeated calls do not stack up entries.
		if (!folderpath.isEmpty()) {
			folderpath.clear();
		}
		File targetDirector = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		// listFiles returns null when storage is unavailable: then there is nothing to list.
		File[] files = targetDirector.listFiles();
		if (files == null) {
			return folderpath;
		}

		// At most one root-level image is added; it stands for the storage root itself.
		for (File file : files) {
			if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")|| file.getName().endsWith(".jpeg")) {
				folderpath.add(file.getAbsolutePath());
				break;
			}
		}
		
		for (File file : files) {
			// The last path segment is the name. Hidden names beginning with a dot and the
			// PhotoVideoTest output folder are skipped.
			String[] separated = file.toString().split("/"); 
			if (!separated[separated.length - 1].startsWith(".")){
				if(!separated[separated.length - 1].contains("PhotoVideoTest")){
					System.out.println("Right: " + separated[separated.length-1]);
					if (file.getName().endsWith(".jpg") && file.getName().endsWith(".png")&& file.getName().endsWith(".jpeg")){
						System.out.println("Wrong: " + file.toString());
					}else{
						try{
							System.out.println("Happy" + file);
							// listFiles gives null for plain files, so only directories go on to
							// be scanned.
							File[] image = file.listFiles();
							if (image != null) {
								for (File img : image) {
									if (img.getName().endsWith(".jpg") || img.getName().endsWith(".png")|| img.getName().endsWith(".jpeg")) {
										folderpath.add(img.getAbsolutePath());
										// One image per folder is enough, because allDataImage
										// later lists the folder from this image's parent path.
										break;
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}

		return folderpath;
	}
	
	
	// Adds the first image of each visible folder under DCIM
	public ArrayList<String> allData2() {
		// Same scan as allData, but one level down inside DCIM, and it appends to folderpath
		// without clearing it.
		File targetDirector = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).toString());
		File[] files = targetDirector.listFiles();
		// null when there is no DCIM folder or it cannot be read
		if (files == null) {
			return folderpath;
		}

		for (File file : files) {
			String[] separated = file.toString().split("/");
			if (!separated[separated.length - 1].startsWith(".")){
				if(!separated[separated.length - 1].contains("PhotoVideoTest")){
					System.out.println("Right: " + separated[separated.length-1]);
					if (file.getName().endsWith(".jpg") && file.getName().endsWith(".png")&& file.getName().endsWith(".jpeg")){
						System.out.println("Wrong: " + file.toString());
					}else{
						try{
							File[] image = file.listFiles();
							if (image != null) {
								for (File img : image) {
									if (img.getName().endsWith(".jpg") || img.getName().endsWith(".png")|| img.getName().endsWith(".jpeg")) {
										folderpath.add(img.getAbsolutePath());
										break;
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return folderpath;
	}
	public ArrayList<String> allDataImage(int position) {
		if (!gvImgpath.isEmpty()) {
			gvImgpath.clear();
		}
		if(folderpath.get(position)!=null && folderpath.get(position).length()>0){
			// Takes the folder from the sample path: "/storage/DCIM/Camera/a.jpg" gives
			// "/storage/DCIM/Camera".
			int endIndex = folderpath.get(position).lastIndexOf("/");
			if(endIndex != -1){  
			    newstr = folderpath.get(position).substring(0, endIndex);

			} 
		}
		File targetDirector = new File(newstr);
		// The listing is not recursive: only images directly inside the folder are added.
		File[] files = targetDirector.listFiles();
				for (File file : files) {
			if (file.getName().endsWith(".jpg")|| file.getName().endsWith(".png")|| file.getName().endsWith(".jpeg")) {
				gvImgpath.add(file.getAbsolutePath());
			}
		}
		return gvImgpath;
	}

	public static Bitmap rotate(Bitmap bitmap, int degree) {
		  int w = bitmap.getWidth();
		  int h = bitmap.getHeight();

		  Matrix mtx = new Matrix();
		  mtx.postRotate(degree);

		  return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * list links them, with one written file per pick.
	 */
	class MyAsyncTask1 extends AsyncTask<String, String, Void>{
		File[] list;
		InputStream inputStream = null;
		String result = "";

		@Override
		protected void onPreExecute() {
			progressBar.show();
			// A dialog that cannot be cancelled keeps the user on the loading screen while the
			// copies are made.
			progressBar.setCancelable(false);
			// One slot per pick; a slot whose write fails stays null.
			list = new File[sdcard.size()];
		}

		@Override
		protected Void doInBackground(String... params) {
			int length = sdcard.size();
			photo1 = new Bitmap[length];
			photoicon = new Bitmap[length];

			String root = Environment.getExternalStorageDirectory().toString();
			newDir = new File(root + "/PhotoVideoTest");
			// The folder is created on the first run. On later runs its plain files are deleted,
			// so no old copies are left in it.
			if (!newDir.exists()) {
				newDir.mkdir();
			} else if (newDir.listFiles().length > 0) {
				for (File file : newDir.listFiles()) {
					if (!file.isDirectory()) {
						file.delete();
					}
				}
			}
			for (int i = 0; i <= length - 1; i++) {
				File image = new File(sdcard.get(i));
				// Screen width and height minus 200 are passed as the target size. For example, a
				// 1080x1920 screen gives 1080x1720.
				photo1[i] = ImageUtility.getInstance().checkExifAndManageRotation(image.getAbsolutePath(),
						width, height - 200);

				photoicon[i] = ImageUtility.getInstance().checkExifAndManageRotation(image.getAbsolutePath(),
						120, 150);
				// Copies are named image0.jpg, image1.jpg and so on, in pick order.
				String fotoname = "image" + i + ".jpg";

					File file = new File(newDir, fotoname);
					try (FileOutputStream out = new FileOutputStream(file)) {
						// Writes at JPEG quality 90. If decoding gave null or the write throws,
						// the exception is caught and list[i] stays null.
						photo1[i].compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
						list[i] = file;
					} catch (Exception e) {
						
					}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// A pick that could not be decoded or written has no copy: the picks stay for the user
			// to change.
			if (Arrays.asList(list).contains(null)) {
				progressBar.dismiss();
				Snackbar.make(listviewopen, "Corrupted Images,Select other images!", Snackbar.LENGTH_SHORT).show();
				return;
			}
			// Picks are cleared only after every copy was written.
			if (!sdcard.isEmpty()) {
				sdcard.clear();
			}
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}

			
			
			Intent inew = new Intent(AllFolder.this, NextActivity.class);
			inew.putExtra("filenew", newDir.getPath());
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", list);
			inew.putExtras(bundle);
			startActivity(inew);
			// The full-size bitmaps are recycled once the next activity is started; the files on
			// disk hold their data.
			for (int i = 0; i < photo1.length; i++) {
				if (photo1[i] != null) {
					if (!photo1[i].isRecycled()) {
						photo1[i].recycle();
					}
				}
			}
			// The strip is now empty, so the count label is reset to zero.
			selcectphoto.setText("Please select at least 3 photos(0)");
		}
	}

	 @Override
	    public void onBackPressed() {
		 // Mirrors the back button in onClick: grid to list first, then drop the picks and leave.
		 if (gridView.getVisibility() ==View.VISIBLE) {
				listviewopen.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.INVISIBLE);
			} else {
				
				if (!sdcard.isEmpty()) {
					sdcard.clear();
				}
		        super.onBackPressed();
		    }
	 }
	 
	 private void deletefiles(String directoryname) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/" +directoryname);
			// Only direct children are deleted, one by one.
			if (dir.isDirectory()) {
				String[] children = dir.list();

				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();
				}
			}

		}
	/**
	 * Scales a bitmap against width by height minus 200, keeping its aspect ratio.
	 */
	public Bitmap resize(Bitmap bitmap){
		float wd = bitmap.getWidth();
		float he = bitmap.getHeight();
		
		float wr = width;

		float hr =  height-200;
		float rat1 = wd / he;
		float rat2 = he / wd;
		// With width 1080 and height 1920, so limits of 1080x1720: a 2000x1000 bitmap gives
		// 1080x540 here, a 500x2000 one gives 430x1720 in the next branch, and a 400x300 one is
		// scaled up to 1080x810 in the last branch.
		if (wd > wr) {
			wd = wr;
			he = wd * rat2;
		} else if (he > hr) {
			he = hr;
			wd = he * rat1;
		} else {
			wd = wr;
			he = wd * rat2;
		}
		return Bitmap.createScaledBitmap(bitmap, (int) wd, (int) he,false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

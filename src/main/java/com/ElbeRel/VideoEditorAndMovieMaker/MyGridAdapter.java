/*
 * Folder list adapter for AllFolder. Each position holds one sample image path; the row shows that
 * image through Glide, the name of the folder the image sits in, and the number that
 * AllFolder.imageCounts holds at the same position, so that list and folderpath must stay the same
 * length and order.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * AllFolder's folder list: one row per sample image path, showing the image, its folder's name
 * and the image count that AllFolder keeps in imageCounts at the same position.
 */
public class MyGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> folderpath;

	public MyGridAdapter(Context context, ArrayList<String> folderpath) {
		this.context = context;
		this.folderpath = folderpath;
	}

	public int getCount() {
		return folderpath.size();
	}

	public Object getItem(int position) {
		return folderpath.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows get a ViewHolder stored in their tag; recycled rows reuse it instead of
		// searching the view tree again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.folder_row, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.folderimage);
			holder.name = (TextView) convertView.findViewById(R.id.foldername);
			holder.count = (TextView) convertView.findViewById(R.id.foldercount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = folderpath.get(position);
		Glide.with(context).load(path).placeholder(R.mipmap.photovideo).into(holder.image);
		// The folder name is the image's parent directory: "/sdcard/Trip/p300.jpg" shows "Trip".
		holder.name.setText(new File(path).getParentFile().getName());
		// Adding "" turns the count into text; setText with a bare int would be read as a string
		// resource id.
		holder.count.setText(AllFolder.imageCounts.get(position) + "");
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name, count;
	}
}

package com.ElbeRel.VideoEditorAndMovieMaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * AllFolder's image grid: one thumbnail cell per image path of the opened folder.
 */
public class GridAdopter extends BaseAdapter {
	/**
	 * Set once here; getCount, getItem and getView read the same list, so changes to it show only
	 * after the grid redraws.
	 */
	private Context context;
	private ArrayList<String> images;

	public GridAdopter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	/**
	 * The id is just the position, so ids move when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell is the ImageView itself, and Glide keeps its request in that view's tag.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		ImageView image = (ImageView) convertView.findViewById(R.id.gridimage);
		// Loading into a recycled cell replaces the request it held for an earlier path, so a late
		// thumbnail cannot land in the wrong cell.
		Glide.with(context).load(images.get(position)).placeholder(R.mipmap.photovideo).into(image);
		return convertView;
	}
}

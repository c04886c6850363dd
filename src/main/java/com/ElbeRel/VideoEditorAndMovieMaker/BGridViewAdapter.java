/*
 * Backs the horizontal selection strip of AllFolder, one Glide-loaded thumbnail per path in the
 * shared pick list, each with a cross that removes that pick. It keeps the same list object it is
 * given, so removals through AllFolder.sdcard show up here after notifyDataSetChanged. Each drawn
 * row also rewrites AllFolder's count label.
 */
package com.ElbeRel.VideoEditorAndMovieMaker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BGridViewAdapter extends ArrayAdapter {
	private ArrayList<String> data1 = new ArrayList<String>(20);
	private Context context;
	private int layoutResourceId;
	int postion;

	public BGridViewAdapter(Context context, int layoutResourceId,ArrayList<String> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		// Replaces the empty list above with the caller's list itself, which AllFolder passes as
		// sdcard.
		data1 = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		postion=position;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) row.findViewById(R.id.image);
			holder.cross = (ImageView) row.findViewById(R.id.cross);
			// The listener is set once per inflated row. Recycled rows keep it, and it looks up
			// the position only when clicked.
			holder.cross.setOnClickListener(imageclick);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		Glide.with(context).load(data1.get(position)).placeholder(R.mipmap.photovideo).into(holder.image);

        // The label shows the full pick count, for example "(4)" with four picks.
        AllFolder. selcectphoto.setText("Please select at least 3 photos(" + data1.size()+")");
		return row;
	}

	static class ViewHolder {
		int position;
		ImageView image;
		ImageView cross;
	}
	// Removes the tapped image from the selection strip
	private View.OnClickListener imageclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cross's parent is the row, so its current position in the strip gives the index
			// to remove.
			int position=AllFolder.hlvSimple.getPositionForView((View) v.getParent());
			AllFolder.sdcard.remove(position);
			AllFolder.gridAdapter1.notifyDataSetChanged();
			AllFolder.hlvSimple.invalidate();
		}
	};

}

/*
 * Supplies a grid view with one image cell per drawable in the list. getCount and getItem read the
 * shared list each time they are called, so drawables added after construction are seen the next
 * time the grid asks. getView reuses a recycled cell when one is offered and inflates one
 * otherwise, then sets the drawable for that position.
 */
package com.lanravio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanravio.R;

import java.util.List;

/**
 * The smiley grid: one image per drawable, in list order, so position i is smiley i of
 * SmileyParser. The list is kept by reference; callers fill it after building the adapter.
 */
public class EmotionAdapter extends BaseAdapter {
	private Context context;
	private List<Drawable> list;

	public EmotionAdapter(Context context, List<Drawable> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Drawable getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, since the list holds no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled cell is available; inflating with attachToRoot
		// false leaves attaching the cell to the grid.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_emotion_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.blog_sendmsg_emotion);
		imageView.setImageDrawable(list.get(position));
		return convertView;
	}
}

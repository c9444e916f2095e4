/*
 * Shows stars as rows with an avatar and a nickname, inflating lighten_star_item with the context
 * given to the constructor. setStars replaces the list and refreshes it, and a null list gives
 * zero rows. Avatars go through the loader's loadImageImmediately, named by the last part of the
 * URL.
 */
package com.lanravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.models.Star;
import com.lanravio.utils.AsyncImageLoader;

import java.util.List;

public class TargetAdapter extends BaseAdapter{
	private List<Star> stars=null;
	private Context context;
	AsyncImageLoader mAsyncImageLoader;
	public TargetAdapter(Context c){
		context=c;
		mAsyncImageLoader=new AsyncImageLoader();
	}
	
	public void setStars(List<Star> stars){
		this.stars=stars;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return stars==null?0:stars.size();
	}

	@Override
	public Star getItem(int index) {
		return stars.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.lighten_star_item, null);
		}
		ImageView imageView=(ImageView)convertView.findViewById(R.id.avatar_iv);
		TextView nameTv=(TextView)convertView.findViewById(R.id.name_tv);
		nameTv.setText("place holder");
		Star star=stars.get(index);
		setImage(star.getAvatar(),imageView);
		nameTv.setText(star.getNickname());
		return convertView;
	}
	
	private void setImage(String imageUrl,ImageView imageView){
		// The name is the text after the last slash, so a URL ending in /b.png gives "b.png"; a
		// null URL throws here.
		String imageName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
		mAsyncImageLoader.loadImageImmediately(imageUrl, imageName, imageView);
	}
}

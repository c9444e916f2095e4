/*
 * Lists stars by rank with a 1-based position, avatar and nickname. setStars swaps the list and
 * refreshes, and the count is zero until a list is set. There is no holder, so each getView looks
 * its three views up again in the recycled row.
 */
package com.lanravio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.models.Star;
import com.lanravio.utils.AsyncImageLoader;

import java.util.List;

public class StarsRankAdapter extends BaseAdapter {

	private List<Star> stars=null;
	private AsyncImageLoader imageLoader=new AsyncImageLoader();
	
	public void setStars(List<Star> stars){
		this.stars=stars;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return stars==null?0:stars.size();
	}

	@Override
	public Star getItem(int position) {
		return stars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
        if(convertView==null){
        	// Inflated with the application instance as the context.
        	convertView=LayoutInflater.from(FansApplication.instance).inflate(R.layout.item_rank_star,null);
        }
        TextView tView=(TextView)convertView.findViewById(R.id.rank_text);
        // Rank is the position plus one: index 0 shows "1".
        tView.setText(String.valueOf(index+1));
        ImageView imageIView=(ImageView)convertView.findViewById(R.id.avatar_imageview);
        Star star=stars.get(index);
        String imgUrl=star.getAvatar();
        // The avatar URL must be non-null; the text after the last slash names the image for the
        // loader.
        String imageName=imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
        imageLoader.loadNetImage(star.getAvatar(), imageName, imageIView);
        
        tView=(TextView)convertView.findViewById(R.id.name_text);
        tView.setText(star.getNickname());
        
        return convertView;
	}

}

/*
 * Lists fans as ranked rows: a 1-based position, a rounded avatar loaded asynchronously, and a
 * nickname, with alternating backgrounds. setFans replaces the list and refreshes the view, and
 * the count is zero until a list is set. Rows are recycled through a ViewHolder stored as the
 * row's tag, while a separate R.id.tag_url tag on the avatar records which URL the row currently
 * wants.
 */
package com.lanravio.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.FansApplication;
import com.lanravio.R;
import com.lanravio.models.User;
import com.lanravio.utils.AsyncImageLoader;
import com.lanravio.utils.ImageUtil;

import java.util.List;

public class RankFanAdapter extends BaseAdapter{
	private List<User> fans=null;
	private AsyncImageLoader imageLoader=new AsyncImageLoader();
	
	@Override
	public int getCount() {
		return fans==null?0:fans.size();
	}

	@Override
	public User getItem(int position) {
		// Only called for positions below getCount, which is zero while the list is null.
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	private class ViewHolder {
		TextView indexText;
		ImageView avatarImageView;
		TextView nameText;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
        if(convertView==null){
        	convertView=LayoutInflater.from(FansApplication.getInstance()).inflate(R.layout.item_rank_fan,null);
        	viewHolder=new ViewHolder();
        	convertView.setTag(viewHolder);
        	viewHolder.indexText=(TextView)convertView.findViewById(R.id.index_text);
        	viewHolder.avatarImageView=(ImageView)convertView.findViewById(R.id.fan_avatar_image);
        	viewHolder.nameText=(TextView)convertView.findViewById(R.id.name_text);
        }else{
        	viewHolder=(ViewHolder)convertView.getTag();
        }
        final User user=getItem(index);

        // Evaluated left to right, so the integer sum is made first: index 0 gives "1".
        viewHolder.indexText.setText(index+1+"");
        final String url=user.getAvatar();
        final ImageView avatarImageView=viewHolder.avatarImageView;
        // A reused row drops the last fan's avatar, and the tag lets only this fan's load show.
        avatarImageView.setImageResource(R.drawable.default_avatar_large);
        avatarImageView.setTag(R.id.tag_url, url);
        // A fan with no avatar URL keeps the default image set above.
        if(url!=null){
        	// The text after the last slash names the image for the loader; a URL without a slash
        	// gives lastIndexOf -1, so the whole URL is used.
        	String imageName=url.substring(url.lastIndexOf('/') + 1);
        	imageLoader.loadNetBitmap(url,imageName, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap) {
					if(url.equals(avatarImageView.getTag(R.id.tag_url))){
						// Only a bitmap whose URL still matches the row's tag is rounded and
						// shown.
						Bitmap b=ImageUtil.getRoundedCornerBitmap(bitmap);
						avatarImageView.setImageBitmap(b);
					}
				}
			});
        }
        
        int bgColor=FansApplication.getInstance().getResources().getColor(R.color.item_bg_gray);
        // Even indexes, which are displayed ranks 1, 3, 5, are transparent; odd indexes such as 1
        // (rank 2) keep the gray color.
        if(index%2==0){
        	bgColor=FansApplication.getInstance().getResources().getColor(android.R.color.transparent);
        }
        convertView.setBackgroundColor(bgColor);
        viewHolder.nameText.setText(user.getNickname());
        
        return convertView;
	}
	
	public void setFans(List<User> fans){
		this.fans=fans;
		notifyDataSetChanged();
	}

}

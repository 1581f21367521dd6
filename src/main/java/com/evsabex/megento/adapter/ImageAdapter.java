/*
 * Feeds a Gallery with one full-size ImageView per URL in a string array, loading each through
 * ImageLoader and tagging the view with its URL. A new view is built on every getView call, so
 * convertView is never reused.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evsabex.app.ImageLoader;

public class ImageAdapter  extends BaseAdapter {

	private Activity ctx;
	String[] img_arr;
	int imageBackground;
	ImageLoader image_loader;
	
	public ImageAdapter(Activity activity,String[] img_arr2) {
		this.ctx = activity;
		img_arr=img_arr2;
		
        image_loader=new ImageLoader(activity);
	}
	
	@Override
	public int getCount() {
		return img_arr.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(ctx);
		try {
			image_loader.DisplayImage(img_arr[position], ctx, iv);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// The tag and layout are set outside the try, so even a failed load yields a full-size
		// view tagged with its URL.
		iv.setTag(img_arr[position]);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		iv.setBackgroundResource(imageBackground);
		return iv;
	} 
}

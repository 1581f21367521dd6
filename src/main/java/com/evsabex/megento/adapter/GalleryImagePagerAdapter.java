/*
 * Pages through an array of image URLs, one zoomable PhotoView page per URL. instantiateItem
 * inflates a page, asks ImageLoader to load the URL into it, adds the page to the ViewPager and
 * returns the page itself. Because the page is returned, isViewFromObject can compare by identity
 * and destroyItem can remove the returned object directly.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.evsabex.app.ImageLoader;
import com.evsabex.megento.R;

import uk.co.senab.photoview.PhotoView;

public class GalleryImagePagerAdapter extends PagerAdapter {
	private Activity act;
	private static LayoutInflater inflater=null;
	ImageLoader image_loader;
	String[] images;

	public GalleryImagePagerAdapter(Activity act,String[] images) {
		 this.act = act;
		 this.images=images;
         inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         image_loader=new ImageLoader(act.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View vi=inflater.inflate(R.layout.image_inflate, null);
		String image_url=images[position];
		try {
			image_loader.DisplayImage(image_url, act, (PhotoView)vi.findViewById(R.id.img));
			((PhotoView)vi.findViewById(R.id.img)).setTag(image_url);
			
         }
         
         catch (Exception e) {
        	 // A failed load is only printed; the page is still added, just without an image.
        	 e.printStackTrace();
         }
         
        
		((ViewPager)container).addView(vi,0);
		return vi;
	}
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}
}

/*
 * Full-screen image gallery that pages through a string array of images passed in the intent. The
 * pager is filled only when the intent carries both a "position" and an "images" extra, and it
 * opens at that position. The previous and next buttons move one page at a time and stop at either
 * end. The logo returns to the dashboard, and the cart widgets of the shared layout are hidden.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.megento.adapter.GalleryImagePagerAdapter;

public class GalleryView extends Activity {
    ViewPager view_pager;
    GalleryImagePagerAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryview);
		view_pager=(ViewPager)findViewById(R.id.pager);
		((ImageView)findViewById(R.id.addcart)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.addcartitem)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.catlisttitle)).setText("Gallery");
		((ImageView)findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent initial = new Intent(GalleryView.this,DashBoardActivity.class);
	            // CLEAR_TOP with SINGLE_TOP reuses a dashboard already on the back stack and
	            // removes the screens above it instead of stacking a new copy.
	            initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
	                                  | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(initial);
			}
		});
		Bundle b=getIntent().getExtras();
		// Without "position" no adapter is set, even if "images" is present; the pager then stays
		// empty.
		if(b!=null && b.containsKey("position")){
			int pos=b.getInt("position");
			if(b.containsKey("images")){
				adapter=new GalleryImagePagerAdapter(this,b.getStringArray("images"));
				view_pager.setAdapter(adapter);
				// The start page is the index the caller passed, for example 2 to open on the
				// third image.
				view_pager.setCurrentItem(pos);
			}
		}
		((ImageView)findViewById(R.id.previous)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at page 0; with no adapter the current item is 0, so the button does
				// nothing.
				if(view_pager.getCurrentItem()!=0)
					view_pager.setCurrentItem(view_pager.getCurrentItem()-1);
			}
		});
		((ImageView)findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// stop at the last image of the adapter, not at the last attached child view
				if(adapter!=null && view_pager.getCurrentItem()!=adapter.getCount()-1)
					view_pager.setCurrentItem(view_pager.getCurrentItem()+1);
			}
		});

	}
}

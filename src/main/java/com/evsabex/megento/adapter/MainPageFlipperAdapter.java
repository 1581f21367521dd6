/*
 * Pager adapter for the three home pages that also supplies tab titles from each map's "title"
 * entry. instantiateItem inflates a list layout for positions 0 and 1 and a grid layout for 2. It
 * then hands the view to a new MainPage, which fills it for that position, and adds it to the
 * ViewPager. The returned view is the page key, so isViewFromObject compares by identity.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.evsabex.megento.R;
import com.evsabex.tabs.ViewPagerTabProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MainPageFlipperAdapter extends PagerAdapter implements ViewPagerTabProvider {
    protected transient Activity act;
    private static LayoutInflater inflater=null;
    ArrayList<HashMap<String, String>> list;
    public MainPageFlipperAdapter(Activity act,ArrayList<HashMap<String, String>> list) {
        this.act = act;
        this.list=list;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return list.size();
    }

	/**
	 * Returns an empty string for a position outside the list or for a map without "title".
	 */
	@Override
	public String getTitle(int position) {
		String title = "";
        int len = list.size();
        if (position >= 0 && position < len) {
            HashMap<String, String> map = list.get(position);
            if (map.containsKey("title")) {
                title = map.get("title");
            }
        }
        return title;
	}
    @Override
    public Object instantiateItem(View container, int position) {
    	View vi=null;
    	
    	if(position==0 || position==1 ) {
			vi=inflater.inflate(R.layout.listview, null);
		}
		else if(position==2) {
			vi=inflater.inflate(R.layout.grid, null);
		}
    	
		if(vi!=null) {
			try {
				// A new MainPage per page keeps each page's arrays, page counters and load state
				// separate.
				new MainPage().setView(position, vi, act);
	   		} catch (JSONException e) {
	   			e.printStackTrace();
	   		}
		}
		
		((ViewPager) container).addView(vi,0);
		return vi;
    }
    
    @Override
    public void destroyItem(View container, int position, Object view) {
    	((ViewPager) container).removeView((View) view);
    }
	@Override
	public void finishUpdate(View arg0) {
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it receives.
		return null;
	}
	@Override
	public void startUpdate(View arg0) {
	}
	public void changeData() {
	}
}

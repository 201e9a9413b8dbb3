package de.ixdenex.bestellapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import de.ixdenex.bestellapp.ui.ResizableImageView;

import java.util.List;

/**
 * One page per image view.
 */
public class ImageGalleryPagerAdapter extends PagerAdapter {

	private final List<ResizableImageView> mPages;

	public ImageGalleryPagerAdapter(List<ResizableImageView> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ResizableImageView page = mPages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

/*
 * Shows a swipeable gallery of images, loaded from a list of URLs given as arguments, with a
 * circle indicator tied to the pager. onCreate reads the URLs and builds an empty adapter and the
 * display options used for every image. onCreateView inflates the layout and binds the pager to
 * that empty adapter. onActivityCreated then calls loadData, which inflates one image view per
 * URL, starts loading each image and swaps in a new adapter. loadData relies on the inflater,
 * container and pager saved in onCreateView, so it must run after that and before onDestroyView
 * clears them.
 */
package de.ixdenex.bestellapp.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.adapter.ImageGalleryPagerAdapter;
import de.ixdenex.bestellapp.ui.ResizableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGalleryFragment extends BaseFragment {

    private ViewPager viewPager = null;
    private CirclePageIndicator indicator = null;
    private List<ResizableImageView> pages = null;
    private LayoutInflater mInflater = null;
    private ViewGroup mContainer = null;

    private static final String ARG_IMAGE_URLS = "image_url";
    private List<String> imageUrls = null;

    private DisplayImageOptions options = null;
    private ImageGalleryPagerAdapter adapter = null;

    public ImageGalleryFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ImageGalleryFragment.
     */
    public static ImageGalleryFragment newInstance(ArrayList<String> imageUrls) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_IMAGE_URLS, imageUrls);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // imageUrls is set only when the key is present in the arguments.
        if (getArguments() != null && getArguments().containsKey(ARG_IMAGE_URLS)) {
            imageUrls = getArguments().getStringArrayList(ARG_IMAGE_URLS);
       }

        // A placeholder with no pages, so the pager has an adapter to bind in onCreateView before
        // loadData builds the real one.
        adapter = new ImageGalleryPagerAdapter(Collections.<ResizableImageView>emptyList());

        // Used for every image: results are cached in memory and on disk, EXIF orientation is
        // applied, and the same placeholder drawable shows while loading, on failure and for an
        // empty URI.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.dummy_image)
                .showImageOnFail(R.drawable.dummy_image)
                .showImageForEmptyUri(R.drawable.dummy_image)
                .build();

        // The fragment object survives configuration changes, so imageUrls, adapter and options
        // are kept while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationRoot(false);
        setTitle(getString(R.string.back));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        View view = inflater.inflate(R.layout.fragment_imagegallery, container, false);

        pages = new ArrayList<>();

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // pages is still empty here, so this passes 0; loadData sets the real limit once the pages
        // exist.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setCurrentItem(0);

        indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageSelected(int page) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView () {
        // unloadPages runs after the views are detached but still needs pages, which it nulls
        // itself.
        viewPager.removeAllViews();
        viewPager = null;
        indicator = null;
        mInflater = null;
        unloadPages();
        super.onDestroyView();
    }

    private void unloadPages() {
        for (ResizableImageView view : pages) {
            // Dropping each view's drawable releases its reference to the loaded bitmap.
            view.setImageDrawable(null);
        }
        pages = null;
    }

    private void loadData() {
        pages.clear();
        ResizableImageView image;
        for (String imageUrl : imageUrls) {
            // Inflated with the container only for layout parameters and not attached; the adapter
            // adds each page to the pager.
            image = (ResizableImageView) mInflater.inflate(R.layout.view_imagegallery, mContainer, false);
            ImageLoader.getInstance().displayImage(imageUrl, image, options);
            pages.add(image);
        }

        adapter = new ImageGalleryPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive, so swiping never destroys one.
        // For example, 5 URLs give a limit of 5.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData needs the inflater and pager from onCreateView, which has already run by this
        // point.
        loadData();
    }
}

/*
 * Shows the basket's entries as list rows and forwards each row's clicks to a BasketEntryCallback.
 * The base cursor adapter inflates a row in newView and hands bindView the BasketEntry for that
 * row, and bindView fills in the texts and thumbnail and attaches the click listeners. For the
 * thumbnail it uses the live image URL if there is one. Otherwise it uses a thumbnail file stored
 * locally under the selected merchant's id, and if that file does not exist yet, it downloads the
 * small static image, saves it there and then displays the saved copy.
 */
package de.ixdenex.bestellapp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.util.FileUtils;
import de.ixdenex.bestellapp.util.extras.OrmliteCursorAdapter;

import java.io.File;
import java.util.ArrayList;

public class BasketEntryAdapter extends OrmliteCursorAdapter<BasketEntry> {
	private LayoutInflater mInflater;
	/**
	 * Shared by every row: images are cached in memory and on disk, EXIF orientation is applied,
	 * and the dummy thumbnail is shown while loading, on failure, and when the URI is empty.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.showImageOnLoading(R.drawable.dummy_thumbnail)
	.showImageOnFail(R.drawable.dummy_thumbnail)
	.showImageForEmptyUri(R.drawable.dummy_thumbnail)
	.build();
	/**
	 * Receives image, add and remove clicks; it is set once in the constructor and is not
	 * null-checked before use.
	 */
	private BasketEntryCallback mCallback;

	public BasketEntryAdapter(Context context, Cursor c, PreparedQuery<BasketEntry> query, BasketEntryCallback callback) {
		// The cursor and prepared query go to the base adapter, which turns each cursor row into
		// the BasketEntry passed to bindView.
		super(context, c, query);
		mInflater = LayoutInflater.from(context);
		mCallback = callback;		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing the parent with attachToRoot false keeps the parent's layout params without
		// adding the row yet; this layout is the same one SelectedAssortmentAdapter uses.
		return mInflater.inflate(R.layout.adapter_selectedassortment, parent, false);
	}

	/**
	 * Runs for new and recycled rows alike, so every text and listener is set again here; the
	 * listeners capture this bind's item.
	 */
	@Override
	public void bindView(View itemView, Context context, final BasketEntry item) {
		final ImageButton imageThumbnail = (ImageButton)itemView.findViewById(R.id.image_thumbnail);
		imageThumbnail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list holds the live image first and then the large static image, and null or
				// empty URLs are left out, so it can have zero, one or two entries.
				ArrayList<String> imageUrls = new ArrayList<String>();
				if(item.getBild_Live() != null && !item.getBild_Live().equals("")) {
					imageUrls.add(item.getBild_Live());
				}				
				if(item.getBild_Statisch640x908() != null && !item.getBild_Statisch640x908().equals("")) {
					imageUrls.add(item.getBild_Statisch640x908());
				}				
				// The callback is only called if there is at least one URL; with none, only a
				// debug line is logged.
				if(imageUrls.size() > 0) {
					mCallback.onButtonImageClicked(imageUrls);
				}
				else {
					L.d("No images for article available");
				}
			}
		});	
		
		TextView textLiveBild = (TextView)itemView.findViewById(R.id.text_livebild);
		// An entry with a live image shows the label and loads that URL directly; otherwise the
		// label is cleared so a recycled row does not keep it.
		if(item.getBild_Live() != null && !item.getBild_Live().isEmpty()) {
			textLiveBild.setText(R.string.selectedassortment_livebild);
			ImageLoader.getInstance().displayImage(item.getBild_Live(), imageThumbnail, mOptions, null);
		}
		else {
			textLiveBild.setText(R.string.empty_string);
			// The local file is resolved against the currently selected merchant, so the cached
			// thumbnail is looked up per merchant.
			File imageFile = FileUtils.getThumbnailFile(item, Merchant.getSelectedMerchant().getId());
			if(imageFile.exists()) {
				ImageLoader.getInstance().displayImage(FileUtils.getFileUriPath(imageFile), imageThumbnail, mOptions, null);
			}
			else {
				// Download the thumbnail, store it locally and show the stored file
				ImageLoader.getInstance().displayImage(item.getBild_Statisch106x150(), imageThumbnail, mOptions, new ImageLoadingListener() {		
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// After a download, the bitmap is saved under the base name of the URI for
						// the selected merchant, and the file is resolved again and shown from
						// local storage. Later binds of this entry then take the exists branch, so
						// they skip the download.
						String fileName = FileUtils.getFileBaseName(imageUri);
						FileUtils.saveImage(loadedImage, fileName, Merchant.getSelectedMerchant().getId());
						File imageFile = FileUtils.getThumbnailFile(item, Merchant.getSelectedMerchant().getId());
						ImageLoader.getInstance().displayImage(FileUtils.getFileUriPath(imageFile), imageThumbnail, mOptions, null);							
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
		}
				
		TextView textNameBot = (TextView)itemView.findViewById(R.id.text_name_bot);
		// Prefixes the quantity, e.g. amount 3 and name N gives "3 x N".
		String amountName = String.valueOf(item.getMenge()) + " x " + item.getName_bot();				
		textNameBot.setText(amountName);

		TextView textNameDt = (TextView)itemView.findViewById(R.id.text_name_dt);
		textNameDt.setText(item.getName_dt());
		
		TextView textZustand = (TextView)itemView.findViewById(R.id.text_zustand);
		textZustand.setText(item.getConditionText());
		
		TextView textTopf = (TextView)itemView.findViewById(R.id.text_topf);
		textTopf.setText(item.getTopf());
		
		TextView textPreis = (TextView)itemView.findViewById(R.id.text_preis);
		// A missing currency preference becomes an empty suffix. The price is formatted to two
		// decimals in the default locale and the suffix is appended with no space, e.g. 4.5 with
		// suffix S gives "4.50S" in an English locale.
		String priceText =  Prefs.getInstance().getObject("currency", String.class);
		if(priceText == null) {
			priceText = "";
		}
		textPreis.setText(String.format("%.2f", item.getPreis()) + priceText);

		TextView textVerpackung = (TextView)itemView.findViewById(R.id.text_verpackung);
		textVerpackung.setText(item.getVerpackungseinheit());
		
		ImageButton buttonAdd = (ImageButton)itemView.findViewById(R.id.button_add);
		// Both buttons pass this row's entry to the callback, which decides what happens to the
		// basket.
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCallback.onAddArticleToBasketClicked(item);
			}
		});		

		ImageButton buttonRemove = (ImageButton)itemView.findViewById(R.id.button_remove);
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCallback.onRemoveArticleFromBasketClicked(item);
			}
		});	
	}
	
	/**
	 * Implemented by the screen that owns the list; the adapter itself never changes the basket.
	 */
	public interface BasketEntryCallback {
		void onButtonImageClicked(ArrayList<String> imageUrls);
		void onAddArticleToBasketClicked(BasketEntry basketEntry);
		void onRemoveArticleFromBasketClicked(BasketEntry basketEntry);
	}
}

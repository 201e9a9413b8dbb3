/*
 * Shows the articles of one assortment as list rows, and reads each article's basket quantity from
 * the database while binding. Articles already in the basket get a light green background, the "n
 * x" prefix and a visible remove button. Articles not in the basket get a white background and a
 * hidden remove button. The thumbnail uses the live image URL if there is one, then a thumbnail
 * file stored locally, and finally downloads the small static image, saves it and shows the saved
 * copy. Clicks go to SelectedAssortmentCallback, and the add click also passes the assortment's
 * title.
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

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.util.FileUtils;
import de.ixdenex.bestellapp.util.extras.OrmliteCursorAdapter;

import java.io.File;
import java.util.ArrayList;

public class SelectedAssortmentAdapter extends OrmliteCursorAdapter<Article> {
	private LayoutInflater mInflater;
	private Context mContext;
	private SelectedAssortmentCallback mCallback;
	/**
	 * Built once in the constructor: memory and disk caching, EXIF orientation, and the dummy
	 * thumbnail while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Used only to look up the title resource passed along with add clicks.
	 */
	private int mAssortmentId;

	public SelectedAssortmentAdapter(Context context, Cursor c, PreparedQuery<Article> query, int assortmentId, SelectedAssortmentCallback callback) {
		super(context, c, query);
		mContext = context;
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageOnLoading(R.drawable.dummy_thumbnail)
		.showImageOnFail(R.drawable.dummy_thumbnail)
		.showImageForEmptyUri(R.drawable.dummy_thumbnail)		
		.build();
		mInflater = LayoutInflater.from(context);		
		mAssortmentId = assortmentId;
		mCallback = callback;		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.adapter_selectedassortment, parent, false);
	}

	@Override
	public void bindView(View itemView, Context context, final Article item) {
		// One basket count query is made per bind, on whichever thread binds the row. The count
		// controls the background, the name prefix and whether the remove button is shown.
		long amount = DatabaseManager.getInstance().getNumberOfArticlesInBasket(item.getId());
		// If article is in basket mark layout green
		if(amount > 0) {
			// Both branches set a color, since a recycled row may still carry the other one.
			itemView.setBackgroundColor(context.getResources().getColor(R.color.lightgreen));							
		}
		else {
			itemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));							
		}
		
		final ImageButton imageThumbnail = (ImageButton)itemView.findViewById(R.id.image_thumbnail);
		imageThumbnail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onThumbnailClicked(item);		
			}
		});	
		
		TextView textLiveBild = (TextView)itemView.findViewById(R.id.text_livebild);
		// An article with a live image shows the label and loads that URL; otherwise the label is
		// cleared before the stored thumbnail is tried.
		if(item.getBild_Live() != null && !item.getBild_Live().isEmpty()) {
			textLiveBild.setText(R.string.selectedassortment_livebild);
			ImageLoader.getInstance().displayImage(item.getBild_Live(), imageThumbnail, mOptions, null);
		}
		else {
			textLiveBild.setText(R.string.empty_string); // Clear text
			// Unlike the basket adapter, this lookup takes only the article and not the selected
			// merchant's id.
			File f = FileUtils.getThumbnailFile(item);			
			if(f.exists()) {
				ImageLoader.getInstance().displayImage(FileUtils.getFileUriPath(f), imageThumbnail, mOptions, null);
			}
			else {
				// Download the thumbnail, store it locally and show the stored file
				ImageLoader.getInstance().displayImage(item.getBild_Statisch106x150(), imageThumbnail, mOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}					

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						String fileName = FileUtils.getFileBaseName(imageUri);
						// Saves under the article's own merchant id, using the base name of the
						// downloaded URI as the file name, and then shows the saved file so later
						// binds find it locally.
						FileUtils.saveImage(loadedImage, fileName, item.getMerchantId());
						File f = FileUtils.getThumbnailFile(item);						
						ImageLoader.getInstance().displayImage(FileUtils.getFileUriPath(f), imageThumbnail, mOptions, null);							
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});				
			}
		}

		TextView textNameBot = (TextView)itemView.findViewById(R.id.text_name_bot);
		// The prefix appears only for articles in the basket: amount 2 gives "2 x name", and
		// amount 0 gives just the name.
		String amountName = "";
		if(amount > 0) {
			amountName+= String.valueOf(amount) + " x ";
		}
		amountName+= item.getName_bot();

		textNameBot.setText(amountName);

		TextView textNameDt = (TextView)itemView.findViewById(R.id.text_name_dt);
		textNameDt.setText(item.getName_dt());

		TextView textZustand = (TextView)itemView.findViewById(R.id.text_zustand);
		textZustand.setText(item.getConditionText());

		TextView textTopf = (TextView)itemView.findViewById(R.id.text_topf);
		textTopf.setText(item.getTopf());

		TextView textPreis = (TextView)itemView.findViewById(R.id.text_preis);
		// A missing currency preference becomes an empty suffix. Two decimals are formatted in the
		// default locale and the suffix is appended directly, e.g. 12.0 gives "12.00" followed by
		// the suffix.
		String priceText =  Prefs.getInstance().getObject("currency", String.class);
		if(priceText == null) {
			priceText = "";
		}
		textPreis.setText(String.format("%.2f", item.getPreis()) + priceText);

		TextView textVerpackung = (TextView)itemView.findViewById(R.id.text_verpackung);
		textVerpackung.setText(item.getVerpackungseinheit());

		ImageButton buttonAdd = (ImageButton)itemView.findViewById(R.id.button_add);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Assortment.getAssortmentTitle gives a string resource id for this assortment,
				// which is resolved here when the click happens.
				mCallback.onAddArticleToBasketClicked(item, mContext.getString(Assortment.getAssortmentTitle(mAssortmentId)));
			}
		});

		ImageButton buttonRemove = (ImageButton)itemView.findViewById(R.id.button_remove);
		// The remove listener is attached only while the article is in the basket; otherwise the
		// button is hidden.
		if(amount > 0) {
			buttonRemove.setVisibility(View.VISIBLE);
			buttonRemove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCallback.onRemoveArticleFromBasketClicked(item);
				}
			});
		}
		else {
			buttonRemove.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Collects the live image and then the large static image, skipping null or empty URLs. The
	 * callback is called only if at least one URL remains; otherwise a debug line is logged.
	 */
	private void onThumbnailClicked(Article item) {
		ArrayList<String> imageUrls = new ArrayList<String>();
		if(item.getBild_Live() != null && !item.getBild_Live().equals("")) {
			imageUrls.add(item.getBild_Live());
		}				
		if(item.getBild_Statisch640x908() != null && !item.getBild_Statisch640x908().equals("")) {
			imageUrls.add(item.getBild_Statisch640x908());
		}				
		if(imageUrls.size() > 0) {
			mCallback.onButtonImageClicked(imageUrls);
		}
		else {
			L.d("No images for article available");
		}
	}

	/**
	 * Implemented by the owning screen. The adapter reports clicks only and does not change the
	 * basket itself.
	 */
	public interface SelectedAssortmentCallback {
		void onButtonImageClicked(ArrayList<String> imageUrls);		
		void onAddArticleToBasketClicked(Article article, String assortmentTitle);
		void onRemoveArticleFromBasketClicked(Article article);
	}
}

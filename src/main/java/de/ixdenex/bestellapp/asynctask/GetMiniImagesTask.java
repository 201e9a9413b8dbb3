/*
 * Downloads the 106x150 static image of each stored article on the background task thread and
 * saves each bitmap to disk under that article's merchant id. Articles come from the database, and
 * each one with an image URL is loaded synchronously through the shared image loader. Images that
 * fail to load are skipped, and the task still returns success.
 */
package de.ixdenex.bestellapp.asynctask;

import android.graphics.Bitmap;
import android.webkit.URLUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.util.FileUtils;

import java.util.List;

public class GetMiniImagesTask extends GroundyTask {

	@Override
	protected TaskResult doInBackground() {

		// Get all articles from DB
		List<Article> articles = DatabaseManager.getInstance().getAllArticles();

		// Loop through Articles, download image
		for (Article article : articles) {
			if (article != null && article.getBild_Statisch106x150() != null) {
				Bitmap image = requestImage(article.getBild_Statisch106x150());
				if (image != null) {
					// Save image to disk
					int merchantId = article.getMerchantId();
					// With no content disposition or MIME type given, the name comes from the URL
					// alone, so articles sharing an image URL get the same file name.
					String filename = URLUtil.guessFileName(article.getBild_Statisch106x150(), null, null);
					FileUtils.saveImage(image, filename, merchantId);
				}
			}
		}
		
		return succeeded();
	}

	/********************************************************************
	 * 
	 * helpers
	 * 
	 ********************************************************************/
	
	private Bitmap requestImage(String url) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

}

package de.ixdenex.bestellapp.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.webkit.URLUtil;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.BasketEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Some methods for working with thumbnail files
 */
public class FileUtils {

	/**
	 * Returns the directory where the thumbnails for the given merchant are getting saved
	 * @param merchantId the id of the merchant
	 */
	public static File getThumbnailDirectory(int merchantId) {
		ContextWrapper cw = new ContextWrapper(AppContext.getContext());
		// getDir creates the directory if it is missing, with one directory per merchant id.
		return cw.getDir("images_" + merchantId, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the file uri schema
	 */
	public static String getFileUriPath(File file) {
		if(file == null) {
			return "";
		}
		return "file://" + file.getAbsolutePath();
	}

	/**
	 * Returns the base file name without path from the given file name
	 */
	public static String getFileBaseName(String fileName) {
		// With no content disposition or mime type, the name comes from the last path segment of
		// the URL.
		return URLUtil.guessFileName(fileName, null, null);
	}

	/**
	 * Returns the file by the given article's thumbnail image
	 */
	public static File getThumbnailFile(Article article) {
		String fileBaseName = getFileBaseName(article.getBild_Statisch106x150());
		// Both overloads must derive the same file name from the same image URL, so a saved
		// thumbnail is found from an article and from a basket entry.
		return new File(getThumbnailDirectory(article.getMerchantId()).getPath(), fileBaseName);
	}
	
	/**
	 * Returns the file by the given basket entry's thumbnail image
	 */
	public static File getThumbnailFile(BasketEntry basketentry, int merchantId) {
		String fileBaseName = getFileBaseName(basketentry.getBild_Statisch106x150());
		return new File(getThumbnailDirectory(merchantId).getPath(), fileBaseName);
	}

	/**
	 * Saves the given image under the given file name in the merchant's thumbnail directory
	 * @param icon the image to save
	 * @param path the file name
	 */
	public static void saveImage(Bitmap icon, String path, int merchantId) {
        File iconFile = new File(FileUtils.getThumbnailDirectory(merchantId), path);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(iconFile);
            // PNG is lossless, so the quality value 100 is ignored.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
        	L.e(e);
        } finally {
            // The stream is closed even when compress throws.
            try{
                if (out != null ) {
                    out.close();
                }
            } catch(IOException e) {
            	L.e(e);
            }
        }
	}
}

package de.ixdenex.bestellapp.asynctask;

import android.os.Bundle;

import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.sync.RequestProxy;
import de.ixdenex.bestellapp.util.CsvUtils;

import java.io.File;
import java.util.List;

/**
 * Replaces the selected merchant's articles with those parsed from a downloaded CSV. isOwnArticle
 * selects whether the own-article set or the regular set is replaced.
 */
public class SaveArticlesTask extends GroundyTask {

	@Override
	protected TaskResult doInBackground() {
		String csvFilePath = "";
		String msgFailed 	= "";
		boolean isOwnArticle = false;
		
		Bundle args = getArgs();
		
		// Are there all arguments included?
		if (args != null && args.containsKey("csvFilePath")) {
			csvFilePath = args.getString("csvFilePath");
		}
		else {
			// Without csvFilePath the task fails at once with an empty msgFailed. The default
			// message below is not applied, and the CSV file is not deleted.
			return failed().add("msgFailed", msgFailed);
		}
		
		if (args != null && args.containsKey("msgFailed")) {
			msgFailed = args.getString("msgFailed");
		}
		
		if (args != null && args.containsKey("isOwnArticle")) {
			isOwnArticle = args.getBoolean("isOwnArticle");
		}
		
		// A merchant must be selected; its id is dereferenced on the next line.
		Merchant merchant = Merchant.getSelectedMerchant();
		// Return CSV String parts as List containing Article models
		List<Article> articles = CsvUtils.getArticlesFromCsvFile(csvFilePath, merchant.getId(), isOwnArticle);
		// A null or empty parse leaves the stored articles untouched. Deletion only happens when
		// there is a replacement set.
		if (articles != null && articles.size() != 0) {

			// Delete the existing articles of this merchant
			DatabaseManager.getInstance().deleteAllArticlesOfMerchant(merchant, isOwnArticle);

			// Save all Articles to Database
			for (Article art : articles) {
				DatabaseManager.getInstance().addArticle(art);
			}

			// Delete File
			deleteCsvFile();
			
			// Check if we have to update Attributes (from Merchant 'Eigene Artikel')
			long count = DatabaseManager.getInstance().getNumberOfArticles(merchant, true);
			// Only a regular import with own articles present refreshes the own-list attributes.
			// An own-article import never does.
			if (count > 0 && !isOwnArticle) {
				DatabaseManager.getInstance().updateOwnListAttributes();
			}
			
			return succeeded();
		}
		else {
			deleteCsvFile();
			
			// Falls back to a generic message when the caller supplied none.
			if (msgFailed == null || msgFailed.length() == 0) {
				msgFailed = AppContext.getContext().getString(R.string.msg_could_not_load_articles);
			}
			
			return failed().add("msgFailed", msgFailed); 
		}
	}
	
	
	/********************************************************************
	 * 
	 * helpers
	 * 
	 ********************************************************************/
	
	/**
	 * Deletes the temporary stored CSV file.
	 * @return true if the file was deleted
	 */
	private boolean deleteCsvFile() {
		// Deletes the fixed local CSV name in the app's files directory, not csvFilePath. Callers
		// ignore the result.
		File file = new File(AppContext.getContext().getFilesDir(), RequestProxy.LOCAL_CSV_FILE_NAME);
		return file.delete();
	}
	
}

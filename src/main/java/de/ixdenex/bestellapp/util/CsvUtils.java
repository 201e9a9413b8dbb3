package de.ixdenex.bestellapp.util;

import android.os.Environment;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.prefs.Prefs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Some methods for working with the application specific csv download files
 */
public class CsvUtils {
	
	/**
	 * A file is accepted only if its first data row has at least this many columns. getArticle
	 * reads fixed columns 0 to 18 plus one column per CSV assortment.
	 */
	private static int CSV_IMPORT_COLUMN_SIZE = 48;
	private static char DELIMITER = ';';
	
	/**
	 * Returns the articles from the given csv file
	 * @param csvFilePath the path of the csv file
	 */
	public static List<Article> getArticlesFromCsvFile(String csvFilePath, int merchantId, boolean isOwnArticle) {
		// Never null: an unreadable or invalid file gives an empty list.
		ArrayList<Article> articleList = new ArrayList<Article>();
		try (CSVReader reader = new CSVReader(new FileReader(csvFilePath), DELIMITER)) {
			List<String[]> container = reader.readAll();
			
			//Check the file
			if(isValidImportCsv(container)) {
				// Starts at 1 to skip the header row.
				for(int i=1;i<container.size();i++) {
					String[] arr = container.get(i);
					Article article = getArticle(arr, merchantId, isOwnArticle);
					if(article != null) {
						articleList.add(article);
					}
				}
			}
		} catch (IOException e) {
			L.e(e);
		}
		return articleList;
	}
	
	/**
	 * Returns a single article with all the information.
	 * @param arr the array which contains all the information
	 * @return the article, or null for a row without the 19 fixed columns (e.g. a blank line)
	 */
	private static Article getArticle(String[] arr, int merchantId, boolean isOwnArticle) {
		if (arr.length < 19) {
			return null;
		}
		// Columns 0 to 18 have fixed positions; null cells become "".
		String zustand = arr[0] != null ? arr[0] : "";
		String ean = arr[1] != null ? arr[1] : "";
		String name_bot = arr[2] != null ? arr[2] : "";
		String name_dt = arr[3] != null ? arr[3] : "";
		String topf = arr[4] != null ? arr[4] : "";
		String verpackungseinheit = arr[5] != null ? arr[5] : "";
		String stueckVp = arr[6] != null ? arr[6] : "";
		
		//Price
		double preis = 0.0d;
		String strPreis = arr[7] != null ? arr[7] : "";
		if(strPreis != null && !strPreis.equals("")) {
			try {
				// E.g. "12,50 €" gives "12.50" and currency "€"; "12,50" alone keeps the default
				// "€".
				String[] priceArr = strPreis.replace(",", ".").trim().split(" ");
				
				strPreis = priceArr[0];
				
				String currency = "€";
				if(priceArr.length > 1) {
					currency = priceArr[1];
				}
				if(currency != null && !currency.equals("")) {
					// Saved for every row that has a price, so the last priced row decides the
					// stored currency.
					Prefs.getInstance().saveObject("currency", currency);
				}
				
				// A price that does not parse is logged and stays 0.0.
				preis = (strPreis != null && !strPreis.isEmpty()) ? Double.parseDouble(strPreis) : 0.0d;
			} catch(NumberFormatException e) {
				L.e(e);
			}
		}
		
		String bildStatisch106x150 = arr[8] != null ? arr[8] : "";
		String bildStatisch640x908 = arr[9] != null ? arr[9] : "";
		String bildLive = arr[10] != null ? arr[10] : "";
		String sortierung = arr[11] != null ? arr[11] : "";
		String bds = arr[12] != null ? arr[12] : "";
		String qualitaetsstufe = arr[13] != null ? arr[13] : "";
		String ausfuehrung1 = arr[14] != null ? arr[14] : "";
		String ausfuehrung2 = arr[15] != null ? arr[15] : "";
		String ausfuehrung3 = arr[16] != null ? arr[16] : "";
		String grundstammGrVon = arr[17] != null ? arr[17] : "";
		String grundstammGrBis = arr[18] != null ? arr[18] : "";
		// Always 29 characters (5 + 6 x 4); e.g. bds "123" contributes "00123".
		String san = getSan(bds, qualitaetsstufe, ausfuehrung1, ausfuehrung2, ausfuehrung3, grundstammGrVon, grundstammGrBis);

		//Find all different CSV assortments
		ArrayList<Assortment> allAssortments = Assortment.getAllCsvAssortments();
		ArrayList<Assortment> assortments = new ArrayList<Assortment>();

		// Assortment flags start at column 19, one per assortment in the order
		// getAllCsvAssortments returns. A short row stops the loop and leaves the remaining
		// assortments unset.
		int index = 18;
		for (Assortment assortment : allAssortments) {
			index++;
			
			if(index >= arr.length) {
				break;
			}

			if(isSortiment(arr[index])) {
				assortments.add(assortment);
			}
		}

		return new Article(-1, merchantId, isOwnArticle, zustand, ean, bds, name_bot, name_dt, topf, verpackungseinheit, stueckVp, preis, bildStatisch106x150, bildStatisch640x908, bildLive, sortierung, san, assortments);
	}
	
	/**
	 * Returns the san built from the given parameters
	 */
	private static String getSan(String bds, String qualitaetsstufe, String ausfuehrung1, String ausfuehrung2, String ausfuehrung3, String grundstammGrVon, String grundstammGrBis) {
		String san = "";
		
		san += getFormattedNumber(bds, 5);
		san += getFormattedNumber(qualitaetsstufe, 4);
		san += getFormattedNumber(ausfuehrung1, 4);
		san += getFormattedNumber(ausfuehrung2, 4);
		san += getFormattedNumber(ausfuehrung3, 4);
		san += getFormattedNumber(grundstammGrVon, 4);
		san += getFormattedNumber(grundstammGrBis, 4);
		
		return san;
	}
	
	/**
	 * Extends the input string by leading 0 or cuts it to match the given length 
	 * @param str the String that should be formatted
	 * @param length to which length the String should be extended
	 * @return the formatted string 
	 */
	private static String getFormattedNumber(String str, int length) {
		String result = str;
		
		// E.g. length 4: "12" gives "0012", "" gives "0000", "123456" gives "1234"; a string of
		// exactly that length is returned unchanged.
		if(result.length() < length) {
			while(result.length() <= length-1) {
				result = "0" + result;
			}
		}
		else {
			result = result.substring(0, length);
		}
		
		return result;
	}

	/**
	 * Returns true if the given string is a sortiment
	 */
	private static boolean isSortiment(String csvStr) {
		// Only a lowercase "x" marks the assortment; "X" or " x" do not.
		return (csvStr != null && csvStr.equals("x"));
	}

	/**
	 * Returns true if the given csv rows contain a valid article list
	 */
	private static boolean isValidImportCsv(List<String[]> container) {
		boolean isValid = false;

		// Needs a header row plus at least one data row.
		if(container.size() > 1) {
			String[] singleArticleArray = container.get(1);

			if(singleArticleArray != null && singleArticleArray.length >= CSV_IMPORT_COLUMN_SIZE) {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Returns the path of the created csv file for the given BasketEntry list
	 */
	public static String getOrderCsvFile(List<BasketEntry> basketentries) {
		String path = null;
		
		try {	
			if(basketentries != null && basketentries.size() > 0) {
				// Fixed name in the external storage root, so each export replaces the previous
				// one. A null or empty list, or a failed write, gives null.
				path = Environment.getExternalStorageDirectory() + File.separator + "Bestellung.csv"; 

				CSVWriter writer = new CSVWriter(new FileWriter(path), DELIMITER);

				//headlines
				String[] headlines = {
						AppContext.getContext().getString(R.string.csv_export_amount),
						AppContext.getContext().getString(R.string.csv_export_packing_unit),
						AppContext.getContext().getString(R.string.csv_export_name_bot),
						AppContext.getContext().getString(R.string.csv_export_pot),
						AppContext.getContext().getString(R.string.csv_export_condition),
						AppContext.getContext().getString(R.string.csv_export_assortment),
						AppContext.getContext().getString(R.string.csv_export_ordering),
						AppContext.getContext().getString(R.string.csv_export_ean)
				};
				// Header order must match the field order of each line below.
				writer.writeNext(headlines);

				//write entries
				for(BasketEntry entry : basketentries) {
					String[] line = {
							String.valueOf(entry.getMenge()),
							entry.getVerpackungseinheit(),
							entry.getName_bot(),
							entry.getTopf(),
							AppContext.getContext().getString(entry.getConditionText()),
							entry.getSortiment(),
							entry.getSortierung(),
							entry.getEAN()
					};
					writer.writeNext(line);
				}

				writer.close();
			}
		}
		catch (IOException e) {
			L.e(e);
			path = null;
		}
		
		return path;
	}
}

package de.ixdenex.bestellapp.asynctask;

import android.net.Uri;
import android.os.Bundle;

import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.model.Customer;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.util.CsvUtils;
import de.ixdenex.bestellapp.util.GbfUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Returns all necessary information to create an Order 
 */
public class GetOrderDataTask extends GroundyTask {

	/**
	 * Builds the CSV and GBF order files from the current basket and returns both as file URIs
	 * under "data".
	 */
	@Override
	protected TaskResult doInBackground() {

		// Get BasketEntries from DB
		List<BasketEntry> basketEntries = DatabaseManager.getInstance().getAllBasketEntries();

		// Set actual date as delivery date.
		Date deliveryDate = new Date();

		// Get notice 
		Bundle args = getArgs();
		// An absent "notice" argument leaves an empty notice rather than null.
		String notice = "";
		if (args != null && args.containsKey("notice"))  {
			notice = args.getString("notice");
		}

		// Generate CSV file with all BasketEntries in it
		String csvFileLocation = CsvUtils.getOrderCsvFile(basketEntries);
		
		// Generate GBF file with all BasketEntries in it
		GbfUtils gbfUtils = new GbfUtils(basketEntries, deliveryDate, Customer.getCustomer(), Merchant.getSelectedMerchant(), notice);
		String gbfFileLocation = gbfUtils.getOrderGbfFile(basketEntries);
		
		// Order matters to readers of "data": index 0 is the CSV file and index 1 is the GBF file.
		ArrayList<Uri> emailAttachments = new ArrayList<Uri>();
		
		emailAttachments.add(Uri.fromFile(new File(csvFileLocation)));
		emailAttachments.add(Uri.fromFile(new File(gbfFileLocation)));

		// The list is cast so it is stored as a Serializable value in the result.
		return succeeded().add("data", (Serializable) emailAttachments);
	}
	
	
}

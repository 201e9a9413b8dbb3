package de.ixdenex.bestellapp.sync;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.util.DeviceUtils;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Does all the work with the apis
 */
public class RequestProxy {
	/**
	 * This name is both the private file that gets written and the suffix of the path posted to
	 * listeners, so both must stay in step.
	 */
	public static String LOCAL_CSV_FILE_NAME = "download_list.csv";

	//Volley request queue
	private RequestQueue mRequestQueue;

	/**
	 * Initializes the RequestProxy
	 */
	RequestProxy(Context context) {
		// Each RequestProxy owns its own queue, so cancelRequests only reaches requests added
		// through this instance.
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Cancels all requests with the given tag
	 * @param tag the tag that the requests have with which you want to cancel them
	 */
	public void cancelRequests(String tag) {
		// Canceled requests no longer deliver their response or error, so no received event is
		// posted for them.
		mRequestQueue.cancelAll(tag);
	}

	/**
	 * Requests the articles of the given merchant
	 * 
	 * @param merchant the merchant whose articles will be returned
	 * @param tag the tag with which the request will be sent. By this tag, the request can be canceled from outside
	 */
	public void requestMerchantArticles(Merchant merchant, String tag) {
		//Check for internet connection
		if (!DeviceUtils.isNetworkAvailable()) {
			// When offline no request is queued and only the no-network event is posted, never a
			// received event.
			EventBus.getDefault().post(new Event.NoNetworkAvailableEvent());
		}
		else {
			String url = merchant.getCsvUrl();
			StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if(writeCsvFile(response)) {
						// Listeners get the absolute path of the written file; an empty string
						// means the download or the write failed.
						EventBus.getDefault().post(new Event.MerchantArticlesReceivedEvent(AppContext.getContext().getFilesDir() + File.separator + LOCAL_CSV_FILE_NAME));	
					}
					else {
						EventBus.getDefault().post(new Event.MerchantArticlesReceivedEvent(""));
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					L.e("Error: " + error.getMessage());
					// A network error is reported the same way as a failed write: an empty path.
					EventBus.getDefault().post(new Event.MerchantArticlesReceivedEvent(""));
				}
			});

			//the tag is used to cancel the request
			strReq.setTag(tag);

			//Add the request to the queue
			mRequestQueue.add(strReq);
		}
	}

	/**
	 * Writes the given string into the download_list.csv file
	 * @param response the string that should be saved into the file
	 * @return true if it was successful otherwise false
	 */
	private boolean writeCsvFile(String response) {
		boolean result = false;

		try {
			// Undoes a Latin-1 decode of UTF-8 bytes, e.g. "ü" arriving as the two chars "Ã¼"
			// gives back bytes C3 BC and becomes "ü" again. This assumes the body was UTF-8.
			byte[] encodedString = response.getBytes("ISO-8859-1"); //take the ISO-8859-1 (latin) bytes of the response
            response = new String(encodedString, "UTF-8"); //and decode them again as UTF-8
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// MODE_PRIVATE replaces any earlier download list with this one.
		try (final FileOutputStream fos = AppContext.getContext().openFileOutput(LOCAL_CSV_FILE_NAME, Context.MODE_PRIVATE)) {
			// Written in the platform default charset, which is also what the FileReader in
			// CsvUtils reads with.
			fos.write(response.getBytes());

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Requests the password of the given merchant
	 * 
	 * @param merchant the merchant whose password will be requested
	 * @param tag the tag with which the request will be sent. By this tag, the request can be canceled from outside
	 */
	public void requestMerchantPassword(Merchant merchant, String tag) {
		//Check for internet connection
		if (!DeviceUtils.isNetworkAvailable()) {
			EventBus.getDefault().post(new Event.NoNetworkAvailableEvent());
		}
		else {
			String url = merchant.getPasswordUrl();
			StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// The raw body is posted as the password; an empty string means the request
					// failed.
					EventBus.getDefault().post(new Event.MerchantPasswordReceivedEvent(response));
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					L.e("Error: " + error.getMessage());
					EventBus.getDefault().post(new Event.MerchantPasswordReceivedEvent(""));
				}
			});

			//the tag is used to cancel the request
			strReq.setTag(tag);

			//Add the request to the queue
			mRequestQueue.add(strReq);
		}
	}
}

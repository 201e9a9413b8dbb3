package de.ixdenex.bestellapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.devspark.appmsg.AppMsg;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.logging.L;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
	
	/**
	 * Returns true if the device has network connection
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network; being connected does not prove the server is
		// reachable.
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}
	
	/**
	 * Returns the url for this app on google play
	 * @return the url
	 */
	public static String getGooglePlayUrl() {
		// The market scheme opens the Play Store app rather than a browser.
		return "market://details?id=" + AppContext.getContext().getPackageName();
	}
	
	
	/**
	 * Returns the app name
	 */
	public static String getAppName() {
		//Get application's name
		final PackageManager lPackageManager = AppContext.getContext().getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		try {
			lApplicationInfo = lPackageManager.getApplicationInfo(AppContext.getContext().getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			L.e(e);
		}
		// Falls back to a fixed name when the app's own package cannot be looked up.
		return (lApplicationInfo != null ? (String) lPackageManager.getApplicationLabel(lApplicationInfo) : "Bestell-App");
	}
	
	/**
	 * Returns the app's version name
	 */
	public static String getAppVersionName() {
		String versionName = "";
		try {
			PackageInfo pInfo = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0);
			
			// Stays "" if the lookup fails.
			versionName = pInfo.versionName;
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		
		return versionName;
	}
	
	/**
	 * Starts a mail composer with the given parameters
	 * @return true if started successful otherwise false
	 */
	public static boolean startMailComposer(Activity activity, String emailAddress, String subject, String body) {
		boolean startedSuccessful = true;
		
		try {   
			Intent intent = new Intent(Intent.ACTION_SEND);  
			intent.setType("text/html");  
			// EXTRA_EMAIL expects an array of addresses, even for a single one.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress}); 
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			// Throws when no app handles ACTION_SEND; that case shows an alert and returns false.
			activity.startActivity(intent);
		}
		catch (Exception e) {
			AppMsg.makeText(activity, activity.getString(R.string.msg_could_not_open_mail_composer), AppMsg.STYLE_ALERT).show();
			startedSuccessful = false;
		}

		return startedSuccessful;
	}
	
	/**
	 * Returns true if the app has the given permission
	 * @param permission permission to check android permission e.g. permission.BLUETOOTH
	 * @return true if permission is granted
	 */
	public static boolean hasPermission(String permission) {
		Context context = AppContext.getContext();
		PackageManager pm = context.getPackageManager();
		
		int hasPerm = pm.checkPermission(
		        permission, 
		        context.getPackageName());
		
		// checkPermission answers only granted or denied for this package.
		return hasPerm==PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Returns the md5 hash for the given string, or an empty string if an error occurred
	 */
	public static String getMd5Hash(String value) {
		String md5str = "";
		
		try {
			//Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, so the same text hashes alike only under the same
			// charset.
			digest.update(value.getBytes());
			
			// Signum 1 keeps the number positive. toString(16) drops leading zeros, e.g. a digest
			// starting with byte 0x0a gives 31 chars, which the loop pads back to 32.
			md5str = new BigInteger(1, digest.digest()).toString(16);

			while(md5str.length() < 32) {
				md5str = "0" + md5str;
			}
  		} catch (NoSuchAlgorithmException e) {
			L.e(e);
		}
		
		return md5str;
	}
}

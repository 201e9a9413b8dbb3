package de.ixdenex.bestellapp;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.ixdenex.bestellapp.persistence.DatabaseManager;

/**
 * The application: holds the context that the rest of the app reads, opens the database and sets
 * up the image loader.
 */
public class AppContext extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		DatabaseManager.init(context);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static Context getContext() {
		return context;
	}
}

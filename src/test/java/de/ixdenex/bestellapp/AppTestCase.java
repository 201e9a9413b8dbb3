package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.sync.RequestManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

import merchantserver.MerchantServer;

/**
 * Base of the app's tests: a fresh app for each test (the app's singletons outlive a test in
 * Robolectric, so they are dropped and AppContext starts again), and the merchant server stand-in
 * on the port that the app's setting names, started here unless it is already running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final int SERVER_PORT = 8765;

	@BeforeClass
	public static void startMerchantServer() throws Exception {
		try {
			new Socket("127.0.0.1", SERVER_PORT).close();
		} catch (Exception notRunning) {
			MerchantServer.start(SERVER_PORT, new File("stubs/server/data"));
		}
	}

	@Before
	public void startFreshApp() throws Exception {
		DatabaseManager oldDatabase = DatabaseManager.getInstance();
		if (oldDatabase != null) {
			Field helper = DatabaseManager.class.getDeclaredField("helper");
			helper.setAccessible(true);
			((android.database.sqlite.SQLiteOpenHelper) helper.get(oldDatabase)).close();
		}
		setStatic(DatabaseManager.class, "instance", null);
		setStatic(Prefs.class, "instance", null);
		setStatic(RequestManager.class, "instance", null);
		setStatic(EventBus.class, "defaultInstance", null);
		ImageLoader.getInstance().destroy();
		AppMsg.cancelAll();
		RuntimeEnvironment.getApplication().onCreate();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper until the condition holds (background work answers through it).
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/**
	 * True when the activity's window shows this text (views, AppMsg messages), running the main looper until it does.
	 */
	protected static boolean showsText(android.app.Activity activity, String text) {
		// Task by task: a message may be gone again by the end of an idle, as frames move the clock.
		for (int i = 0; i < 1000; i++) {
			if (showsText(activity.getWindow().getDecorView(), text)) return true;
			if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() == 0) break;
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return showsText(activity.getWindow().getDecorView(), text);
	}

	/**
	 * True when a shown TextView in the tree holds exactly this text.
	 */
	protected static boolean showsText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** The lifecycle of the assortment screen that startAssortmentScreen last started. */
	protected static ActivityController<MainActivity> assortmentScreen;

	/**
	 * The app started again with this merchant selected and unlocked: the assortment screen.
	 */
	protected static MainActivity startAssortmentScreen(int merchantId) {
		Prefs.getInstance().saveObject("firstUsageShown", true);
		Merchant.getMerchantById(merchantId).setPasswordEnteredSuccessful();
		Merchant.saveSelectedMerchant(merchantId);
		assortmentScreen = Robolectric.buildActivity(MainActivity.class).setup();
		return assortmentScreen.get();
	}

	/**
	 * Taps "load list" and waits until the list has been saved or refused.
	 */
	protected static void loadList(final MainActivity main) throws Exception {
		main.findViewById(R.id.button_loadlist).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
		waitFor(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
	}
}

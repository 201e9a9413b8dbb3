package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.activity.ScanActivity;
import de.ixdenex.bestellapp.persistence.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Job 11: a barcode scanned with the camera puts its article into the basket. The camera is
 * Robolectric's; the preview frame that it would deliver is made here from the EAN.
 */
public class ScanTest extends AppTestCase {

	/**
	 * A grey-scale preview frame showing the barcode inside the scanner's framing rectangle.
	 */
	private static byte[] previewFrame(ZXingScannerView scanner, String ean, Camera camera) throws Exception {
		int width = camera.getParameters().getPreviewSize().width;
		int height = camera.getParameters().getPreviewSize().height;
		boolean portrait = DisplayUtils.getScreenOrientation(scanner.getContext()) == Configuration.ORIENTATION_PORTRAIT;
		// In portrait the scanner turns the frame by 90 degrees before it decodes.
		Rect rect = portrait ? scanner.getFramingRectInPreview(height, width) : scanner.getFramingRectInPreview(width, height);
		BitMatrix bars = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, rect.width(), 1);
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int column = (portrait ? height - 1 - y : x) - rect.left;
				boolean black = column >= 0 && column < rect.width() && bars.get(column * bars.getWidth() / rect.width(), 0);
				frame[y * width + x] = (byte) (black ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void scannedEanIsAddedToTheBasket() throws Exception {
		final MainActivity main = BasketTest.openCompleteAssortment(10);
		shadowOf(main).clickMenuItem(R.id.action_scan);
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

		ActivityController<MainActivity> behind = assortmentScreen.pause();
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scan).setup();
		behind.stop();
		ScanActivity activity = controller.get();
		final ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> scanner.getChildCount() > 0);
		// Once its surface is ready the preview starts and sets the camera's preview size.
		((CameraPreview) scanner.getChildAt(0)).showCameraPreview();
		Camera camera = Camera.open();

		scanner.onPreviewFrame(previewFrame(scanner, "4012345000016", camera), camera);
		assertTrue(showsText(activity, activity.getString(R.string.msg_article_added_to_basket)));
		assertEquals(1, DatabaseManager.getInstance().getBasketEntry(
				DatabaseManager.getInstance().getArticle(10, "4012345000016", false).getId()).getMenge());

		AppMsg.cancelAll();
		scanner.onPreviewFrame(previewFrame(scanner, "4000000000006", camera), camera);
		assertTrue(showsText(activity, activity.getString(R.string.msg_no_article_found_for_ean)));
		assertEquals(1, DatabaseManager.getInstance().getNumberOfArticlesInBasket());

		// Back on the assortment screen the row and the footer show the scanned article.
		controller.pause();
		behind.restart().resume();
		controller.stop().destroy();
		waitFor(() -> BasketTest.row(main, "1 x " + BasketTest.ACHILLEA) != null);
		assertEquals(String.format("%.2f", 21.0) + "€", BasketTest.footerValue(main));
		assertEquals("1", ((TextView) main.findViewById(R.id.text_traycount)).getText().toString());
	}
}

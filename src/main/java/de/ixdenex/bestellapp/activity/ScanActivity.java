package de.ixdenex.bestellapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.devspark.appmsg.AppMsg;
import com.google.zxing.Result;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans EAN barcodes with the camera and puts each scanned article into the basket.
 */
public class ScanActivity extends Activity implements ZXingScannerView.ResultHandler {

	private ZXingScannerView scannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scannerView = new ZXingScannerView(this);
		setContentView(scannerView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

	@Override
	protected void onPause() {
		scannerView.stopCamera();
		super.onPause();
	}

	@Override
	public void handleResult(Result result) {
		// The same lookup and messages as the EAN entry of SelectedAssortmentFragment.
		boolean added = DatabaseManager.getInstance().addArticleToBasket(Merchant.getSelectedMerchant().getId(),
				result.getText(), 10, 1L);
		AppMsg appMsg = AppMsg.makeText(this,
				added ? R.string.msg_article_added_to_basket : R.string.msg_no_article_found_for_ean,
				added ? AppMsg.STYLE_INFO : AppMsg.STYLE_ALERT);
		appMsg.setDuration(300);
		appMsg.show();
		scannerView.resumeCameraPreview(this);
	}
}

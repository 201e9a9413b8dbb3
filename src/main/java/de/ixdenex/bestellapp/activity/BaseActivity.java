package de.ixdenex.bestellapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.devspark.appmsg.AppMsg;
import com.telly.groundy.Groundy;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.asynctask.SaveArticlesTask;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.model.Merchant;
import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * Host of the app's fragments. While resumed it answers the events they post: the action bar
 * title, the fullscreen loading animation (layout view_loading), a missing network, and a
 * downloaded article list, which SaveArticlesTask saves for the selected merchant.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	protected void showLoadingAnimation(boolean enabled) {
		findViewById(R.id.loading).setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void onEvent(Event.SetActionBarTitleEvent event) {
		setTitle(event.mTitle);
	}

	public void onEvent(Event.ShowFullscreenLoadingAnimationEvent event) {
		showLoadingAnimation(event.enabled);
	}

	public void onEvent(Event.NoNetworkAvailableEvent event) {
		showLoadingAnimation(false);
		AppMsg.makeText(this, R.string.msg_no_network, AppMsg.STYLE_ALERT).show();
	}

	public void onEvent(Event.MerchantArticlesReceivedEvent event) {
		Bundle args = new Bundle();
		args.putString("csvFilePath", event.csvFilePath);
		Groundy.create(SaveArticlesTask.class).callback(this).args(args).queueUsing(this);
	}

	@OnSuccess(SaveArticlesTask.class)
	public void onArticlesSaved() {
		Merchant.getSelectedMerchant().setLastListRequestDate(new Date());
		showLoadingAnimation(false);
		EventBus.getDefault().post(new Event.MerchantArticlesSavedEvent());
	}

	@OnFailure(SaveArticlesTask.class)
	public void onArticlesNotSaved(@Param("msgFailed") String msgFailed) {
		showLoadingAnimation(false);
		AppMsg.makeText(this, msgFailed, AppMsg.STYLE_ALERT).show();
	}
}

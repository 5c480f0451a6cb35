package com.talvotra.fixi_handler.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.talvotra.fixi_handler.customviews.ProgressHUD;

/**
 * The base of the app's screens: action bar, navigation, fragments and the progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

	protected void initializeActionBar() {
		initializeActionBar(getSupportActionBar());
	}

	protected void initializeActionBar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	protected void showActionBar() {
		showActionBar(getSupportActionBar());
	}

	protected void showActionBar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.show();
		}
	}

	protected void hideActionbar() {
		hideActionbar(getSupportActionBar());
	}

	protected void hideActionbar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	protected void loadActivity(Context context, Class<?> activityClass, Bundle extras, int flags, String action) {
		Intent intent = new Intent(context, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (flags != 0) {
			intent.setFlags(flags);
		}
		if (action != null) {
			intent.setAction(action);
		}
		context.startActivity(intent);
	}

	public void loadActivityForResult(Activity activity, Class<?> activityClass, int requestCode, Bundle bundle) {
		Intent intent = new Intent(activity, activityClass);
		intent.putExtra("bundle", bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	protected void loadFragment(Fragment fragment, int containerId, String tag, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(containerId, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		transaction.commit();
	}

	private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			stopProgressBarHUD(BaseActivity.this);
			onBackPressed();
		}
	};

	protected void startProgressbarHUD(Context context, String message, boolean isCancelable) {
		ProgressHUD.show(context, message, true, isCancelable, onCancelListener);
	}

	protected void stopProgressBarHUD(Context context) {
		if (ProgressHUD.dialog != null) {
			ProgressHUD.dialog.dismiss();
		}
	}
}

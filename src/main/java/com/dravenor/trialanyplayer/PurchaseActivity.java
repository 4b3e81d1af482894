package com.dravenor.trialanyplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.player.anyplayertrial.R;

/**
 * Says what the full edition gives and opens its store page. Buying happens there; nothing is
 * unlocked here, so MainActivity.isPurchased stays false.
 */
public class PurchaseActivity extends Activity {
	private final String PRO_PNAME = "com.player.anyplayer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (((MyApp) getApplication()).getPlayListTheme() == 1) {
			setTheme(R.style.playList_theme_white);
		}
		setContentView(R.layout.activity_purchase);

		findViewById(R.id.purchase_store).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_PNAME)));
			}
		});
	}
}

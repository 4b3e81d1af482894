/*
 * Stands for the mp3 cutter, a separate part of the larger program (not in this project) that the
 * song menu's "edit" opens by class name with the song's path as the intent's data: a plain screen
 * that shows the path of the file it was given. AppHarness.installFakeMedia registers it with
 * Robolectric's package manager.
 */
package com.dravenor.mp3Cutting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AnyPlayerCutterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView path = new TextView(this);
		path.setText(getIntent().getData().getPath());
		setContentView(path);
	}
}

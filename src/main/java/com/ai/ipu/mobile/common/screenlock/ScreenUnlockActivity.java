/*
 * Shows the gesture view in unlock mode and checks each finished gesture against the password
 * stored in the LocusPassword preferences. A match returns result code 2 with the stored
 * dataParam. The forget link returns code 3 and echoes the forgetPageAction extra the screen was
 * started with.
 */
package com.ai.ipu.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.R;

/**
 * 手势解锁：手势与LocusPassword中保存的一致时以结果码2返回设置时的dataParam；
 * 点"忘记手势密码"以结果码3返回forgetPageAction
 */
public class ScreenUnlockActivity extends Activity implements LocusPassView.OnCompleteListener {

	private TextView tip;
	private LocusPassView locus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_lock);
		tip = (TextView) findViewById(R.id.lock_tip);
		tip.setText(R.string.lock_unlock);
		locus = (LocusPassView) findViewById(R.id.locus_view);
		locus.setOnCompleteListener(this);
		View forget = findViewById(R.id.lock_forget);
		forget.setVisibility(View.VISIBLE);
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(3, new Intent().putExtra("forgetPageAction", getIntent().getStringExtra("forgetPageAction")));
				finish();
			}
		});
	}

	@Override
	public void onComplete(String password) {
		SharedPreferences settings = getSharedPreferences("LocusPassword", MODE_PRIVATE);
		// A missing stored password reads as null, which never equals the drawn string, so every
		// attempt then fails.
		if (password.equals(settings.getString("password", null))) {
			setResult(2, new Intent().putExtra("dataParam", settings.getString("dataParam", null)));
			finish();
		} else {
			// On a wrong gesture the screen stays open; the red gesture clears on the next press.
			locus.markError();
			tip.setText(R.string.lock_wrong);
		}
	}
}

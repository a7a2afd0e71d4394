/*
 * Records a gesture password in two passes: the first gesture is held in first, and the second
 * must match it. On a match, the password, a lockState of "1" and the caller's dataParam go into
 * the LocusPassword preferences that the unlock screen reads, and result code 1 is returned. A
 * mismatch resets first, so the user starts over from the first pass.
 */
package com.ai.ipu.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ai.ipu.mobile.R;

/**
 * 设置手势密码：画两次相同的手势后保存到SharedPreferences LocusPassword，以结果码1返回dataParam
 */
public class SetScreenLockActivity extends Activity implements LocusPassView.OnCompleteListener {

	private TextView tip;
	private LocusPassView locus;
	private String first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_lock);
		tip = (TextView) findViewById(R.id.lock_tip);
		tip.setText(R.string.lock_draw);
		locus = (LocusPassView) findViewById(R.id.locus_view);
		locus.setOnCompleteListener(this);
	}

	@Override
	public void onComplete(String password) {
		if (first == null) {
			first = password;
			locus.clear();
			tip.setText(R.string.lock_again);
		} else if (first.equals(password)) {
			String dataParam = getIntent().getStringExtra("dataParam");
			getSharedPreferences("LocusPassword", MODE_PRIVATE).edit().putString("password", password)
					.putString("lockState", "1").putString("dataParam", dataParam).commit();
			setResult(1, new Intent().putExtra("dataParam", dataParam));
			finish();
		} else {
			first = null;
			locus.markError();
			tip.setText(R.string.lock_mismatch);
		}
	}
}

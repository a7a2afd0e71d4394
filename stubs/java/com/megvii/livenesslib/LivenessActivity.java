// Stand-in for Face++'s liveness screen (camera check under the vendor's licence, not served): answers
// not verified (resultcode 1, no images).
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LivenessActivity extends Activity {

    /** Base64 images of a passed check; only a test's own call sets them, and then the check passes. */
    public static String img, imgBest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent().putExtra("result", "{\"resultcode\":" + (img == null ? 1 : 0) + "}");
        if (img != null) {
            result.putExtra("img", img).putExtra("img_best", imgBest);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}

/*
 * Test screen with one button that starts the single-scan capture activity through the
 * dynamic-load plugin manager instead of a normal intent.
 */
package com.ai.ipu.scan.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

public class TestActivity extends Activity{
    Button btnDynamicOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        btnDynamicOpen = (Button) findViewById(R.id.btn_dynamic);
        btnDynamicOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DLPluginManager manager = DLPluginManager.getInstance(TestActivity.this);
                // The plugin is addressed by its package name together with the activity class,
                // and the manager launches it on behalf of this activity.
                DLIntent dlIntent = new DLIntent("com.ai.ipu.scan", CaptureSingleActivity.class);
                manager.startPluginActivity(TestActivity.this, dlIntent);
            }
        });
    }
}

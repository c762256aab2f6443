/*
 * Minimal AppCompat screen that only inflates the activity_test layout, with no other setup or
 * behaviour.
 */
package com.belmelix.colourmedia.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixberix.colourmedia.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}

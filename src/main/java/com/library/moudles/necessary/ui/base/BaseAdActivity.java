package com.library.moudles.necessary.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the library's screens. Each screen has its own Toolbar in its layout.
 */
public class BaseAdActivity extends AppCompatActivity {

    /**
     * Makes the screen's toolbar its support action bar.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}

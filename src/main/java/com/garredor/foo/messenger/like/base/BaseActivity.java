package com.garredor.foo.messenger.like.base;

import com.library.moudles.necessary.ui.base.BaseAdActivity;

/**
 * Base of the app's screens: the library's base, whose setupToolbar makes the screen's toolbar its
 * support action bar.
 */
public class BaseActivity extends BaseAdActivity {
}

package com.garredor.foo.messenger.like.base;

import android.support.v4.app.Fragment;

/**
 * Base of MainActivity's tab pages.
 */
public class BaseFragment extends Fragment {
}

/*
 * Declares the callback through which a loader hands back the chat apps it found, as a LinkedList.
 */
package com.garredor.foo.messenger.like.appuse;

import java.util.LinkedList;

public interface ChatAppLoader {

    interface OnAppsLoadedListener {
        void onAppsLoaded(LinkedList<ChatAppBean> apps);
    }
}

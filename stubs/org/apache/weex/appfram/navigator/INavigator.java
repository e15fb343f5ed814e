// Stand-in for the Weex SDK interface org.apache.weex.appfram.navigator.INavigator.
package org.apache.weex.appfram.navigator;

import android.app.Activity;

public interface INavigator {
    boolean push(Activity activity, String param);

    boolean pop(Activity activity, String param);
}

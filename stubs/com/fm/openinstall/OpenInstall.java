// Plain stand-in for the OpenInstall SDK's entry point com.fm.openinstall.OpenInstall (SDK not served here).
// preInit only prepares the SDK, before the user's consent; the stand-in has nothing to prepare.
package com.fm.openinstall;

import android.content.Context;

public class OpenInstall {
    public static void preInit(Context context) {
    }
}

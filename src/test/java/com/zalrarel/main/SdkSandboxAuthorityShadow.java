package com.zalrarel.main;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap: LocalActivityManager.startActivity asks whether the intent is an SDK-sandbox
 * activity, which needs a system context Robolectric lacks. No intent of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxAuthorityShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent is treated as an ordinary one, so the LocalActivityManager starts the child
		// in place.
		return false;
	}
}

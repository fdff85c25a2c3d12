package com.zalrarel.main;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host gap: Robolectric's ShadowActivityGroup answers getCurrentActivity() with a field only
 * tests set; this gives back the real answer, the child the LocalActivityManager shows.
 */
@Implements(ActivityGroup.class)
public class HostedActivityGroupShadow extends ShadowActivityGroup {
	@RealObject
	private ActivityGroup group;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		// The answer follows every switch of screen the app makes through the group's
		// LocalActivityManager.
		return group.getLocalActivityManager().getCurrentActivity();
	}
}

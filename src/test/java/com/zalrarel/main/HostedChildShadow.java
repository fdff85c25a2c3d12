package com.zalrarel.main;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host gap: Robolectric's ShadowActivity answers getParent() with a field only tests set; this
 * gives back the real parent, the ActivityGroup whose LocalActivityManager started the child.
 */
@Implements(Activity.class)
public class HostedChildShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		// mParent is set when the LocalActivityManager starts the child. An activity started on
		// its own has it null.
		return ReflectionHelpers.getField(activity, "mParent");
	}
}

/*
 * Shows the additem_layout screen; no views or listeners are wired here.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.os.Bundle;

public class ASetSize extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additem_layout);
    }
}

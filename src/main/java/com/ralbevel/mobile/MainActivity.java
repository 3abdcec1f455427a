/*
 * Hosts the recharge fragment as the whole content view and keeps a static reference to itself as
 * a Context.
 */
package com.ralbevel.mobile;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class MainActivity extends SherlockFragmentActivity {

	public static Context contMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contMain = this;
		// On recreation the fragment manager restores the fragment, so adding it again would stack
		// a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FragmentRecharge()).commit();
		}
	}
}

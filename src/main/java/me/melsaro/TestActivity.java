/*
 * Shows the people-list side menu layout on its own screen, with no other behavior.
 */
package me.melsaro;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_list_side_menu);
	}
}

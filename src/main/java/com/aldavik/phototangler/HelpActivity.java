/*
 * Shows the help layout with an options menu whose Return item finishes the activity, going back
 * to the one that started it.
 */
package com.aldavik.phototangler;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the help document; its menu item returns to the canvas.
 */
public class HelpActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_help, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val = true;
        switch (item.getItemId()) {
            case R.id.menu_help_return:
				finish();
			    break;
            default:
            	// Items not handled here report whatever the base class returns.
            	ret_val = super.onOptionsItemSelected(item);
            	break;
        }
        return ret_val;
	}
}

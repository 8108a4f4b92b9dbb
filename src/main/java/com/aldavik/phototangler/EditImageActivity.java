/*
 * Lets the user pick a blending mask for an image block. The spinner opens on the mask given in
 * the "blockBlendingMask" extra, and each pick previews that mask's image. Apply returns the
 * chosen mask index under the same key with RESULT_OK. Cancel, from either the button or the menu,
 * returns RESULT_CANCELED with no mask.
 */
package com.aldavik.phototangler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

public class EditImageActivity extends Activity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * The mask index sent back on Apply, kept current by onItemSelected.
	 */
	private int m_blending_option = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_image);
		
		
		// edit image
		Spinner blendingSpinner = (Spinner) findViewById(R.id.blendingModeSpinner);
		// Opens on the block's mask; onItemSelected subtracts one, so -1 (no mask) is position 0.
		blendingSpinner.setSelection(getIntent().getIntExtra("blockBlendingMask", 0) + 1);
		blendingSpinner.setOnItemSelectedListener(this);
		
		// buttons
		Button button = (Button)findViewById(R.id.buttonEditImageApply);
		// Returns the last picked index, which is -1 when the first entry is selected.
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent intent = new Intent();
	        	intent.putExtra("blockBlendingMask", m_blending_option);
	            setResult(RESULT_OK,intent);
				finish();
	        }
	     });
		
		button = (Button)findViewById(R.id.buttonEditImageCancel);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED,intent);
				finish();
	        }
		     });
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_image, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val = true;
        switch (item.getItemId()) {
            // Same result as the Cancel button. Any other item is left to the default handling.
            case R.id.menu_edit_image_cancel:
				Intent intent = new Intent();
				setResult(RESULT_CANCELED,intent);
				finish();
			    break;
            default:
            	ret_val = super.onOptionsItemSelected(item);
            	break;
        }
        return ret_val;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// first spinner entry means no blending mask (-1)
		m_blending_option = pos-1;
		// The index, including -1, goes to BlockManager to find the preview drawable.
		int res_id = BlockManager.getBlendMaskResourceId(m_blending_option);
		ImageView imageView = (ImageView)findViewById(R.id.blendMask);
		imageView.setImageResource(res_id);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}

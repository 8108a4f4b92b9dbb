/*
 * Edits a text label. It reads font index, font size index, text, color and block id from intent
 * extras and shows them in two spinners, an edit field and a color swatch. Touching the swatch
 * opens a color picker that updates both the swatch tint and the stored color. Apply accepts text
 * of 1 to 24 characters and returns all five values under the same extra keys with RESULT_OK; the
 * block id passes through unchanged. Cancel, from the button or the menu, returns RESULT_CANCELED.
 */
package com.aldavik.phototangler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class EditTextActivity extends Activity {
	
	private final int MaxLabelLength = 24;
	private int m_font_index = 0;
	private int m_font_size_index = 0;
	/**
	 * Falls back to opaque gray (92, 92, 92) when the intent carries no color.
	 */
	private int m_text_color = 0;
	private String m_label;
	/**
	 * -1 when no block id was passed. It is returned as is.
	 */
	private int m_block_id = -1;
			
	private Spinner m_font_spinner = null;
	private Spinner m_font_size_spinner = null;
	private EditText m_edit_label = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);
		
		// get initialization data
		m_font_index = getIntent().getIntExtra("textEditFont", 0);
		m_font_size_index = getIntent().getIntExtra("textEditFontSize", 0);
		m_label = getIntent().getStringExtra("textEditString");
		m_text_color = getIntent().getIntExtra("textEditColor", Color.argb(0xff, 92, 92, 92));
		m_block_id = getIntent().getIntExtra("textEditBlockId", -1);
		
        m_font_spinner = (Spinner) findViewById(R.id.textFontSpinner);
        // The intent values are spinner positions, so they must follow the order of the spinner
        // entries.
        m_font_spinner.setSelection(m_font_index);
        m_font_size_spinner = (Spinner) findViewById(R.id.textFontSizeSpinner);
        m_font_size_spinner.setSelection(m_font_size_index);
        m_edit_label = (EditText) findViewById(R.id.textEditCaption);
        m_edit_label.setHint("Enter Text...");
        m_edit_label.setText(m_label);
    	m_edit_label.setSelectAllOnFocus(true);
    	
    	ImageView imageView = (ImageView)findViewById(R.id.textEditColorPicker);
    	imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens only on ACTION_DOWN. Returning true consumes the whole gesture,
				// so move and up events don't open it again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int initial_color = m_text_color;
						
					ColorPickerDialog dlg = new ColorPickerDialog(v.getContext(), EditTextActivity.this, 
						v,
						new ColorPickerDialog.OnColorChangedListener() {
							// The swatch view and this activity are handed to the dialog and
							// passed back here. That lets the callback tint the swatch and store
							// the color on the activity.
							public void colorChanged(Activity parent, View v, int color) {
								ImageView imageView = (ImageView)v;
								imageView.setColorFilter(color);
								EditTextActivity activity = (EditTextActivity)parent;
								activity.m_text_color = color;
							}
						},
						initial_color);
			        dlg.show();
				}
		        return true;
			}
    		
    	});
    	// Tints the swatch with the starting color before any pick.
    	imageView.setColorFilter(m_text_color);
		
		Button button = (Button)findViewById(R.id.textEditApply);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent intent = new Intent();
	        	// Font, size and text are read from the widgets at click time; the color comes
	        	// from m_text_color, which the picker updates.
	        	int font_index = m_font_spinner.getSelectedItemPosition();
	        	int font_size_index = m_font_size_spinner.getSelectedItemPosition();
	        	String label = m_edit_label.getText().toString();
	        	int len = label.length();
	        	// Empty text or text over 24 characters only shows a dialog, and the activity
	        	// stays open for correction. For example, 25 characters are rejected and 24 are
	        	// accepted.
	        	if (len == 0 || len > MaxLabelLength) {
	        		// error - show dialog
	        		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	        		builder.setTitle("Invalid Caption")
	        			.setMessage("The text caption must be between " + Integer.toString(1) + " and " + Integer.toString(MaxLabelLength) + " characters.")
	        			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int id) {
	        				}
	        			})
	        			;
	        		AlertDialog dlg = builder.create();
	        		dlg.show();
	        		return;
	        	}
        		// The result uses the same extra keys as the input.
        		intent.putExtra("textEditFont", font_index);
        		intent.putExtra("textEditFontSize", font_size_index);
        		intent.putExtra("textEditString", label);
	        	intent.putExtra("textEditColor", m_text_color);
	        	intent.putExtra("textEditBlockId", m_block_id);
	            setResult(RESULT_OK,intent);
				finish();
	        }
	     });
		
		Button cancelButton = (Button)findViewById(R.id.textEditCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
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
		getMenuInflater().inflate(R.menu.activity_edit_text, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val = true;
        switch (item.getItemId()) {
            // Same result as the Cancel button. Any other item is left to the default handling.
            case R.id.menu_edit_text_cancel:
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
}

package com.aldavik.phototangler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Lets the user edit the background color and canvas size. Apply returns RESULT_OK with the three
 * "settings..." extras. Cancel returns RESULT_CANCELED with no extras, so a color picked here is
 * dropped.
 */
public class ProjectSettingsActivity extends Activity {

    private int 		m_background_color;
	private int			m_canvas_width;
	private int			m_canvas_height;
	private EditText	m_editCX;
	private EditText	m_editCY;
	private int			m_canvas_size_max;
	private int			m_canvas_size_min;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_project_settings );
		
		//  Save the current background color
		m_background_color = getIntent().getIntExtra( "settingsBackgroundColor", Color.rgb( 100, 100, 100 ) );
		//  Canvas size and its allowed range
		m_canvas_width = getIntent().getIntExtra( "settingsCanvasWidth", 0 );
		m_canvas_height = getIntent().getIntExtra( "settingsCanvasHeight", 0 );
		// Both range extras default to 1024. A caller that omits them gets a range where only 1024
		// passes the Apply check.
		m_canvas_size_max = getIntent().getIntExtra( "settingsCanvasSizeMax", 1024 );
		m_canvas_size_min = getIntent().getIntExtra( "settingsCanvasSizeMin", 1024 );
		//  Get the text boxes
		m_editCX = (EditText) findViewById( R.id.editTextResolutionX );
		m_editCX.setText( Integer.toString( m_canvas_width ) );
		m_editCY = (EditText) findViewById( R.id.editTextResolutionY );
		m_editCY.setText( Integer.toString( m_canvas_height ) );
		//  Get the color picker ball
		ImageView colorPicker = (ImageView) this.findViewById( R.id.colorPickerBall );
		colorPicker.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent e ) {
				//  What was the event?
				if( e.getAction() == MotionEvent.ACTION_DOWN ) {
		            //  Start from the current background color
		            final int initialColor = m_background_color;
		            // The callback gets this activity back as its parent, which is why the cast
		            // below works. The color lives only in the field until Apply.
		            final ColorPickerDialog dlg = new ColorPickerDialog( v.getContext(), ProjectSettingsActivity.this, v, new ColorPickerDialog.OnColorChangedListener() {
		                @Override
                        public void colorChanged( Activity parent, View v, int color ) {
		                	//  Update the view
		                	ImageView imageView = (ImageView)v;
		                	imageView.setColorFilter( color );
		    				//  Save the color in the settings activity
		    				ProjectSettingsActivity settingsActivity = (ProjectSettingsActivity) parent;
		    				settingsActivity.m_background_color = color;
                        }

		            }, initialColor );
		            //  Show it
		            dlg.show();
				}
				//  Consume the event
				return( true );
			}
		});
		colorPicker.setColorFilter( m_background_color );
		//  Get the apply button
	    Button applyButton = (Button) findViewById( R.id.buttonSettingsApply );
	    applyButton.setOnClickListener( new View.OnClickListener() {
	    	@Override
	    	public void onClick( View v ) {
	    		//  Make sure the canvas specs are valid
	    		int cx = 0;
	    		int cy = 0;
	    		boolean canvas_size_valid = true;
	    		try {
	    			// If parsing fails, the size is already invalid. cx and cy stay 0, or only cx
	    			// is set, when the range checks below run.
	    			cx = Integer.parseInt( m_editCX.getText().toString() );
	    			cy = Integer.parseInt( m_editCY.getText().toString() );
	    		} catch( NumberFormatException e ) {
	    			canvas_size_valid = false;
	    		}
	    		//  Verify
	    		if( cx < m_canvas_size_min || cx > m_canvas_size_max ) {
	    			canvas_size_valid = false;
	    		}
	    		if( cy < m_canvas_size_min || cy > m_canvas_size_max ) {
	    			canvas_size_valid = false;
	    		}
	    		//  What kind of dialog are you going to get?
	    		if( !canvas_size_valid ) {
	    			// The activity stays open on an invalid size. The Ok button only closes the
	    			// dialog so the user can correct the text.
	    			AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext() );
	    			builder.setTitle( "Invalid Canvas Size" )
	    	    		   .setMessage( "The canvas width and height must each be between " +
	    	    				   		Integer.toString( m_canvas_size_min ) +
	    	    				   		" and " +
	    	    				   		Integer.toString( m_canvas_size_max ) +
	    	    				   		" pixels.  Please fix this before continuing." )
	    	    		   .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
	    	    			   @Override
	    	    			   public void onClick( DialogInterface dialog, int which ) {
	    	    			   }
	    	    		   });
	    			AlertDialog dlg = builder.create();
	    			dlg.show();
	    		} else {
	    			//  Save the new values
	    			m_canvas_width = cx;
	    			m_canvas_height = cy;
	    			//  Return the data
	    			Intent intent = new Intent();
			        // These keys match the ones read in onCreate, so the caller can pass the
			        // result straight back in later.
			        intent.putExtra( "settingsBackgroundColor", m_background_color );
			        intent.putExtra( "settingsCanvasWidth", m_canvas_width );
			        intent.putExtra( "settingsCanvasHeight", m_canvas_height );
			        //  Set success
					setResult( RESULT_OK, intent );
			        //  Back to where we came from
					finish();
	    		}
	    	}
	    });
	    //  Get the cancel button
	    Button cancelButton = (Button) findViewById( R.id.buttonSettingsCancel );
	    cancelButton.setOnClickListener( new View.OnClickListener() {
	    	@Override
	    	public void onClick( View v ) {
				//  Return the data
				Intent intent = new Intent();
		        //  Set cancel
				setResult( RESULT_CANCELED, intent );
		        //  Back to where we came from
				finish();
	    	}
	    });
	    //  Get the resolution X seek bar
	    SeekBar resolutionX = (SeekBar) findViewById( R.id.seekBarResolutionX );
	    // The bar runs from 0 to max-min and is offset by min. For example, min 256 and max 1024
	    // give a 0..768 bar, and progress 100 means 356.
	    resolutionX.setMax( m_canvas_size_max - m_canvas_size_min );
	    resolutionX.setProgress( m_canvas_width - m_canvas_size_min );
	    // Progress is set before the listener is attached, so the initial placement doesn't
	    // rewrite the field or the text box.
	    resolutionX.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch( SeekBar rx ) {
			}
			@Override
			public void onStartTrackingTouch( SeekBar rx ) {
			}
			@Override
			public void onProgressChanged( SeekBar rx, int progress, boolean fromUser ) {
				//  Add the min value to what we have
				int value = progress + m_canvas_size_min;
				//  Update the canvas width
				m_canvas_width = value;
				//  And update the cx display
				m_editCX.setText( Integer.toString( value ) );
			}
    	});
	    //  Get the resolution Y seek bar
	    SeekBar resolutionY = (SeekBar) findViewById( R.id.seekBarResolutionY );
	    resolutionY.setMax( m_canvas_size_max - m_canvas_size_min );
	    resolutionY.setProgress( m_canvas_height - m_canvas_size_min );
	    resolutionY.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch( SeekBar ry ) {
			}
			@Override
			public void onStartTrackingTouch( SeekBar ry ) {
			}
			@Override
			public void onProgressChanged( SeekBar ry, int progress, boolean fromUser ) {
				//  Add the min value to what we have
				int value = progress + m_canvas_size_min;
				//  Update the canvas height
				m_canvas_height = value;
				//  And update the cy display
				m_editCY.setText( Integer.toString( value ) );
			}
    	});
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {

		//  Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.activity_project_settings, menu );
		//  Success
		return( true );
	}

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

    	boolean result = false;
    	
    	//  How did we get here?
        switch( item.getItemId() ) {
	        //  Cancel the settings
	        case R.id.menu_edit_settings_cancel:
	        {
	        	//  Build an intent
	        	Intent intent = new Intent();
	        	//  Set as canceled
	        	setResult( RESULT_CANCELED, intent );
	        	//  Back to where we came from
	        	finish();
	        	//  Handled
	        	result = true;
	        }
        	break;
	        
	        default:
	        {
	            //  Let the system handle it
	            result = super.onOptionsItemSelected( item );
	        }
        	break;
        }
    	//  Pass it on up
    	return( result );
    }

}

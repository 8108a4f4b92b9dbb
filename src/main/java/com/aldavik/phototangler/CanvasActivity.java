package com.aldavik.phototangler;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.io.InputStream;
import java.io.OutputStream;

public class CanvasActivity extends Activity implements AdapterView.OnItemSelectedListener 
{
	/**
	 * The request codes are distinct so that onActivityResult can tell which launched activity is
	 * returning.
	 */
	private static final int ActivityGetPhoto = 1;
	private static final int ActivityGetFromCamera = 2;
	private static final int ActivityProjectSettings = 3;
	private static final int ActivityEditImage = 4;
	private static final int ActivityEditText = 5;
	
	/**
	 * Each group's item ids are offsets from its base, which keeps ids unique across the groups.
	 */
	private static final int MenuMainGroup = 1000;
	private static final int MenuMainAddFromLibrary = MenuMainGroup + 1;
	private static final int MenuMainAddFromCamera = MenuMainGroup + 2;	
	private static final int MenuMainAddTextCaption = MenuMainGroup + 3;	
	private static final int MenuMainSaveToLibrary = MenuMainGroup + 4;	
	
	private static final int MenuDeleteGroup = 2000;
	private static final int MenuDeleteRemoveSelected = MenuDeleteGroup + 1;
	private static final int MenuDeleteRemoveAll = MenuDeleteGroup + 2;
	private static final int MenuDeleteResetAll = MenuDeleteGroup + 3;
	
	private static final int MenuSettingsGroup = 3000;
    private static final int MenuSettingsEditSelected = MenuSettingsGroup + 1; 
    private static final int MenuSettingsFreezeToggleSelected = MenuSettingsGroup + 2;
    private static final int MenuSettingsClearSelection = MenuSettingsGroup + 3;
    private static final int MenuSettingsEditCanvas = MenuSettingsGroup + 4;
       
    private static final int MenuCancelGroup = 10000;
    private static final int MenuCancelCurrent = MenuCancelGroup + 1;

	private CommonModel m_model;
    private boolean m_has_camera;
    private int m_menu_group;
    private Bitmap m_cached_bitmap;
    private Uri m_camera_uri;
	   
    // Remember some things for the Activity
    private CanvasSurface m_canvas_surface;
   
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canvas);
        
        // Initialize our menu setup
        m_menu_group = MenuMainGroup;
        
        // Get our persistent data backend
        AppGlobal appState = ((AppGlobal)getApplicationContext());        
        m_model = appState.getModel();
        // The model and capture manager keep this activity so their callbacks, such as
        // onCaptureSuccess, can reach it. Each new instance re-registers itself here.
        m_model.setCanvasActivity(this);
        m_model.getCaptureManager().setParentActivity(this);
        
        // Connect our view to the model
        m_canvas_surface = (CanvasSurface)findViewById(R.id.canvasSurfaceView);
        m_canvas_surface.setCommonModel(m_model);
        m_canvas_surface.setParentActivity(this);
        
        // Check if the device has a camera
        m_has_camera = getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        
        // Initialize the edit mode spinner
        Spinner activeModeSpinner = (Spinner)findViewById(R.id.activeModeSpinner);        
        activeModeSpinner.setOnItemSelectedListener(this);
        
        // Initialize the toolbar buttons
        addToolbarListeners();
    }

    ImageButton m_buttonMainMenu;
    ImageButton m_buttonDeleteMenu;
    ImageButton m_buttonSettingsMenu;
    ImageButton m_buttonHelpMenu;
    
	public void addToolbarListeners()
	{    
		m_buttonMainMenu = (ImageButton) findViewById(R.id.toolbarGetImageButton);
	    m_buttonMainMenu.setOnClickListener(new View.OnClickListener() 
	    {
	    	 public void onClick(View v)
	    	 {
	    		 // Do processing on main menu item
	    		 m_menu_group = MenuMainGroup;
	    		 openOptionsMenu();
	    	 }
	     });
	    
	    m_buttonDeleteMenu = (ImageButton) findViewById(R.id.toolbarTrashButton);
	    m_buttonDeleteMenu.setOnClickListener(new View.OnClickListener() 
	    {
	    	 public void onClick(View v)
	    	 {
	    		 // Do processing on delete menu item
	    		 m_menu_group = MenuDeleteGroup;
	    		 openOptionsMenu();
	    	 }
	     });
	    
	    m_buttonSettingsMenu = (ImageButton) findViewById(R.id.toolbarSettingsButton);
	    m_buttonSettingsMenu.setOnClickListener(new View.OnClickListener() 
	    {
	    	 public void onClick(View v)
	    	 {
	    		 // Do processing on settings menu item
	    		 m_menu_group = MenuSettingsGroup;
	    		 openOptionsMenu();
	    	 }
	     });
	    
	    m_buttonHelpMenu = (ImageButton) findViewById(R.id.toolbarHelpButton);
	    m_buttonHelpMenu.setOnClickListener(new View.OnClickListener() 
	    {
	    	 public void onClick(View v)
	    	 {
	    		 // Do processing on help button
	    		 Intent help_intent = new Intent(CanvasActivity.this, HelpActivity.class);
	    		 startActivity(help_intent);
	    	 }
	     });	    
	}
    
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    
	    // The surface follows the activity lifecycle, so pause and resume are forwarded to it.
	    m_canvas_surface.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		m_canvas_surface.onResume();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_canvas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        switch (item.getItemId()) 
        {
        	// Main menu (add media items)	
            case MenuMainAddFromLibrary: 
            {
                // Pick photo from photo library
                Intent photoPickIntent = new Intent();
                photoPickIntent.setType( "image/*" );
                photoPickIntent.setAction( Intent.ACTION_GET_CONTENT );
                // The chooser lets the user pick any app that can return an image. The result
                // arrives as ActivityGetPhoto.
                startActivityForResult( Intent.createChooser( photoPickIntent, "Select Photo" ), ActivityGetPhoto );
            }
            break;
            
            // Main menu (add media items)
            case MenuMainAddFromCamera:
            {
                // Take photo from the camera, which writes it to a new gallery item
                Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                m_camera_uri = null;
                try
                {
                    m_camera_uri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues() );
                    cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, m_camera_uri );
                }
                catch (Throwable t)
                {
                    // Up to Android 9 the insert needs the storage permission; without an item the
                    // camera gives no photo back
                }
                startActivityForResult( cameraIntent, ActivityGetFromCamera );
            }
            break;
            
            // Main menu (add media items)
            case MenuMainAddTextCaption:
            {
            	// Launch the text editor
            	launchTextEditor(true);
            }
            break;
           
            // Main menu (add media items)
            case MenuMainSaveToLibrary:
            {
            	// Create bitmap capture request
                m_model.getCaptureManager().captureBitmapRequest();
            }
            break;            
            
            // Delete menu
            case MenuDeleteRemoveSelected:
            {
            	// Delete the image associated with the selection
            	// Determine if we also need to delete a label manager item
            	BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();
            	if (block != null)
            		if (block.m_type == BlockManager.BlockText)
            			m_model.getLabelManager().removeText(block.m_id);            	
            	
            	// Remove the selected block
            	m_model.getBlockManager().removeSelected();
            }
            break;
            
            // Delete menu
            case MenuDeleteRemoveAll:
            {
            	// Delete all images
               	AlertDialog.Builder ad = new AlertDialog.Builder(CanvasActivity.this);
                  
                ad.setTitle("Remove All Items")
                .setMessage("Are you sure you'd like to delete all items in this scene?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() 
                {
                  public void onClick(DialogInterface dialog, int id) 
                  {					                	  
                  }
                })
                
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
                {
                   public void onClick(DialogInterface dialog, int id) 
                   {
            		  // Remove all blocks
                	  m_model.removeAllItems();
                   }
                })
                
                .show();

            }
            break;
            
            // Delete menu
            case MenuDeleteResetAll:
            {
            	// Delete all images and settings
               	AlertDialog.Builder ad = new AlertDialog.Builder(CanvasActivity.this);
                  
                ad.setTitle("Reset Scene")
                .setMessage("Are you sure you'd like to reset the scene?  All items and settings will be cleared.")
                .setNegativeButton("No", new DialogInterface.OnClickListener() 
                {
                  public void onClick(DialogInterface dialog, int id) 
                  {					                	  
                  }
                })
                
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
                {
                   public void onClick(DialogInterface dialog, int id) 
                   {
            		  // Reset the project
                	  m_model.resetProject();
                   }
                })
                
                .show();
            }
            break;
            
            // Settings menu
            case MenuSettingsEditSelected:
             {
             	// Edit the image associated with the selection
             	BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();
             	if (block != null)
             	{
             		if (block.m_type == BlockManager.BlockImage)
             		{
             			// Launch image editor
             			launchImageEditor();
             		}        		
             		else if (block.m_type == BlockManager.BlockText)                		
             		{
             			// Launch text editor
             			launchTextEditor(false);
             		}
             	}
             }
             break;
             
             // Settings menu
             case MenuSettingsFreezeToggleSelected:
             {
             	// Freeze or Thaw the selected item
            	 m_model.getBlockManager().toggleFreezeSelected();
             }
             break;
             
             // Settings menu
             case MenuSettingsClearSelection:
             {
             	// Clear the selection
             	m_model.getBlockManager().clearSelection();
             }
             break;
             
             // Settings menu
             case MenuSettingsEditCanvas:
             {
            	Intent intentProjectSettings = new Intent(this, ProjectSettingsActivity.class);
            	intentProjectSettings.putExtra("settingsBackgroundColor", m_model.m_background_color);
            	intentProjectSettings.putExtra("settingsCanvasWidth", m_model.m_canvas_width);
            	intentProjectSettings.putExtra("settingsCanvasHeight", m_model.m_canvas_height);
            	intentProjectSettings.putExtra("settingsCanvasSizeMax", m_model.m_canvas_size_max);
            	intentProjectSettings.putExtra("settingsCanvasSizeMin", m_model.m_canvas_size_min);
            	startActivityForResult(intentProjectSettings, ActivityProjectSettings);
            }
            break;            
        }
        
        return true;        
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Query the current memory state
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        Debug.getNativeHeapFreeSize();
        
        // Rebuild the menu for the active toolbar group
        menu.clear();
        if (m_menu_group == MenuMainGroup)
        {
            addMainMenuItems(menu);
        }
        else if (m_menu_group == MenuDeleteGroup)
        {
            addDeleteMenuItems(menu);
        }
        else if (m_menu_group == MenuSettingsGroup)
        {
            addSettingsMenuItems(menu);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
        
        // A closed panel is built again only after an invalidation, so that the next toolbar
        // click opens its group.
        invalidateOptionsMenu();
    }
    
    /**
     * This may be called from a non-UI thread, so all work, including showing dialogs, is posted
     * to the UI thread.
     */
    public void onCaptureSuccess()
    {
        // Notify user that they saved to their library
        runOnUiThread(new Runnable() 
        {   
    		@Override
    		public void run() 
    		{	        			        	                     			
    			// Save the bitmap
    			m_model.setSavingActive(true);
    			m_canvas_surface.requestRender();
    			CaptureManager cm = m_model.getCaptureManager();
    			Bitmap bitmap = cm.getCapturedBitmap();
    			if (bitmap != null)
    			{
    				// Save our bitmap to the library
    				final Uri save_uri = saveBitmapToGallery(bitmap);
                    if (save_uri == null)
                    {
                    	showErrorAlert("Unable to Save", "The save operation failed for an unknown reason.  It may be due to space limitations or a lack of required permissions.");    
                    }
                    else
                    {
                    	onSaveSuccess(save_uri);                    	
                    }
                    
                    // Delete/recycle the capture management bitmap resources
                    cm.clearCapture();
                    m_model.setSavingActive(false);
    			}
    		}
        });        
    }

    /**
     * The Uri is final because the button listeners capture it for viewing or sharing the saved
     * file.
     */
    public void onSaveSuccess(final Uri save_uri)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Image Saved to Gallery")
    	.setMessage("Your image has been saved!  What would you like to do with it?")
    	.setPositiveButton("View", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			showBitmapFromGallery(save_uri);
    		}
    	})
    	.setNegativeButton("Continue", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			// Do nothing
    		}
    	})
    	.setNeutralButton("Share", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			showBitmapFromGallerySharing(save_uri);
    		}
    	})    	
    	.show();
    }
    
    /**
     * This may also arrive off the UI thread, so the alert is posted through runOnUiThread.
     */
    public void onCaptureFailed()
    {
    	runOnUiThread(new Runnable() 
        {   
    		@Override
    		public void run() 
    		{
    			showErrorAlert("Unable to Save", "The image could not be saved due to the available memory.  You may need to reduce the canvas size or remove items to proceed.");    			
    		}
    	});
    }
    
    public void onMemoryWarning()
    {
        runOnUiThread(new Runnable() 
        {   
    		@Override
    		public void run() 
    		{
    	    	showErrorAlert("Memory Warning", "The system was unable to restore all content due to low memory availability.  You may need to remove some items from the scene to continue.");
    		}
    	});    	
    }
   
   public void addMainMenuItems(Menu menu)
   {
       // The order counter is incremented only for items that are actually added, so the optional
       // items leave no gaps.
       int order = 0;

       menu.add(MenuMainGroup, MenuMainAddFromLibrary, order++, R.string.menu_main_add_from_library);
       
       if (doesDeviceHaveCamera())
       {
           menu.add(MenuMainGroup, MenuMainAddFromCamera, order++, R.string.menu_main_add_from_camera);    	   
       }
       
       menu.add(MenuMainGroup, MenuMainAddTextCaption, order++, R.string.menu_main_add_text_caption);
       menu.add(MenuMainGroup, MenuMainSaveToLibrary, order++, R.string.menu_main_save_to_library);
   }
   
   public void addDeleteMenuItems(Menu menu)
   {
       int order = 0;
       
       // -1 means no block is selected. Remove-all appears only when blocks exist, while reset is
       // always offered.
       if (m_model.getBlockManager().getSelected() != -1)
       {
           menu.add(MenuDeleteGroup, MenuDeleteRemoveSelected, order++, R.string.menu_delete_selected_image);    	   
       }
       
       if (m_model.getBlockManager().getBlockCount() > 0)
       {
           menu.add(MenuDeleteGroup, MenuDeleteRemoveAll, order++, R.string.menu_delete_all_images);    	           	                   	   
       }
              
       menu.add(MenuDeleteGroup, MenuDeleteResetAll, order++, R.string.menu_delete_reset_all);
   }
   
   public void addSettingsMenuItems(Menu menu)
   {	    
       int order = 0;
       
       BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();
       // The edit, freeze and clear items act on the selection, so they are listed only while a
       // block is selected.
       if (block != null)
       {
           menu.add(MenuSettingsGroup, MenuSettingsEditSelected, order++, R.string.menu_settings_edit_selected);
           // The freeze item's text shows the action that will happen: thaw when the block is
           // frozen, freeze otherwise.
           menu.add(MenuSettingsGroup, MenuSettingsFreezeToggleSelected, order++, (block.m_frozen) ? R.string.menu_settings_thaw_selected : R.string.menu_settings_freeze_selected);
           menu.add(MenuSettingsGroup, MenuSettingsClearSelection, order++, R.string.menu_settings_clear_selection);
       }
       
       menu.add(MenuSettingsGroup, MenuSettingsEditCanvas, order++, R.string.menu_settings_edit_canvas);
   }   	   
   
   /**
    * When default_caption is true, the selection is ignored and the editor opens with blank
    * defaults for a new caption. When it is false, the defaults are replaced only if the selected
    * block is a label that has TextInfo.
    */
   public void launchTextEditor(boolean default_caption)
   {
       Intent intentEditText = new Intent(this, EditTextActivity.class);
       
       // Load data associated with existing text items
       LabelManager.TextInfo ti = null;
       BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();               			
       // These are the defaults for a new caption: font 0, size index 2, grey 92,92,92, and block
       // id -1 to signal insert.
       int text_font = 0;
       int text_size = 2;
       String text_str = "";
       int text_color = Color.rgb(92, 92, 92);
       int block_id = -1;
       
       if (default_caption == false)
       {
    	   if (block != null)
    	   {
    		   if (block.m_type == BlockManager.BlockText)
    		   {     			          			
       			   ti = m_model.getLabelManager().getTextInfo(block.m_id);
       	           if (ti != null)
       	           {                
       	        	   text_font = ti.m_font_index;
       	        	   text_size = ti.m_font_size_index;
       	        	   text_str = ti.m_label;
       	        	   text_color = ti.m_color;
       	        	   block_id = block.m_id;
       	           }                				
    		   }
    	   }
       }
              
       // Load data into intent
       intentEditText.putExtra("textEditFont", text_font);
       intentEditText.putExtra("textEditFontSize", text_size);
       intentEditText.putExtra("textEditString", text_str);
       intentEditText.putExtra("textEditColor", text_color);
       intentEditText.putExtra("textEditBlockId", block_id);
                        
       // Launch the activity
       startActivityForResult(intentEditText, ActivityEditText);
   }
   
   /**
    * When nothing is selected, no editor is launched. The blending mask is the only value sent,
    * and it is the only one read back.
    */
   public void launchImageEditor()
   {		
      	 Intent intentEditImage = new Intent(this, EditImageActivity.class);
      	 
   		 BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();
         if (block != null)                			
         {
      	    intentEditImage.putExtra("blockBlendingMask", block.m_blending_mask);
      	       	            	    			
      	    startActivityForResult(intentEditImage, ActivityEditImage);         	
         }  
   }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent imageData )
    {
    	// Results other than RESULT_OK, such as a cancelled picker or editor, are ignored, except
    	// that a cancelled camera's empty gallery item is deleted. Every branch below but the
    	// camera's reads extras from imageData.
    	if (resultCode == RESULT_OK)
    	{
            if (requestCode == ActivityGetPhoto )  
            {
            	// Both limits use the maximum texture size, so the decoded image is scaled toward
            	// what the renderer can accept.
            	m_cached_bitmap = decodeBitmapFromUri(imageData.getData(), m_model.getMaxTextureSize(), m_model.getMaxTextureSize());
                if (m_cached_bitmap != null)
                {
                	if (!insertCachedImageBlock())
        	   		{
        	   			showErrorAlert("Unable to Load", "The requested image could not be loaded. There may not be enough available memory.");
        	   		}
                }
                else
                {
     	   			showErrorAlert("Unable to Load", "The requested image could not be loaded. There may not be enough available memory.");                	
                }
            }
            else if ( requestCode == ActivityGetFromCamera )
            {
            	// Pull the bitmap that the camera wrote and add to canvas
            	m_cached_bitmap = decodeBitmapFromUri(m_camera_uri, m_model.getMaxTextureSize(), m_model.getMaxTextureSize());
                if (m_cached_bitmap != null)
                {
                	if (!insertCachedImageBlock())
        	   		{
        	   			showErrorAlert("Unable to Load", "The requested image could not be loaded. There may not be enough available memory.");
        	   		}
                }
                else
                {
     	   			showErrorAlert("Unable to Load", "The requested image could not be loaded. There may not be enough available memory.");                	
                }
            }
            else if (requestCode == ActivityProjectSettings)
            {
            	// Each setting falls back to the current model value when the extra is absent. The
            	// min and max canvas sizes are only passed in and are never read back.
            	m_model.m_background_color = imageData.getIntExtra("settingsBackgroundColor", m_model.m_background_color);
            	m_model.m_canvas_width = imageData.getIntExtra("settingsCanvasWidth", m_model.m_canvas_width);
            	m_model.m_canvas_height = imageData.getIntExtra("settingsCanvasHeight", m_model.m_canvas_height);
            	
            	// Reset the canvas positioning
            	m_model.m_canvas_offset_x = 0;
            	m_model.m_canvas_offset_y = 0;
            	m_model.m_canvas_scale = 1.0f;
            }
            else if (requestCode == ActivityEditImage)
            {
            	// Take the image editor output and use it            	
            	BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();
                if (block != null)                			
                {
              	    // The result is applied to whichever block is selected when the editor
              	    // returns, keeping the old mask if the extra is missing.
              	    block.m_blending_mask = imageData.getIntExtra("blockBlendingMask", block.m_blending_mask);
                }            	
            }
            else if (requestCode == ActivityEditText)
            {
               	int text_font = imageData.getIntExtra("textEditFont", 0);
            	int text_size = imageData.getIntExtra("textEditFontSize", 0);
            	String text_str = imageData.getStringExtra("textEditString");
            	int text_color = imageData.getIntExtra("textEditColor", Color.rgb(92, 92, 92));
            	// A block id of -1 round-trips from launchTextEditor and means "new caption". Any
            	// other value identifies an existing label to update.
            	int block_id = imageData.getIntExtra("textEditBlockId", -1);  // -1 means insert (0+ is update)
            	
            	if (block_id == -1)
            	{            	
            		// New captions go 72 units in from the current canvas offset.
            		int text_x_pos = 72 + m_model.m_canvas_offset_x;
            		int text_y_pos = 72 + m_model.m_canvas_offset_y;
            		
            		if (m_model.getLabelManager().insertText(text_x_pos, text_y_pos, text_str, text_font, text_size, text_color) == false)
            		{
            			showErrorAlert("Out of Room", "Unfortunately, the text item could not be added to the scene due to a lack of available space.");    				
            		}
            	      	        		
            		// Move back to main editing mode
            		m_model.m_curr_mode = CommonModel.ModePhoto;
            	}
            	else
            	{
            		LabelManager.TextInfo ti = m_model.getLabelManager().getTextInfo(block_id);
            		if (ti != null)
            		{		                   		        	  	
            			// The TextInfo is edited in place, and updateText is then called so the
            			// label manager can apply the changed fields for that block id.
            			ti.m_font_index = text_font;
            			ti.m_font_size_index = text_size;
            			ti.m_label = text_str;
            			ti.m_color = text_color;                				
            			m_model.getLabelManager().updateText(block_id);
            		}            		
            	}
            }
    	}
    	else if (requestCode == ActivityGetFromCamera && m_camera_uri != null)
    	{
    		// No photo was taken, so the camera's empty gallery item is deleted
    		getContentResolver().delete(m_camera_uri, null, null);
    	}
    }
    
    // Calculate size of resampled bitmap
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
    {
    	// Raw height and width of image
    	final int height = options.outHeight;
    	final int width = options.outWidth;
    	int inSampleSize = 1;

    	// The factor comes from the shorter side only and is rounded rather than floored, so the
    	// decoded size can still exceed the request. For example, 6000x4000 with 2048 gives
    	// round(4000/2048) = 2, which decodes at 3000x2000. 3000x2000 gives round(2000/2048) = 1,
    	// so the image stays at full size.
    	if (height > reqHeight || width > reqWidth) 
    	{
    		// Calculate ratio of the shorter side to the requested size
    		int avg_dimension = 0;
    		
    		if (width > height)
    		{
    			// Landscape orientation
    			avg_dimension = height;
    			inSampleSize = Math.round((float)avg_dimension / reqHeight);
    		}
    		else
    		{
    			// Portrait orientation
    			avg_dimension = width;
    			inSampleSize = Math.round((float)avg_dimension / reqWidth);
    		}
    	}

    	return inSampleSize;
    }
    
    // Resample a bitmap
    public Bitmap decodeBitmapFromUri( Uri uri, int reqWidth, int reqHeight ) 
    {
    	Bitmap returnBitmap = null;
    	InputStream istream = null;
    	
    	try
    	{
    		// First decode with inJustDecodeBounds=true to check dimensions
    		istream = getContentResolver().openInputStream(uri);
    		final BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeStream( istream, null, options );
    		istream.close();

    		// Calculate inSampleSize
    		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

    		// Decode bitmap with inSampleSize set
    		options.inJustDecodeBounds = false;
    		// The first stream was consumed by the bounds-only pass, so a fresh stream is opened
    		// for the real decode.
    		istream = getContentResolver().openInputStream(uri);

    		returnBitmap = BitmapFactory.decodeStream( istream, null, options);
    		istream.close();
    	}
    	catch (Throwable t)
    	{
    		// A decode that throws, for example out of memory, leaves its stream open
    		try
    		{
    			istream.close();
    		}
    		catch (Throwable c)
    		{
    		}
    	}
    	
    	return returnBitmap;
    }

    // Flip the image and place new image in blocks list
    public boolean insertCachedImageBlock()
    {
		// Create matrix to flip the image
		Matrix matrix = new Matrix();
		matrix.postScale(1.0f, -1.0f);
				
		// Flip the image via matrix
		try
		{
			// The flipped copy is what the block manager stores. If creating it throws,
			// m_cached_bitmap still holds the unflipped decode and false is returned.
			Bitmap new_bitmap = Bitmap.createBitmap(m_cached_bitmap, 0, 0, m_cached_bitmap.getWidth(), m_cached_bitmap.getHeight(), matrix, true);
			
			// Load the new image to the canvas
			m_cached_bitmap.recycle();
			// New images are placed 10 units inside the current canvas offset, so they appear near
			// the visible corner.
			m_model.getBlockManager().addImageBlock(m_model.m_canvas_offset_x + 10.0f, m_model.m_canvas_offset_y + 10.0f, new_bitmap);
			m_cached_bitmap = new_bitmap;
            
            // Move back to main editing mode
            m_model.m_curr_mode = CommonModel.ModePhoto;
            return true;
		}
		catch (Throwable t)
		{
			return false;
		}
    }
    
    // Save bitmap to gallery
    public Uri saveBitmapToGallery(Bitmap bitmap)
    {
        // Save the bitmap by obtaining a stream on the content resolver
    	Uri returnUri = null;
        
    	try
    	{
    		String uniqueId = String.valueOf(System.currentTimeMillis()); 
    		ContentValues values = new ContentValues();  
    		values.put(MediaStore.Images.Media.TITLE, uniqueId);  
    		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);  
    		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

    		// Insert an empty item and take back the row id of the new image
    		Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    		returnUri = uri;
    		
    		// Get the output stream from the resolver
    		OutputStream stream = getApplicationContext().getContentResolver().openOutputStream(uri);
    		// PNG is lossless, so the quality value 90 has no effect on the output.
    		bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
    		stream.flush();
    		stream.close();
          
    		// Notify the media store which is responsible for displaying image in the gallery
    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)); 
    	}
    	catch (Throwable t)
    	{
    		// A failed write leaves no empty item in the gallery
    		if (returnUri != null)
    			getApplicationContext().getContentResolver().delete(returnUri, null, null);
    		returnUri = null;
    	}
    	
    	return returnUri;
    }
    
    // Launch the gallery (native) viewer for the saved image
    public boolean showBitmapFromGallery(Uri uri)
    {
    	// This returns false when startActivity throws, for example when no app can view the
    	// image.
    	boolean returnResult = false;
    	
    	try
    	{
	    	// View the bitmap at the provided URI
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setDataAndType(uri,"image/*");
	        startActivity(intent);
	        returnResult = true;
    	}
     	catch (Throwable t)
    	{
    		returnResult = false;
    	}
    	
    	return returnResult;    	    	
    }
    
    public boolean showBitmapFromGallerySharing(Uri uri)
    {
    	// The PNG type matches what saveBitmapToGallery writes to the same URI.
    	boolean returnResult = false;
    	
    	try
    	{
	    	// Share the bitmap at the provided URI
	    	Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("image/png");
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            share_intent.putExtra(Intent.EXTRA_TEXT, "Created with PhotoTangler Collage Maker...");
            startActivity( Intent.createChooser(share_intent, "Share Your Collage!"));
	        returnResult = true;
    	}
     	catch (Throwable t)
    	{
    		returnResult = false;
    	}
    	
    	return returnResult;    	    	
    }    
    
    public void showErrorAlert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
        		.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int which) 
        			{   
        			}
        		})
        		.show();
    }
    
    public boolean doesDeviceHaveCamera()
    {
    	return m_has_camera;
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	{
		// Handle clear selection (canvas mode)
		if (pos == CommonModel.ModeCanvas)
		{
			m_model.getBlockManager().clearSelection();				
		}
	    
		// Update the model
		m_model.m_curr_mode = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		// Do nothing
	}
    
	// Handle touch events
	public boolean handleTouchEvent(MotionEvent e)
	{
		// Pass the touch event on to the model
		m_model.handleTouchEvent(e);
		// Returning true marks every touch as consumed once it has been forwarded to the model.
		return true;
	}
	
	// Handle gesture long press result
	public void handleLongPress(MotionEvent e)
	{
		// A long press opens the image editor for image blocks and the text editor for text
		// labels. It does nothing when no block is selected.
		BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();
		if (block != null)
		{
    		if (block.m_type == BlockManager.BlockImage)
    		{
    			// Launch image editor
    			launchImageEditor();
    		}        		
    		else if (block.m_type == BlockManager.BlockText)                		
    		{
    			// Launch text editor
    			launchTextEditor(false);
    		}			
		}
	}
	
	// Handle gesture double tap result
	public boolean handleDoubleTap(MotionEvent e)
	{
		m_model.handleDoubleTap(e);
		return true;
	}
}

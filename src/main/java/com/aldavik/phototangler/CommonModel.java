/*
 * Holds the shared editing state for the canvas: view and canvas size, scroll offset and zoom,
 * touch mode, texture limits and background color, and it owns the block and label managers. Touch
 * events enter handleTouchEvent, which first updates the multi-touch handler and then dispatches
 * by the current mode. A one-finger press on empty space switches to canvas mode for the rest of
 * that gesture, and lifting the finger restores the previous mode. Screen points are mapped to
 * canvas coordinates before blocks are hit-tested or moved. setViewDimensions should run before
 * setMaxTextureSize, because the texture cap reads the view size, which is 0 until then.
 */
package com.aldavik.phototangler;

import android.graphics.Color;
import android.view.MotionEvent;

public class CommonModel {
	
	// touch modes
	public static final int ModePhoto  = 0;
	public static final int ModeBlending = 1;
	public static final int ModeCanvas = 2;
	
	// touch variables
	boolean m_canvas_move = false;
	/**
	 * Set when a press lands on a block, so that later one-finger moves drag it. It is cleared on
	 * up, on cancel and when a two-finger orient starts. m_canvas_move marks that canvas mode was
	 * entered from a press on empty space.
	 */
	boolean m_block_move = false;
		
	/**
	 * -1 means the canvas size is not set yet. The first setViewDimensions call then adopts the
	 * view size.
	 */
	public int m_canvas_width = -1;	// size of canvas
	public int m_canvas_height = -1;
	public int m_canvas_offset_x = 0;
	public int m_canvas_offset_y = 0;
	/**
	 * Pinch zoom in canvas mode keeps this between m_canvas_min_scale and m_canvas_max_scale.
	 * setViewDimensions computes the minimum.
	 */
	public float m_canvas_scale = 1.0f;
	public float m_canvas_min_scale = 1.0f;
	public float m_canvas_max_scale = 1.0f;
	/**
	 * setViewDimensions raises this to 1.5 times the larger view side when the view exceeds it,
	 * e.g. a 1280x720 view gives 1920.
	 */
	public int m_canvas_size_max = 1024;
	public int m_canvas_size_min = 128;
	public int m_max_texture_size_cap = 1024;
	/**
	 * These start at the cap's initial 1024. setMaxTextureSize recomputes all three.
	 */
	private int m_max_texture_size = m_max_texture_size_cap;
	private int m_max_texture_physical_size = m_max_texture_size_cap;
	
	private CanvasActivity m_canvas_activity = null;
	private CaptureManager m_capture_manager = null;
	private LabelManager m_label_manager = null;
	private boolean m_render_active = true;
	private boolean m_saving_active = false;
	
	/**
	 * m_curr_mode selects the touch handler. m_prev_mode is the mode to return to after a
	 * temporary canvas drag.
	 */
	public int m_curr_mode = ModePhoto;
	public int m_prev_mode = ModePhoto;
	
	private int m_view_width = 0;
	private int m_view_height = 0;
	
	// pointers
	private BlockManager m_block_manager = new BlockManager(this);

	// multi-touch handler
	private MultiTouchHandler m_touchHandler;
	
	// background
	public int m_default_background_color;
	public int m_background_color;
	
	
	/**
	 * The block manager is already built by its field initializer before this body runs. The
	 * default background is a light gray (215, 215, 215).
	 */
	CommonModel() {
		m_label_manager = new LabelManager(this);
		m_touchHandler = new MultiTouchHandler(2);
		m_default_background_color = Color.rgb(215, 215, 215);
		m_background_color = m_default_background_color;
	}
	
	public BlockManager getBlockManager() { return m_block_manager; }
	
	/**
	 * getCaptureManager returns null until this has been called.
	 */
	public void createCaptureManager() {
		m_capture_manager = new CaptureManager();
	}
	public CaptureManager getCaptureManager() { return m_capture_manager; }
	
	public LabelManager getLabelManager() { return m_label_manager; }
	
	public void setCanvasActivity(CanvasActivity canvas_activity) {
		m_canvas_activity = canvas_activity;
	}
	public CanvasActivity getCanvasActivity() { return m_canvas_activity; }
	
	/**
	 * processTouches must run first so that touch count, points, scale, rotation and translation
	 * reflect this event before the mode handlers read them. A mode change made while handling an
	 * event applies from the next event on.
	 */
	void handleTouchEvent(MotionEvent event) {    	
    	m_touchHandler.processTouches(event);
    	
    	if (m_curr_mode == ModePhoto) {
    		handleTouchDefaultMode(event, false);
    	} else if (m_curr_mode == ModeBlending) {
    		handleTouchDefaultMode(event, true);
    	} else if (m_curr_mode == ModeCanvas) {
    		handleTouchCanvasMode(event);
    	}
    	
    }
    
    // default mode - user is interacting with objects
    void handleTouchDefaultMode(MotionEvent event, boolean blend_mode) {
    	// Photo mode (blend_mode false) drags, scales and rotates the selected block. Blending
    	// mode instead lets a pinch scale the selected block's blending mask.
    	int action = event.getAction();
    	int actionType = action & MotionEvent.ACTION_MASK;
    	int num_touch = event.getPointerCount();
    	
    	switch (actionType) {
		case MotionEvent.ACTION_DOWN:
			m_block_move = false;
			
			if (m_touchHandler.getTouchCount() == 1) {
				MultiTouchHandler.TouchPointVector v = m_touchHandler.getCurrPoint(0);
				// The press is hit-tested in canvas coordinates. A result of -1 means nothing is
				// under the finger, so the drag pans the canvas instead.
				m_block_manager.updateSelected(convertCanvasX(v.m_x), convertCanvasY(v.m_y));			
				if (m_block_manager.getSelected() == -1) {
					m_canvas_move = true;
					m_prev_mode = m_curr_mode;
					m_curr_mode = ModeCanvas;
				} else {
					m_block_move = true;
				}
			}
			break;
	
		case MotionEvent.ACTION_UP:
			m_block_move = false;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			m_block_move = false;

			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (m_touchHandler.getTouchCount() == 1) {
				// Only the first finger drags; its slot is empty when the second is left alone.
				MultiTouchHandler.TouchPointVector point = m_touchHandler.getCurrPoint(0);
				if (m_block_move && point != null) {
					m_block_manager.moveSelected(convertCanvasX(point.m_x), convertCanvasY(point.m_y));
				}
			} else if (m_touchHandler.getTouchCount() == 2) {
				// A second finger ends any drag. In photo mode the pinch scale and rotation go to
				// the selected block.
				if (!blend_mode) {
					m_block_move = false;
					m_block_manager.orientSelected(m_touchHandler.getScale(), m_touchHandler.getRotation());
				} else {
					BlockManager.Block block_selected = m_block_manager.getSelectedBlock();
					// Frozen blocks and blocks without a mask (-1) ignore the pinch.
					if (block_selected != null && !block_selected.m_frozen) {
						if (block_selected.m_blending_mask != -1) {
							// pinch scales the blending mask of photo blocks
							if (block_selected.m_type == BlockManager.BlockImage) {
								block_selected.m_blending_scale_x *= m_touchHandler.getScale();
								block_selected.m_blending_scale_x = Math.max(block_selected.m_blending_scale_x, 0.2f);
								// Each axis is clamped to 0.2..3.0. For example, 2.9 times a 1.1
								// factor gives 3.19, which is stored as 3.0.
								block_selected.m_blending_scale_x = Math.min(block_selected.m_blending_scale_x, 3.0f);
								block_selected.m_blending_scale_y *= m_touchHandler.getScale();
								block_selected.m_blending_scale_y = Math.max(block_selected.m_blending_scale_y, 0.2f);
								block_selected.m_blending_scale_y = Math.min(block_selected.m_blending_scale_y, 3.0f);
							}
						}
					}
				}
			}
			break;
		}	
    }
    
    // canvas mode - user is interacting with the project canvas
    void handleTouchCanvasMode(MotionEvent event) {
    	int action = event.getAction();
    	int actionType = action & MotionEvent.ACTION_MASK;
    	
    	switch (actionType) {
		case MotionEvent.ACTION_DOWN:
			
			break;
	
		case MotionEvent.ACTION_UP:
			// Only a canvas mode entered from an empty-space press returns to the previous mode.
			if (m_canvas_move) {
				m_canvas_move = false;
				m_curr_mode = m_prev_mode;	
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			if (m_canvas_move) {
				m_canvas_move = false;
				m_curr_mode = m_prev_mode;			
			}
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			// get scrolling bounds
			int canvas_bound_x = (int)(m_canvas_width * m_canvas_scale) - m_view_width;
			int canvas_bound_y = (int)(m_canvas_height * m_canvas_scale) - m_view_height;

			// A bound is how far the scaled canvas extends past the view. Panning on an axis
			// happens only when that bound is positive. The offset moves against the translation,
			// scaled by the canvas scale.
			if (m_touchHandler.getTouchCount() == 1) {
				MultiTouchHandler.TouchPointVector v = m_touchHandler.getTranslate();
				if (canvas_bound_x > 0) {
					m_canvas_offset_x = (int)(m_canvas_offset_x - v.m_x * m_canvas_scale);
				}
				if (canvas_bound_y > 0) {
					m_canvas_offset_y = (int)(m_canvas_offset_y - v.m_y * m_canvas_scale);
				}
			} else if (m_touchHandler.getTouchCount() == 2) {
				m_canvas_scale *= m_touchHandler.getScale();
				m_canvas_scale = Math.max(m_canvas_scale, m_canvas_min_scale);
				m_canvas_scale = Math.min(m_canvas_scale, m_canvas_max_scale);
			}

			
			// Bounds are recomputed after a possible zoom, and the offsets are clamped to
			// 0..bound. Example: a 1000-wide canvas at scale 0.8 is 800 wide; with a 600 view the
			// bound is 200, so an offset of 250 becomes 200. A canvas smaller than the view pins
			// the offset to 0.
			canvas_bound_x = (int)(m_canvas_width * m_canvas_scale) - m_view_width;
			canvas_bound_y = (int)(m_canvas_height * m_canvas_scale) - m_view_height;
			
			canvas_bound_x = Math.max(0, canvas_bound_x);
			canvas_bound_y = Math.max(0, canvas_bound_y);
			
			m_canvas_offset_x = Math.max(0, m_canvas_offset_x);
			m_canvas_offset_x = Math.min(canvas_bound_x, m_canvas_offset_x);
			m_canvas_offset_y = Math.max(0, m_canvas_offset_y);
			m_canvas_offset_y = Math.min(canvas_bound_y, m_canvas_offset_y);
			
		}	
    }
    
    /**
     * Selects the block under the tap, then brings it forward.
     */
    void handleDoubleTap(MotionEvent event) {
    	m_block_manager.updateSelected(convertCanvasX(event.getX()), convertCanvasY(event.getY()));
    	m_block_manager.pullSelectedForward();
    }
    
    /**
     * Selects the block under the press and toggles its frozen state. Frozen blocks ignore the
     * blending pinch.
     */
    void handleLongPress(MotionEvent event) {
    	m_block_manager.updateSelected(convertCanvasX(event.getX()), convertCanvasY(event.getY()));
    	m_block_manager.toggleFreezeSelected();
    }
    
    /**
     * Divides by the scale, then adds the offset. Example: at scale 2 and offset 100, x=300 maps
     * to 250.
     */
    float convertCanvasX(float x) {
    	return (1.0f/m_canvas_scale) * x + m_canvas_offset_x;
    }
    float convertCanvasY(float y) {
    	return (1.0f/m_canvas_scale) * y + m_canvas_offset_y;
    }
    
    /**
     * Clears blocks and text but keeps the canvas geometry, zoom and mode.
     */
    void removeAllItems() {
    	m_block_manager.removeAll();
    	m_label_manager.removeAllText();
    }
    
    /**
     * Resizes the canvas to the current view, resets scroll, zoom and background, and returns to
     * photo mode with no drag in progress.
     */
    void resetProject() {
    	m_block_manager.removeAll();
		m_canvas_width = m_view_width;	// size of canvas
		m_canvas_height = m_view_height;
		m_canvas_offset_x = 0;
		m_canvas_offset_y = 0;
		m_canvas_scale = 1.0f;
		m_background_color = m_default_background_color;
		
		// touch variables
		m_prev_mode = ModePhoto;
		m_curr_mode = ModePhoto;	
		m_block_move = false;
		m_canvas_move = false;
		
		m_label_manager.removeAllText();
    }
    
    void setViewDimensions(int vw, int vh) {
    	// initial set
    	if (m_canvas_width == -1 || m_canvas_height == -1) {
    		// Only the first call, while the canvas is still -1, copies the view size into the
    		// canvas size. Later calls keep the canvas size and only refit the view limits.
    		m_canvas_width = vw;
    		m_canvas_height = vh;
    	}
    	m_view_width = vw;	// view width/height
    	m_view_height = vh;
    	
    	// update offsets
    	int canvas_bound_x = (int)(m_canvas_width * m_canvas_scale) - m_view_width;
    	int canvas_bound_y = (int)(m_canvas_height * m_canvas_scale) - m_view_height;
    	// An offset past the new bound resets to 0 instead of being clamped. Example: canvas 800,
    	// scale 1, view 900 gives a bound of -100, so any offset of 0 or more is reset.
    	if (m_canvas_offset_x > canvas_bound_x) {
    		m_canvas_offset_x = 0;
    	}
    	if (m_canvas_offset_y > canvas_bound_y) {
    		m_canvas_offset_y = 0;
    	}

		// update scale min/max
		float width_scale = Math.min(m_canvas_width, m_view_width) / (float)m_canvas_width;
		float height_scale = Math.min(m_canvas_height, m_view_height) / (float)m_canvas_height;
		// The minimum scale is the largest value up to 1 that fits the canvas in the view on both
		// axes. Canvas 2000x1000 in view 1000x800 gives 0.5 and 0.8, so the minimum is 0.5.
		float minScale = Math.min(width_scale, height_scale);
		if (m_canvas_scale < minScale)
			m_canvas_scale = minScale;
		m_canvas_min_scale = minScale;
		
		int larger_d = Math.max(m_view_width, m_view_height);
		if (larger_d > m_canvas_size_max)
			m_canvas_size_max = (int)(larger_d * 1.5f);
    }
    
    public void setMaxTextureSize(int max_texture_size) {
    	// The cap drops to 512 when either view side is under 512. The usable size is the smaller
    	// of the device limit and the cap; the physical size keeps the raw device value. Example:
    	// device 4096 with a 480x800 view gives 512.
    	m_max_texture_size_cap = 1024;
    	if (m_view_width < 512 || m_view_height < 512) {
    		m_max_texture_size_cap = 512;
    	}
    	m_max_texture_size = Math.min(max_texture_size, m_max_texture_size_cap);
    	m_max_texture_physical_size = max_texture_size;
    }
    public int getMaxTextureSize() { return m_max_texture_size; }
    public int getMaxPhysicalTextureSize() { return m_max_texture_physical_size; }
    
    public int getViewWidth() { return m_view_width; }
    public int getViewHeight() { return m_view_height; }
    
    /**
     * Plain flags set and read by other classes; nothing in this class checks them.
     */
    public boolean isRenderingActive() { return m_render_active; }
    public void setRenderingActive(boolean active) { m_render_active = active; }
    
    public boolean isSavingActive() { return m_saving_active; }
    public void setSavingActive(boolean active) { m_saving_active = active; }
}

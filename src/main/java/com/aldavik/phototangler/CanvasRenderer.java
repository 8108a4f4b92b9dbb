package com.aldavik.phototangler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Acts as the renderer for the model.
 */
public class CanvasRenderer implements GLSurfaceView.Renderer
{
	private Sprite m_sprite;
	private Line m_line;
	private TextureCache m_texture_cache;
	private int [] m_blend_mask_texture_ids;
	private Bitmap [] m_blend_mask_bitmaps;
	private int m_width;
	private int m_height;
	private Context m_context;
	private CommonModel m_model;
	private TextureCache.Texture m_inactive_texture;
	private Bitmap m_inactive_bitmap = null;
	
	public CanvasRenderer(Context context)
	{
		// Remember the application context for texture loads.
		m_context = context;
		
		// Create the sprite renderer helper object.
		m_sprite = new Sprite();
		
		// Create the line renderer.
		m_line = new Line();
		
		// Create the texture cache.
		m_texture_cache = new TextureCache();
		
		// Prepare the blend mask texture array.  The textures will be loaded as needed.
		m_blend_mask_texture_ids = new int[BlockManager.BlendCount];
		
		// Prepare the blend mask bitmaps array.
		m_blend_mask_bitmaps = new Bitmap[BlockManager.BlendCount];
		
		// Init these arrays.
		for (int i = 0; i < BlockManager.BlendCount; i++)
		{
			m_blend_mask_texture_ids[i] = -1;
			m_blend_mask_bitmaps[i] = null;
		}

		m_inactive_texture = null;
	}

	
	// We need access to the common model.
	public void setCommonModel(CommonModel model)
	{
		// Remember it.
		m_model = model;
		
		// The timer bitmap is decoded only once and kept across surface losses, so restoreTextures
		// can rebuild its texture without reloading the resource.
		if (m_inactive_bitmap == null)
		{
			m_inactive_bitmap = m_texture_cache.loadResourceToBitmap(m_context, R.drawable.icon_timer);
		}
	}

	
	// Handle a texture restore call.
	public boolean restoreTextures(GL11 gl)
	{
		boolean success = true;
		BlockManager block_manager;
		int block_count;
		TextureCache.Texture texture;
		
		// The texture cache was either flushed or not getting initialized yet.
		
		// Create the inactive texture.
		m_inactive_texture = m_texture_cache.createFromBitmap(gl, m_inactive_bitmap);
		if (m_inactive_texture == null)
			success = false;

		// Flush the label manager.  This will cause all cached textures to be recreated.
		m_model.getLabelManager().flush();
		
		// Create the textures for all the blocks.
		block_manager = m_model.getBlockManager();
		// Must run after setCommonModel, since the model supplies the blocks and label manager.
		block_count = block_manager.getBlockCount();
		for (int i = 0; i < block_count; i++)
		{
			BlockManager.Block block;
			
			block = block_manager.getBlock(i);
			
			// Ids from a previous context are treated as invalid, so every image block is rebuilt
			// from its kept bitmap. Other block types get no texture here.
			block.m_texture_id = -1;
			
			if ((block.m_texture_id == -1) && (block.m_type == BlockManager.BlockImage))
			{
				// Create it.
				texture = m_texture_cache.createFromBitmap(gl, block.m_bitmap);
				if (texture != null)
				{
					block.m_texture_id = texture.m_id;
					
					// Blocks already initialized keep their layout and only receive the new
					// texture id.
					if (!block.m_initialized)
					{
						block.initFromTexture(texture);
					}
				}
				else
				{
					success = false;
				}
			}
		}

		// Return the completion status.
		return success;
	}
	
	
	/**
	 * The Surface is created/init()
	 */
	public void onSurfaceCreated(GL10 gl10, EGLConfig config)
	{
		// The cast relies on the platform GL object also implementing GL11; every helper in this
		// class takes GL11.
		GL11 gl = (GL11) gl10;
		
		// Fetch the max texture size.
		int [] data;
		data = new int [1];
		// The limit is read before restoreTextures runs so the texture cache can apply it to the
		// textures it recreates.
		gl.glGetIntegerv(GL11.GL_MAX_TEXTURE_SIZE, data, 0);
		m_model.setMaxTextureSize(data[0]);
		m_texture_cache.setMaxTextureSize(m_model.getMaxTextureSize());
		
		// A false result means at least one texture could not be created; the others are still
		// attempted.
		if (!restoreTextures(gl))
		{
			// Ran out of memory.
			m_model.getCanvasActivity().onMemoryWarning();
		}
		
		// Set up some defaults for the openGL scene.
		// Texture disable dithering for solid colored things. 
		gl.glDisable(GL11.GL_DITHER);
		
		// Hint - fastest perspective correction, which is actually unused.
		gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);

		// Prepare clear color.
		gl.glClearColor(0.6f, 0.6f, 0.6f, 1.0f);

		// Enable smooth shading
		gl.glShadeModel(GL11.GL_SMOOTH);

		// Disable depth testing.
		gl.glDisable(GL11.GL_DEPTH_TEST);

		// Turn on texturing globally.
		gl.glEnable(GL11.GL_TEXTURE_2D);
	}
	
	
	public void onSurfaceChanged(GL10 gl10, int w, int h)
	{
		GL11 gl = (GL11) gl10;
		
		// Pass the current dimensions up.
		m_model.setViewDimensions(w, h);
		
		// Kept for onDrawFrame and as the tile size in captureRenderFrame.
		m_width = w;
		m_height = h;
		
		// Set the current viewport
		gl.glViewport(0, 0, w, h);

		// Update the projection matrix
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();

		// Set the orthographic bounds using top-left offset coordinate system.
		// This provides a 1:1 mapping between screen units and world units.
		gl.glOrthof(0, w, h, 0, -1, 1);
	}
	
	
	public void onDrawFrame(GL10 gl10)
	{
		// Turn the GL10 into the requested object so we can access the specific derived functions.
		GL11 gl = (GL11) gl10;
		
		// Handle per-frame operations.
		gl.glMatrixMode(GL11.GL_PROJECTION); // Select the projection matrix
		// The projection is rebuilt every frame because a capture pass leaves the viewport and
		// projection sized to its last tile.
		gl.glLoadIdentity();
		gl.glViewport(0, 0, m_width, m_height);
		gl.glOrthof(0, m_width, m_height, 0, -1, 1);
		
		// Reset the view matrix for a fresh stack.
		gl.glMatrixMode(GL11.GL_MODELVIEW); // Select the modelview matrix
		gl.glLoadIdentity();
		
		// Do something based on the operating mode.
		if (m_model.isSavingActive())
		{
			// Holding screen while saving.
			gl.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			float inactive_width = 256;
			float inactive_height = 256;
			// Centers the fixed 256x256 timer, e.g. a 480x800 view puts it at (112, 272).
			float center_x = (m_width - inactive_width) / 2;
			float center_y = (m_height - inactive_height) / 2;
			
			if (m_inactive_texture != null)
			{
				// Render the inactive texture centered on screen.
				m_sprite.setDimensions(center_x, center_y, inactive_width, inactive_height, 0, 0, 1, 1, 0, 0);
				m_sprite.render(gl, m_inactive_texture.m_id, -1, true, true);
			}
		}
		else if (m_model.isRenderingActive())
		{
			// Labels are updated before the scene is drawn so their textures exist when needed.
			m_model.getLabelManager().update(gl, m_texture_cache);
			
			renderScene(gl, m_width, m_height, false, false, 0, 0);
		}
	}

	void renderSelectionFrame(GL11 gl, BlockManager.Block block)
	{
		float left;
		float top;
		float right;
		float bottom;
		float width;
		float height;
		float inset_x;
		float inset_y;
		float red = 0.3f;
		float green = 0.5f;
		float blue = 1.0f;
		float alpha = 0.8f;
		// Calculate the frame dimensions.
		left = block.m_px;
		top = block.m_py;
		width = block.m_destination_w;
		height = block.m_destination_h;
		// The inner frame sits 4 units inside the outer one, e.g. a 100x50 block at (10,10) gets
		// an inner frame at (14,14) of size 92x42.
		inset_x = 4;
		inset_y = 4;
		
		// Swapping turns the outer color from (0.3, 0.5, 1.0) into (1.0, 0.5, 0.3), so frozen
		// blocks are told apart by hue.
		if (block.m_frozen)
		{
			// Frozen blocks get their red and blue channels swapped.
			float temp;
			
			temp = red;
			red = blue;
			blue = temp;
		}

		// Convert to edge coordinates for line rendering.
		right = left + width;
		bottom = top + height;

		// Top.
		m_line.set(left, top, right, top, red, green, blue, alpha);
		m_line.render(gl);
		// Bottom.
		m_line.set(left, bottom, right, bottom, red, green, blue, alpha);
		m_line.render(gl);
		// Left.
		m_line.set(left, top, left, bottom, red, green, blue, alpha);
		m_line.render(gl);
		// Right.
		m_line.set(right, top, right, bottom, red, green, blue, alpha);
		m_line.render(gl);

		red = 0.3f;
		green = 0.8f;
		blue = 1.0f;
		alpha = 0.8f;
		
		if (block.m_frozen)
		{
			// Frozen blocks get their red and blue channels swapped.
			float temp;
			
			temp = red;
			red = blue;
			blue = temp;
		}
		
		// Calculate the inset region.
		left += inset_x;
		top += inset_y;
		width -= (inset_x * 2);
		height -= (inset_y * 2);
		
		// Convert to edge coordinates for line rendering.
		right = left + width;
		bottom = top + height;

		// Top.
		m_line.set(left, top, right, top, red, green, blue, alpha);
		m_line.render(gl);
		// Bottom.
		m_line.set(left, bottom, right, bottom, red, green, blue, alpha);
		m_line.render(gl);
		// Left.
		m_line.set(left, top, left, bottom, red, green, blue, alpha);
		m_line.render(gl);
		// Right.
		m_line.set(right, top, right, bottom, red, green, blue, alpha);
		m_line.render(gl);
	}
	
    /**
     * sx and sy are the target size in pixels. Capture mode skips the canvas scale, the selection
     * frame, the capture check and the overlays, so tiles hold only canvas content at 1:1.
     */
    void renderScene(GL11 gl, int sx, int sy, boolean capture_mode, boolean replace_offset, int offset_replace_x, int offset_replace_y)
    {
    	float r;
    	float g;
    	float b;
		BlockManager block_manager;
		int block_count;
		int blend_mask_id;
		
		// Fetch the background color as floats.
		r = Color.red(m_model.m_background_color) / 255.0f;
		g = Color.green(m_model.m_background_color) / 255.0f;
		b = Color.blue(m_model.m_background_color) / 255.0f;
		
		// Handle per-frame operations.
		gl.glMatrixMode(GL11.GL_PROJECTION); // Select the projection matrix
		gl.glLoadIdentity();
		gl.glViewport(0, 0, sx, sy);
		gl.glOrthof(0, sx, sy, 0, -1, 1);
		
		// Clear the background, depth and stencil buffers.
		gl.glClearColor(r, g, b, 1.0f);
		gl.glClearDepthf(0);
		gl.glClearStencil(0);
		
		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
		
		// Reset the view matrix for a fresh stack and handle ortho scale.
		gl.glMatrixMode(GL11.GL_MODELVIEW); // Select the modelview matrix
		gl.glLoadIdentity();

		// Set the drawing rect offset.
		if (replace_offset)
		{
			// Shifts the canvas so the tile starting at (offset_replace_x, offset_replace_y) lands
			// at the viewport origin.
			gl.glTranslatef(-offset_replace_x, -offset_replace_y, 0);			
		}
		else
		{
			gl.glTranslatef(-m_model.m_canvas_offset_x, -m_model.m_canvas_offset_y, 0);
		}
		
		// Set the scale.
		if (!capture_mode)
		{
			gl.glScalef(m_model.m_canvas_scale, m_model.m_canvas_scale, 1);
		}

		// Draw each block.
		block_manager = m_model.getBlockManager();
		block_count = block_manager.getBlockCount();
		for (int i = 0; i < block_count; i++)
		{
			BlockManager.Block block;
			boolean applied_transformation;
			
			block = block_manager.getBlock(i);

			if (block == null)
				continue;

			// Apply the scale and rotation.
			applied_transformation = applyBlockTransformation(gl, block, 1);

			m_sprite.setDimensions(block.m_px, block.m_py, 
								   block.m_destination_w, block.m_destination_h,
								   block.m_mapping_left, block.m_mapping_top,
								   block.m_mapping_right, block.m_mapping_bottom,
								   block.m_blending_scale_x, block.m_blending_scale_y);
			
			// Returns -1 when the block has no mask, which also turns masking off in render.
			blend_mask_id = getBlendMaskTextureId(gl, block.m_blending_mask);
			
			// Render it with the blend mask, if there is one.
			m_sprite.render(gl, block.m_texture_id, blend_mask_id, (blend_mask_id != -1), block.m_type == BlockManager.BlockText);
			
			if (applied_transformation)
			{
				// Restore the matrix stack to prior state.
				gl.glPopMatrix();
			}
			
			if (!capture_mode)
			{
				// If this block is the current selection, draw a frame around it.
				if (block_manager.getSelectedBlock() == block)
				{
					// The selection frame uses the blending scale modifier as extra scale so it
					// matches the block's scaled outline.
					applied_transformation = applyBlockTransformation(gl, block, block.getBlendingScaleModifier());
					
					renderSelectionFrame(gl, block);
					
					if (applied_transformation)
					{
						// Restore the matrix stack to prior state.
						gl.glPopMatrix();
					}
				}
			}
		}
		
		// The capture is taken after the blocks are drawn and before the grid and guide, so
		// overlays never appear in the saved image.
		if (!capture_mode)
		{
			// Check to see if we're supposed to capture the scene.
			if (m_model.getCaptureManager().doesRequestCapture())
			{
				// Handle the capture.
				Bitmap sbmp;
	
	            sbmp = captureRenderFrame(gl);
	            if (sbmp != null)
	            	m_model.getCaptureManager().onCaptureSuccess(sbmp);
	            else
	            	m_model.getCaptureManager().onCaptureFailure();
			}
			
			// Render the overlays.
			if (m_model.m_curr_mode == CommonModel.ModeCanvas)
				renderGrid(gl);

			renderCanvasGuide(gl);
		}
    }
    
    /**
     * Returns true only when it pushed the modelview matrix; the caller must pop it. The calls are
     * listed in reverse of how they act on a vertex: move to the block center, scale by the block
     * scale, rotate, then move back. The canvas scale and its inverse bracket those steps; both
     * are uniform, so the net scale is m_scale * extra_scale.
     */
    boolean applyBlockTransformation(GL11 gl, BlockManager.Block block, float extra_scale)
    {
		boolean push_matrix;
		boolean rotation;
		boolean global_scale;
		boolean created_frame;
		boolean local_scale;
		float horizontal_block_center;
		float vertical_block_center;
		float inverse_scale;
		float effective_scale;
		
		// See if we're going to push the gl modelview matrix to handle rotation, block scale, global scale, etc.
		rotation = (block.m_rotation != 0);
		global_scale = (m_model.m_canvas_scale != 1.0f);
		local_scale = ((block.m_scale * extra_scale) != 1.0f);
		
		push_matrix = rotation || global_scale || local_scale;
		
		if (push_matrix)
		{
			// Create a new stack frame.
			gl.glPushMatrix();
			created_frame = true;
			
			// Translate to the center of the block rect.
			horizontal_block_center = (block.m_destination_w * 0.5f) + block.m_px;
			vertical_block_center = (block.m_destination_h * 0.5f) + block.m_py;
			
			// Inverse global scale.
			inverse_scale = 1.0f / m_model.m_canvas_scale;

			effective_scale = block.m_scale * extra_scale;
			
			// In order of desired transformations...  We're going to reverse them below to match the OpenGL stack-based transformation application.
			gl.glTranslatef(horizontal_block_center, vertical_block_center, 0);
			
			if (global_scale)
				gl.glScalef(inverse_scale, inverse_scale, 1);
			
			if (rotation)
				gl.glRotatef(block.m_rotation, 0, 0, 1);

			if (local_scale)
				gl.glScalef(effective_scale, effective_scale, 1);

			if (global_scale)
				gl.glScalef(m_model.m_canvas_scale, m_model.m_canvas_scale, 1);

			gl.glTranslatef(-horizontal_block_center, -vertical_block_center, 0);
		}
		else
		{
			created_frame = false;
		}
		
		return created_frame;
    }
	
	/**
	 * Render the scene to a GL basebuffer and capture the output for image saving or preview.
	 * This code handles massive scenes by partitioning the scene into tiles the size of the view.
	 * @param gl the GL instance to render with
	 * @return the captured bitmap, or null on failure
	 */
	Bitmap captureRenderFrame(GL11 gl)
	{
		Bitmap saved_frame = null;
		
        try
        {
			int x;
			int y;
			int scissor_x = 0;
			int scissor_y = 0;
			// Tiles are at most the view size, since that is all the surface can hold at once.
			int scissor_w = Math.min(m_width, m_model.m_canvas_width);
			int scissor_h = Math.min(m_height, m_model.m_canvas_height);
			int screen_w = m_model.m_canvas_width;
			int screen_h = m_model.m_canvas_height;
			byte[] imageReadBytes;
			ByteBuffer imageReadBuffer;
			int[] imageWriteBytes;

        	// Figure out how many renders we need to do.
        	int x_renders = (screen_w / scissor_w) + (((screen_w % scissor_w) != 0) ? 1 : 0);
        	int y_renders = (screen_h / scissor_h) + (((screen_h % scissor_h) != 0) ? 1 : 0);
            
        	// Buffers for reading directly from the platform renderer to RAM.
            imageReadBytes = new byte[scissor_w * scissor_h * 4];
            imageReadBuffer = ByteBuffer.wrap(imageReadBytes);
            ((Buffer) imageReadBuffer).position(0);
            
            // Buffer for constructing the end bitmap for saving to OS.
            imageWriteBytes = new int[screen_w * screen_h];
            
            // Render the scene tile by tile.
        	for (y = 0, scissor_y = 0; y < y_renders; y++)
        	{
        		// If this is the last iteration on this axis, calculate the difference.
        		if ((scissor_y + scissor_h) >= screen_h)
        			scissor_h = screen_h - scissor_y;
        		
                for (x = 0, scissor_x = 0; x < x_renders; x++)
                {
                	// If this iteration is the last on this row, clamp the tile width.
                	if ((scissor_x + scissor_w) >= screen_w)
                		scissor_w = screen_w - scissor_x;

            		// Render the scene.
                	renderScene(gl, scissor_w, scissor_h, true, true, scissor_x, scissor_y);
            		
                	// Get the rendered data.
                    ((Buffer) imageReadBuffer).position(0);
                    // The whole tile is read in one call; the buffer is sized for a full tile, so
                    // smaller edge tiles fit.
                    gl.glReadPixels(0, 0, scissor_w, scissor_h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, imageReadBuffer);
                    
                    // Copy the data into the final bitmap buffer.
                    for (int sy = 0; sy < scissor_h; sy++)
                    {
                    	for (int sx = 0; sx < scissor_w; sx++)
                    	{
                    		int s_row_index;
                    		int s_element_index;
                    		int r;
                    		int g;
                    		int b;
                    		int a;
                    		int d_row_index;
                    		
                    		// glReadPixels returns rows bottom up, so source row scissor_h - 1 -
                    		// sy is used to flip each tile upright.
                    		s_row_index = ((scissor_h - sy - 1) * scissor_w + sx);
                    		s_element_index = s_row_index * 4;
                    		
                    		// The buffer was read in RGBA.
                    		r = imageReadBytes[s_element_index + 0];
                    		g = imageReadBytes[s_element_index + 1];
                    		b = imageReadBytes[s_element_index + 2];
                    		
                    		// Force a full alpha.
                    		a = 255;

                    		d_row_index = screen_w * (scissor_y + sy) + (scissor_x + sx);
                    		
                    		// Pack the pixel as 0xAARRGGBB.
                    		imageWriteBytes[d_row_index] = ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
                    	}
                    }
                    
                    // Advance the tile position.
                    scissor_x += scissor_w;
                    // The width is restored after a clamped final tile so the next row starts at
                    // full tile width.
                    scissor_w = Math.min(m_width, m_model.m_canvas_width);
                }
                
                // Reset the x tile position and bump the y tile position.
                scissor_y += scissor_h;
                scissor_h = Math.min(m_height, m_model.m_canvas_height);
                scissor_x = 0;
        	}
        	
            // Finalize the bitmap.
        	// Release the read buffer.
        	imageReadBytes = null;
        	
        	// Full gc to free the ram.
        	System.gc();
        	
        	// Retrieve the captured frame.
            saved_frame = Bitmap.createBitmap(imageWriteBytes, screen_w, screen_h, Bitmap.Config.ARGB_8888);
            
        } catch (Throwable e)
        {
            // Most likely out of memory
            saved_frame = null;
        }

        return saved_frame;
	}

	public TextureCache.Texture loadTextureResource(GL11 gl, int resource_id)
	{
		return m_texture_cache.load(gl, m_context, resource_id);
	}
	
	public TextureCache.Texture createTextureFromBitmap(GL11 gl, Bitmap bitmap)
	{
		return m_texture_cache.createFromBitmap(gl, bitmap);
	}
	
	public void flushTextures()
	{
		m_texture_cache.flush();
        // Only the GL ids are reset; the mask bitmaps are kept so masks can be rebuilt without
        // decoding the resources again.
        for (int i = 0; i < BlockManager.BlendCount; i++)
        {
    		// Reset the textures.
            m_blend_mask_texture_ids[i] = -1;
        }
    }

	public void rebuildMaskTextures()
	{
		// Intentionally empty; blend mask textures are recreated on demand by getBlendMaskTextureId.
	}
	
	public int getBlendMaskTextureId(GL11 gl, int blend_mask_id)
	{
		int mask_resource_id;
		
		// Translate the blend mask id into a resource id.
		mask_resource_id = BlockManager.getBlendMaskResourceId(blend_mask_id);
		// blend_mask_id indexes the five-entry arrays directly; -1 means no mask.
		if ((mask_resource_id == -1) || (blend_mask_id == -1))
			return -1;
		
		if ((m_blend_mask_texture_ids[blend_mask_id] == -1))
		{
			if (m_blend_mask_bitmaps[blend_mask_id] == null)
			{
				// Load the mask.
				m_blend_mask_bitmaps[blend_mask_id] = m_texture_cache.loadResourceToBitmap(m_context, mask_resource_id);
			}
			
			// Create the texture from the mask bitmap.
            TextureCache.Texture texture = m_texture_cache.createFromBitmap(gl, m_blend_mask_bitmaps[blend_mask_id]);
            
            // If creation fails the id stays -1, so the next call tries again.
            if (texture!= null)
                m_blend_mask_texture_ids[blend_mask_id] = texture.m_id;
		}
		
		return m_blend_mask_texture_ids[blend_mask_id];
	}

	public void renderCanvasGuide(GL11 gl)
	{
		int canvas_stop_x = m_model.m_canvas_width;
		int canvas_stop_y = m_model.m_canvas_height;
		float red = 1.0f;
		float green = 1.0f;
		float blue = 0.2f;
		float alpha = 1.0f;

		// Render horizontal line.
		m_line.set(0, canvas_stop_y + 1, canvas_stop_x + 1, canvas_stop_y + 1, red, green, blue, alpha);
		m_line.render(gl);
		
		// Render vertical line.
		m_line.set(canvas_stop_x + 1, 0, canvas_stop_x + 1, canvas_stop_y + 1, red, green, blue, alpha);
		m_line.render(gl);
	}
	
	public void renderGrid(GL11 gl)
	{
		int x;
		int y;
		float lr = 0.5f;
		float lg = 0.5f;
		float lb = 0.5f;
		float la = 0.5f;
		float dr = 0.65f;
		float dg = 0.65f;
		float db = 0.65f;
		float da = 0.50f;
		int light_spacing = 64;
		int dark_spacing = light_spacing << 1;
		int canvas_stop_x = m_model.m_canvas_width;
		int canvas_stop_y = m_model.m_canvas_height;
		int canvas_start_x = 0;
		int canvas_start_y = 0;
		
		// Light lines fall every 64 units but skip multiples of 128, where the darker lines go,
		// e.g. on a 300 canvas light lines land at 64 and 192 and dark ones at 0, 128 and 256.
		for (y = canvas_start_y; y <= canvas_stop_y; y += light_spacing)
		{
			if ((y % dark_spacing) != 0)
			{
				// Render horizontal line.
				m_line.set(canvas_start_x, y, canvas_stop_x, y, lr, lg, lb, la);
				m_line.render(gl);
			}
		}
		
		for (y = canvas_start_y; y <= canvas_stop_y; y += dark_spacing)
		{
			// Render horizontal line.
			m_line.set(canvas_start_x, y, canvas_stop_x, y, dr, dg, db, da);
			m_line.render(gl);
		}
		
		for (x = canvas_start_x; x <= canvas_stop_x; x += light_spacing)
		{
			if ((x % dark_spacing) != 0)
			{
				// Render vertical line.
				m_line.set(x, canvas_start_y, x, canvas_stop_y, lr, lg, lb, la);
				m_line.render(gl);
			}
		}
		
		for (x = canvas_start_x; x <= canvas_stop_x; x += dark_spacing)
		{
			// Render vertical line.
			m_line.set(x, canvas_start_y, x, canvas_stop_y, dr, dg, db, da);
			m_line.render(gl);
		}
		
		// Render the main axes.
		// Render horizontal line.
		m_line.set(canvas_start_x, canvas_stop_y, canvas_stop_x, canvas_stop_y, 1, 0, 0, 1);
		m_line.render(gl);

		// Render vertical line.
		m_line.set(canvas_stop_x, canvas_start_y, canvas_stop_x, canvas_stop_y, 1, 0, 0, 1);
		m_line.render(gl);
	}
}

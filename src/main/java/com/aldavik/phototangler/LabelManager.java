/*
 * Renders text labels into one shared ARGB atlas bitmap, packs each into a free rectangle with a
 * binary split tree, and points BlockManager text blocks at that rectangle through fractional
 * texture mapping. insertText draws a label and adds its block; rebuildTextPlacement clears the
 * atlas and re-packs every stored label; removals are queued and applied later by update. update,
 * which takes the GL context, deletes and re-uploads the atlas whenever m_recreate_texture is set
 * and then gives every text block the new texture id. All labels share the one atlas, the one
 * packing tree and the one texture.
 */
package com.aldavik.phototangler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

public class LabelManager { 
	/**
	 * Holds what a rebuild needs to redraw a label: font, size index, colour and string.
	 */
	public class TextInfo {
		public int m_font_index;
		public int m_font_size_index;
		public int m_color;
		public String m_label;
	}
	
	public class TextPlacementInfo {
		public Rect m_placement;
	}
	
	private CommonModel m_model = null;
	
	/**
	 * Square atlas of side min(1024, max texture size), replaced by each reset.
	 */
	private Bitmap m_bitmap = null;
	/**
	 * Root of the packing tree, covering the whole atlas; a new tree on reset frees every slot.
	 */
	private ImageInfo m_root = null;
	private int m_texture_id = -1;
	/**
	 * Set whenever atlas pixels change; cleared only after a texture upload succeeds.
	 */
	private boolean m_recreate_texture = false;
	/**
	 * Added to both the measured text width and height before packing.
	 */
	private final int m_text_padding = 16;
	
	/**
	 * One pending removal, -1 for none; a second removeText before update replaces the first.
	 */
	private int m_remove_queue = -1;
	
	/**
	 * Keyed by the BlockManager id of the label's block.
	 */
	private HashMap<Integer, TextInfo> m_text_data;
	
	LabelManager(CommonModel model) {
		m_model = model;
		m_text_data = new HashMap<Integer, TextInfo>();
		reset();
	}	
	
	float getVerticalTranslation() {
		return -32.f / 3.f;
	}
	
	/**
	 * Returns false when the packing tree has no slot for the label; then no block and no TextInfo
	 * are added.
	 */
	boolean insertText(int px, int py, String s, int fontIndex,  int fontSizeIndex, int color) {
		Typeface typeface = getTypefaceFromFontIndex(fontIndex);
		int textSize = getSizeFromFontIndex(fontSizeIndex);		
		int bw = m_bitmap.getWidth();
		int bh = m_bitmap.getHeight();
				
		Paint t_paint = new Paint();
		t_paint.setTextSize(textSize);
		t_paint.setAntiAlias(true);
		t_paint.setColor(color);
		t_paint.setTypeface(typeface);
		
		BlockManager t_block_manager = m_model.getBlockManager();
		// The id is taken before packing so the tree node and m_text_data are both keyed by it.
		int textId = t_block_manager.getNextId(true);
		
		Rect bounds = getPlacementSlot(s, t_paint, textId);
		
		if(bounds == null)
			return false;
		
		// bounds is the tree node's rect with inclusive right and bottom, so a 200x40 request
		// gives width 199 and height 39.
		int bwt = bounds.width();
		int bht = bounds.height();
		Bitmap temp = Bitmap.createBitmap(bwt, bht, Bitmap.Config.ARGB_8888);				
		Canvas canvas = new Canvas(temp);
		// The flip stores glyphs upside down, with the baseline about 10.7 pixels below the slot's
		// top edge and the glyphs running downward from it.
		canvas.scale(1.f, -1.f);
		canvas.translate(0.f, getVerticalTranslation());
		canvas.drawText(s, 0, 0, t_paint);
		
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvasT = new Canvas(m_bitmap);
    	canvasT.drawBitmap(temp, bounds.left, bounds.top, paint);
    	temp.recycle();
    	
    	// Mapping values are fractions of the atlas; a slot at left 256 in a 1024-wide atlas maps
    	// to 0.25.
    	t_block_manager.addTextBlock(px, py, bwt, bht, 
    			(float)bounds.left / bw, (float)bounds.top / bh, 
    			(float)bounds.width() / bw, (float)bounds.height() / bh, -1);
    	
    	TextInfo t_info = new TextInfo();
    	t_info.m_font_index = fontIndex;
    	t_info.m_font_size_index = fontSizeIndex;
    	t_info.m_label = s;
    	t_info.m_color = color;
    	
    	m_text_data.put(textId, t_info);
    	
    	m_recreate_texture = true;
    	
    	return true;
	}
	
	/**
	 * Clears the atlas and packs every stored label again in HashMap order, so slots can move;
	 * existing blocks get new sizes and mappings and no blocks are added. Returns false when the
	 * atlas or a temporary bitmap cannot be allocated.
	 */
	public boolean rebuildTextPlacement() {
		boolean no_errors = true;
		// On failure m_bitmap is null, so the getWidth calls below would throw.
		if(!reset())
			return false;
		
		int bw = m_bitmap.getWidth();
		int bh = m_bitmap.getHeight();
				
		Paint t_paint = new Paint();
		BlockManager t_block_manager = m_model.getBlockManager();
		
		for(Integer i : m_text_data.keySet()) {
			TextInfo t_info = m_text_data.get(i);
			if(t_info == null)
				continue;
			
			Typeface typeface = getTypefaceFromFontIndex(t_info.m_font_index);
			int textSize = getSizeFromFontIndex(t_info.m_font_size_index);		
			
			t_paint.setTextSize(textSize);
			t_paint.setTypeface(typeface);
			t_paint.setAntiAlias(true);
			t_paint.setColor(t_info.m_color);
			
			Rect bounds = getPlacementSlot(t_info.m_label, t_paint, i);
			
			// A label with no slot is left out of the atlas and its block keeps its old mapping.
			if(bounds == null)
				continue;
			
			int bwt = bounds.width();
			int bht = bounds.height();
			Bitmap temp = null;
			
			// Catching Throwable also covers OutOfMemoryError; the label is skipped and the result
			// becomes false.
			try {
				temp = Bitmap.createBitmap(bwt, bht, Bitmap.Config.ARGB_8888);
			} catch(Throwable t) {
				temp = null;
				no_errors = false;
			}
			
			if(temp != null) {
				Canvas canvas = new Canvas(temp);			
				canvas.scale(1.f, -1.f);
				canvas.translate(0.f, getVerticalTranslation());
				canvas.drawText(t_info.m_label, 0, 0, t_paint);
				
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				Canvas canvasT = new Canvas(m_bitmap);
		    	canvasT.drawBitmap(temp, bounds.left, bounds.top, paint);
		    	temp.recycle();
		    	
		    	BlockManager.Block t_block = t_block_manager.getBlockById(i);
		    	if(t_block != null) {
		    		float x_relative = (float)bounds.left / bw;
		    		float y_relative = (float)bounds.top / bh;
		    		float w_relative = (float)bounds.width() / bw;
		    		float h_relative = (float)bounds.height() / bh;

		    		t_block.m_destination_w = bwt;
		    		t_block.m_destination_h = bht;
		    		t_block.m_mapping_left = x_relative;
		    		t_block.m_mapping_right = x_relative + w_relative;
		    		t_block.m_mapping_top = y_relative;
		    		t_block.m_mapping_bottom = y_relative + h_relative;
		    	}
			}			
		}
		
		m_recreate_texture = true;
				
		return no_errors;
	}
	
	public TextInfo getTextInfo(int handle) {
		return m_text_data.get(handle);
	}
	
	/**
	 * The handle is ignored; every label is re-packed from m_text_data, so changes made to a
	 * TextInfo from getTextInfo show up here.
	 */
	void updateText(int handle) {
		rebuildTextPlacement();
		return;
	}
	
	/**
	 * The map change and rebuild happen in the next update.
	 */
	void removeText(int handle) {				
		m_remove_queue = handle;
	}
	
	/**
	 * Only label data is cleared; blocks stay in BlockManager.
	 */
	void removeAllText() {				
		m_text_data.clear();
		
		rebuildTextPlacement();
		
		return;
	}
		
	/**
	 * Applies a queued removal, re-uploads the atlas when flagged or when no texture exists, then
	 * points every text block at the new texture. Returns false on a rebuild error or when no
	 * texture exists.
	 */
	boolean update(GL11 gl, TextureCache texture_cache) {
		boolean no_errors = true;
		
		if(m_remove_queue != -1) {
			m_text_data.remove(m_remove_queue);
			m_remove_queue = -1;
			no_errors &= rebuildTextPlacement();
		}
		
		// Also runs on the first call and after flush, when no texture id is held.
		if(m_recreate_texture || m_texture_id == -1) {
			if(m_texture_id != -1) {
				int[] textures = new int[] { m_texture_id };
				gl.glDeleteTextures(1, textures, 0);
			}
						
			TextureCache.Texture texture = texture_cache.createFromBitmap(gl, m_bitmap);
			// When the upload fails the flag stays set, so the next update tries again.
			m_texture_id = (texture == null ? -1 : texture.m_id);
						
			if(m_texture_id != -1) {			
				BlockManager t_block_manager = m_model.getBlockManager();
				int block_count = t_block_manager.getBlockCount();
				// All text blocks share one id, since all labels live in the same atlas.
				for(int i = 0; i < block_count; i++) {
					BlockManager.Block block = t_block_manager.getBlock(i);
					if(block.m_type == BlockManager.BlockText)
						block.m_texture_id = m_texture_id;
				}
				m_recreate_texture = false;
			}
		}
				
		return no_errors & (m_texture_id != -1);
	}
	
	/**
	 * Drops the id without deleting the texture, so the next update uploads a new one and leaves
	 * the old one in place.
	 */
	void flush() {
		m_texture_id = -1;
		m_recreate_texture = true;
	}
	
	/**
	 * The handle is ignored: all labels share one texture.
	 */
	public int getTextureId(int handle) {
		return m_texture_id;
	}
	
	/**
	 * Node of the packing tree: a leaf holds a free or used rectangle, and an inner node's two
	 * children split its area. m_placement uses inclusive right and bottom, so right = left +
	 * width - 1.
	 */
	class ImageInfo {
		public Rect m_placement = null;
		public int m_block_id = -1;
		public ImageInfo m_child_1 = null;
		public ImageInfo m_child_2 = null;
		public boolean m_used = false;
		
		ImageInfo() {
		}
		
		/**
		 * Returns the placed rect (the node's own m_placement) or null when no leaf fits.
		 */
		Rect add(Rect new_item, int block_id) {
			Rect result = null;
			
			if(m_child_1 != null && m_child_2 != null) {
				result = m_child_1.add(new_item, block_id);
				if(result == null) {
					result = m_child_2.add(new_item, block_id);
				}
			} else {		
				// The +1 turns inclusive bounds into pixel counts; new_item uses exclusive bounds,
				// so its width() already is a count.
				int node_w = m_placement.width() + 1;
				int node_h = m_placement.height() + 1;
				
				int in_w = new_item.width();
				int in_h = new_item.height();
				
				if(!m_used && in_w <= node_w && in_h <= node_h) {
					if(in_w == node_w && in_h == node_h) {
						m_used = true;
						m_block_id = block_id;
						result = m_placement;
					} else {
						m_child_1 = new ImageInfo();
						m_child_2 = new ImageInfo();
												
						// Cuts along the axis with more space left over. Example: node 1024x1024
						// with item 200x40 leaves 824 against 984, so child 1 is rows 0..39 at
						// full width; the recursive call then leaves 824 against 0, cuts columns
						// 0..199, and that child fits exactly.
						if((node_w - in_w) > (node_h - in_h)) {
							m_child_1.m_placement = new Rect();
							m_child_1.m_placement.top = m_placement.top;
							m_child_1.m_placement.bottom = m_placement.bottom;
							m_child_1.m_placement.left = m_placement.left;
							m_child_1.m_placement.right = m_placement.left + in_w - 1;
							
							m_child_2.m_placement = new Rect();
							m_child_2.m_placement.top = m_placement.top;
							m_child_2.m_placement.bottom = m_placement.bottom;
							m_child_2.m_placement.left = m_placement.left + in_w;
							m_child_2.m_placement.right = m_placement.right;
						} else {
							m_child_1.m_placement = new Rect();
							m_child_1.m_placement.top = m_placement.top;
							m_child_1.m_placement.bottom = m_placement.top + in_h - 1;
							m_child_1.m_placement.left = m_placement.left;
							m_child_1.m_placement.right = m_placement.right;
							
							m_child_2.m_placement = new Rect();
							m_child_2.m_placement.top = m_placement.top + in_h;
							m_child_2.m_placement.bottom = m_placement.bottom;
							m_child_2.m_placement.left = m_placement.left;
							m_child_2.m_placement.right = m_placement.right;
						}
						
						// Child 1 matches the item in one dimension, so this call either fits it
						// exactly or splits once more.
						result = m_child_1.add(new_item, block_id);
					}					
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Measures the text with the paint and adds padding; text bounds of 184x24 request a 200x40
	 * slot.
	 */
	Rect getPlacementSlot(String s, Paint t_paint, int t_text_id) {	
		Rect bounds = new Rect();
		
		t_paint.getTextBounds(s, 0, s.length(), bounds);
		
		int bwt = bounds.width() + m_text_padding;
		int bht = bounds.height() + m_text_padding;
		
		bounds.left = 0;
		bounds.right = bounds.left + bwt;
		bounds.top = 0;
		bounds.bottom = bounds.top + bht;
		
		bounds = m_root.add(bounds, t_text_id);
		
		return bounds;
	}
	
	/**
	 * Allocates a new atlas, builds an empty tree and fills the atlas with transparent white.
	 * Returns false when the allocation fails, leaving m_bitmap null while still building the
	 * tree.
	 */
	boolean reset() {
		boolean no_errors = true;
		
		final int bw = Math.min(1024, m_model.getMaxPhysicalTextureSize());
		final int bh = Math.min(1024, m_model.getMaxPhysicalTextureSize());
		if(m_bitmap != null)
			m_bitmap.recycle();
		try {
			m_bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		} catch(Throwable t) {
			m_bitmap = null;
			no_errors = false;
		}	
		
		if(m_root != null) {
			m_root = null;
		}
		
		m_root = new ImageInfo();
		m_root.m_placement = new Rect();
		m_root.m_placement.left = 0;
    	m_root.m_placement.right = bw - 1;
    	m_root.m_placement.top = 0;
    	m_root.m_placement.bottom = bh - 1;
    	
    	if(m_bitmap != null) {    	
	    	Canvas clear_canvas = new Canvas(m_bitmap);
	    	Paint paint = new Paint();
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(Color.TRANSPARENT);
	    	paint.setARGB(0, 255, 255, 255);
	    	clear_canvas.drawRect(0, 0, bw, bh, paint);
	    	m_recreate_texture = true;
    	}
    	
    	// Encourage the Android VM to clean up memory.
    	System.gc();
    	
    	return no_errors;
	}
	
	/**
	 * Any index outside 0..4 falls back to 12.
	 */
	int getSizeFromFontIndex(int index) {
		int textSize = 12;
		switch(index) {
			case 0:
				textSize = 12;
				break;
			case 1:
				textSize = 16;
				break;
			case 2:
				textSize = 24;
				break;
			case 3:
				textSize = 32;
				break;
			case 4:
				textSize = 40;
				break;				
		}
		return textSize;
	}
	
	/**
	 * Any index outside 0..4 falls back to Typeface.DEFAULT.
	 */
	Typeface getTypefaceFromFontIndex(int index) {
		Typeface typeface = Typeface.DEFAULT;
		switch(index) {
			case 0:
				typeface = Typeface.DEFAULT;
				break;
			case 1:
				typeface = Typeface.DEFAULT_BOLD;
				break;
			case 2:
				typeface = Typeface.MONOSPACE;
				break;
			case 3:
				typeface = Typeface.SANS_SERIF;
				break;
			case 4:
				typeface = Typeface.SERIF;
				break;
		}
		return typeface;
	}
}

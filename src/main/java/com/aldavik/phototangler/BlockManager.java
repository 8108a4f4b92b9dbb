/*
 * Keeps an ordered list of image and text blocks, tracks one selected block by its list index,
 * type and touch anchor, and gives each block an increasing id. The end of the list acts as the
 * front: hit tests scan from the last block backwards, and pullSelectedForward moves a block to
 * the end. updateSelected picks a block from a touch point, and moveSelected, orientSelected,
 * pullSelectedForward and toggleFreezeSelected then act on that pick. Each Block tests hits
 * against its own scale, blending modifier and rotation, and sizes itself from a texture and the
 * model's view size.
 */
package com.aldavik.phototangler;

import android.graphics.Bitmap;
import android.util.FloatMath;

import java.util.ArrayList;

public class BlockManager {
	static public final int BlockUnknown= 0;
	static public final int BlockImage= 1;
	static public final int BlockText= 2;
	
	static public final int BlendCount= 5;
	static public final int BlendRadial= 0;
	static public final int BlendRectangular= 1;
	static public final int BlendCrystal= 2;
	static public final int BlendFrosted= 3;
	static public final int BlendPixelated= 4;
	/**
	 * Indexes outside 0..BlendCount-1 fall back to blank_white; for example, 7 gives blank_white.
	 */
	static public int getBlendMaskResourceId(int _index) {
		int mask_id= R.drawable.blank_white;
		if(_index>=0 && _index<BlendCount) {
			switch(_index) {
				case BlendRadial:
					mask_id= R.drawable.blend_mask;
					break;
				case BlendRectangular:
					mask_id= R.drawable.blend_mask_square;
					break;
				case BlendCrystal:
					mask_id= R.drawable.blend_mask_crystal;
					break;
				case BlendFrosted:
					mask_id= R.drawable.blend_mask_frosted;
					break;
				case BlendPixelated:
					mask_id= R.drawable.blend_mask_pixelated;
					break;
			}
		}
		return mask_id;
	}
	/**
	 * Index into m_blocks, or -1 for none; removing any block resets it to -1 because later
	 * indexes shift down by one.
	 */
	private int m_selected= -1;
	private int m_selected_type= BlockUnknown;
	/**
	 * Offset from the block's top-left (m_px, m_py) to the touch point, recorded at pick time so
	 * dragging keeps that same spot under the finger.
	 */
	private float m_selected_anchor_x;
	private float m_selected_anchor_y;
	/**
	 * Ids start at 1 and only grow; removed blocks never give their id back.
	 */
	private int m_last_id;
	private CommonModel m_model;
	private ArrayList<Block> m_blocks;
	
	BlockManager(CommonModel _model) {
		m_model= _model;
		m_blocks= new ArrayList<Block>();
		m_selected= -1;
		m_selected_type= BlockUnknown;
		m_selected_anchor_x= m_selected_anchor_y= 0.0f;
		m_last_id= 0;
	}
	/**
	 * The new block has no texture yet (-1), and its mapping stays zero until initFromTexture
	 * fills in the right and bottom edges; it is appended, so it becomes both selected and
	 * front-most.
	 */
	public void addImageBlock(float _px, float _py, float source_w, float source_h, Bitmap _bitmap) {
		//	Size and position.
		Block block= new Block();
		block.m_id= getNextId(false);
		block.m_px= _px;
		block.m_py= _py;
		block.m_source_w= source_w;
		block.m_source_h= source_h;
		block.m_destination_w= source_w;
		block.m_destination_h= source_h;
		//	Multi-texture blending.
		block.m_blending_offset_x= 0.0f;
		block.m_blending_offset_y= 0.0f;
		//	Rotation and scale.
		block.m_rotation= 0.0f;
		block.m_scale= 1.0f;
		//	Texture.
		block.m_texture_id= -1;
		block.m_bitmap= _bitmap;
		//	Store.
		block.m_type= BlockImage;
		m_blocks.add(block);
		m_selected= m_blocks.size()-1;
		m_selected_type= BlockImage;
	}
	public void addImageBlock(float _px, float _py, Bitmap _bitmap) {
		// Placeholder size only; initFromTexture later replaces the destination size with a fitted
		// one.
		float block_size= 4000.0f;
		addImageBlock(_px, _py, block_size, block_size, _bitmap);
	}
	int getBlockCount() {
		return m_blocks.size();
	}
	Block getBlock(int _index) {
		Block block= null;
		if(_index>=0 && _index<m_blocks.size())
			block= m_blocks.get(_index);
		return block;
	}
	Block getSelectedBlock() {
		return m_selected==-1? null : getBlock(m_selected);
	}
	/**
	 * Recycles the block's bitmap, so callers must not touch that bitmap afterwards; the selection
	 * is cleared whichever block was removed.
	 */
	void removeBlock(int _index) {
		Block block= getBlock(_index);
		if(block!=null) {
			m_blocks.remove(_index);
			if(block.m_bitmap!=null) {
				block.m_bitmap.recycle();
				block.m_bitmap= null;
			}
			m_selected= -1;
		}
	}
	/**
	 * The mapping arrives as left/top plus width/height and is stored as edges; for example, left
	 * 0.25 with width 0.5 gives right 0.75.
	 */
	public void addTextBlock(float _px, float _py, float destination_w, float destination_h, float mapping_left, float mapping_top, float mapping_w, float mapping_h, int texture_id) {
		//	Size and position.
		Block block= new Block();
		block.m_id= getNextId(false);
		block.m_px= _px;
		block.m_py= _py;	
		block.m_source_w= 512.0f;
		block.m_source_h= 512.0f;
		block.m_destination_w= destination_w;
		block.m_destination_h= destination_h;
		//	Multi-texture blending.
		block.m_blending_offset_x= 0.0f;
		block.m_blending_offset_y= 0.0f;
		//	Mapping.
		block.m_mapping_left= mapping_left;
		block.m_mapping_right= mapping_left+mapping_w;
		block.m_mapping_top= mapping_top;
		block.m_mapping_bottom= mapping_top+mapping_h;
		//	Rotation and scale.
		block.m_rotation= 0.0f;
		block.m_scale= 1.0f;
		//	Texture.
		block.m_texture_id= texture_id;
		//	Store.
		block.m_type= BlockText;
		m_blocks.add(block);
		m_selected= m_blocks.size()-1;
		m_selected_type= BlockText;
	}
	void removeSelected() {
		if(m_selected!=-1)
			removeBlock(m_selected);
	}
	void removeAll() {
		while(getBlockCount()>0)
			removeBlock(0);
		m_selected= -1;
		m_selected_type= BlockUnknown;
		//	Suggest a collection to the runtime.
		System.gc();
	}
	void clearSelection() {
		m_selected= -1;
		m_selected_type= BlockUnknown;
	}
	/**
	 * Pick order: keep the current selection if it is unfrozen and hit; otherwise take the
	 * front-most unfrozen hit; otherwise the front-most frozen hit. Frozen blocks can still be
	 * picked, but the move, orient and pull methods ignore them.
	 */
	void updateSelected(float x, float y) {
		int count= getBlockCount();
		//	Current selection first, if it is not frozen.
		Block selected_block= getSelectedBlock();
		if(selected_block!=null && !selected_block.m_frozen) {
			Block.AnchorResult result= selected_block.containsPoint(x, y);
			if(result.m_success)
				{m_selected_anchor_x= result.m_ax;
					m_selected_anchor_y= result.m_ay;
					return;}
		}
		// If nothing is hit, this stays -1 while m_selected_type keeps its earlier value.
		m_selected= -1;
		//	Everything vs everything not frozen.
		for(int i= count-1; i>=0; i--) {
			Block block= getBlock(i);
			// The previous selection is skipped here: it has already missed, or it is frozen and
			// left for the frozen pass.
			if(block==selected_block)
				continue;
			if(!block.m_frozen) {
				Block.AnchorResult result= block.containsPoint(x, y);
				if(result.m_success)
					{m_selected= i;
						m_selected_type= block.m_type;
						m_selected_anchor_x= result.m_ax;
						m_selected_anchor_y= result.m_ay;
						break;}
			}
		}
		if(m_selected==-1) {
			//	Everything vs everything frozen.
			for(int i= count-1; i>=0; i--) {
				Block block= getBlock(i);
				if(block.m_frozen) {
					Block.AnchorResult result= block.containsPoint(x, y);
					if(result.m_success)
						{m_selected= i;
							m_selected_type= block.m_type;
							m_selected_anchor_x= result.m_ax;
							m_selected_anchor_y= result.m_ay;
							break;}
				}
			}
		}
	}
	/**
	 * Position is the touch point minus the anchor; for example, anchor (20,30) and touch
	 * (220,130) put the block at (200,100).
	 */
	void moveSelected(float x, float y) {
		if(m_selected!=-1) {
			Block block= getBlock(m_selected);
			if(!block.m_frozen) {
				block.m_px= x-m_selected_anchor_x;
				block.m_py= y-m_selected_anchor_y;
			}
		}
	}
	void orientSelected(float _scale, float _rotate) {
		if(m_selected!=-1) {
			Block block= getBlock(m_selected);
			if(!block.m_frozen) {
				// Factors compound across gesture steps, so 1.1 then 1.1 gives 1.21; rotation is
				// subtracted, so m_rotation moves opposite to the sign of _rotate.
				block.m_scale*= _scale;
				block.m_rotation-= _rotate;
			}
		}
	}
	void pullSelectedForward() {
		if(m_selected!=-1) {
			Block block= getBlock(m_selected);
			if(!block.m_frozen) {
				// Removing then appending makes the block front-most for later hit tests.
				m_blocks.remove(m_selected);
				m_blocks.add(block);
				//	Keep the selection on the moved block.
				m_selected= m_blocks.size()-1;
			}
		}
	}
	void toggleFreezeSelected() {
		if(m_selected!=-1) {
			Block block= getBlock(m_selected);
			// Freezing drops the selection, while unfreezing leaves the block selected.
			block.m_frozen^= true;
			if(block.m_frozen)
				clearSelection();
		}
	}
	public int getSelected() {return m_selected;}
	public int getSelectedType() {return m_selected_type;}
	Block getBlockById(int id) {
		Block result= null;
		int count= getBlockCount();
		for(int i= 0; i<count; i++) {
			Block block= getBlock(i);
			if(block.m_id==id) {
				result= block;
				break;
			}
		}
		return result;
	}
	/**
	 * Peeking reports the next id without using it up; with m_last_id 4, peeks return 5 each time,
	 * and non-peek calls return 5 and then 6.
	 */
	public int getNextId(boolean _peek_only) {
		int bid= m_last_id+1;
		if(!_peek_only)
			m_last_id= bid;
		return bid;
	}
	/**
	 * Inner, not static, so initFromTexture can read the owning manager's model for the view size.
	 */
	class Block {
		public int m_id= 0;
		public float m_px= 0;
		public float m_py= 0;
		public float m_source_w= 0;
		public float m_source_h= 0;
		public float m_destination_w= 0;
		public float m_destination_h= 0;
		public float m_blending_offset_x= 0;
		public float m_blending_offset_y= 0;
		/**
		 * With the default 1.35, getBlendingScaleModifier gives min(1, 1.35*0.85 = 1.1475) = 1, so
		 * the hit box starts unshrunk.
		 */
		public float m_blending_scale_x= 1.35f;
		public float m_blending_scale_y= 1.35f;
		public int m_blending_mask= 0;
		public float m_mapping_left= 0;
		public float m_mapping_right= 0;
		public float m_mapping_top= 0;
		public float m_mapping_bottom= 0;
		public float m_rotation= 0;
		public float m_scale= 1.0f;
		public int m_texture_id= -1;
		public Bitmap m_bitmap= null;
		public boolean m_initialized= false;
		public boolean m_frozen= false;
		public int m_type= BlockUnknown;
		/**
		 * The mapping edges are the used fraction of the padded texture; for example, 300 used of
		 * 512 physical gives 0.586. The longer side is then capped at 85% of the view, keeping the
		 * aspect ratio.
		 */
		void initFromTexture(TextureCache.Texture _texture) {
			m_mapping_right= ((float)_texture.m_used_w)/_texture.m_physical_w;
			m_mapping_bottom= ((float)_texture.m_used_h)/_texture.m_physical_h;
			//	Scale to fit, respect aspect ratio.
			float original_w= _texture.m_original_w;
			float original_h= _texture.m_original_h;
			float max_w= m_model.getViewWidth()*0.85f;
			float max_h= m_model.getViewHeight()*0.85f;
			float scaled_w;
			float scaled_h;
			// Landscape example: 2000x1000 in a view 1000 wide gives max_w 850 and ar 0.5, so
			// 850x425; this branch caps only the width.
			if(original_w>original_h) {//	horizontal
				float ar= original_h/original_w;//	or [h/w].
				scaled_w= original_w;
				scaled_h= scaled_w*ar;
				if(scaled_w>max_w) {
					scaled_w= max_w;
					scaled_h= scaled_w*ar;
				}
			} else {//	vertical or square
				float ar= original_w/original_h;//	or [w/h].
				scaled_h= original_h;
				scaled_w= scaled_h*ar;
				if(scaled_h>max_h) {
					scaled_h= max_h;
					scaled_w= scaled_h*ar;
				}
			}
			m_destination_w= scaled_w;
			m_destination_h= scaled_h;
			m_initialized= true;
		}
		public class AnchorResult {
			boolean m_success= false;
			float m_ax= 0.0f;
			float m_ay= 0.0f;
		};
		/**
		 * Builds the destination rectangle scaled about its centre, then turns the test point by
		 * the opposite of m_rotation about that centre into the block's unrotated frame. The
		 * anchor uses the raw point against the unscaled top-left.
		 */
		public AnchorResult containsPoint(float x, float y) {
			AnchorResult result= new AnchorResult();
			//	Test point.
			float px= x;
			float py= y;
			//	Scale.
			float left= m_px;
			float right= m_px+m_destination_w;
			float top= m_py;
			float bottom= m_py+m_destination_h;
			float blend_scale_modifier= getBlendingScaleModifier();
			float scale= m_scale*blend_scale_modifier;
			if(scale!=1.0f) {
				float hw= m_destination_w*0.5f;
				float hh= m_destination_h*0.5f;
				// Example: width 100 at m_px 0 with scale 0.5 gives hw 50, left 25 and right 75.
				left= m_px+hw+(-hw*scale);
				right= m_px+hw+(+hw*scale);
				top= m_py+hh+(-hh*scale);
				bottom= m_py+hh+(+hh*scale);
			}
			//	Rotate the test point about the block centre.
			if(m_rotation!=0.0f) {
				// Degrees to radians with 3.1415 for pi, negated to undo the block's own rotation.
				float rangle= -m_rotation* 3.1415f/ 180.0f;
				float rx= left+(right-left)*0.5f;
				float ry= top+(bottom-top)*0.5f;
				float rpx= px-rx;
				float rpy= py-ry;
				float cx= FloatMath.cos(rangle)*rpx-FloatMath.sin(rangle)*rpy;
				float cy= FloatMath.cos(rangle)*rpy+FloatMath.sin(rangle)*rpx;
				px= rx+cx;
				py= ry+cy;
			}
			//	Test.
			if(px>=left && py>=top && px<=right && py<=bottom) {
				result.m_success= true;
				result.m_ax= x-m_px;
				result.m_ay= y-m_py;
			}
			return result;
		}
		float getBlendingScaleModifier() {
			float scale= 1.0f;
			if(m_type!=BlockText)//	Text is always at base scale.
				scale= Math.min(1.0f, m_blending_scale_x*0.85f);
			return scale;
		}
	};
}

/*
 * Checks the rules the app's jobs rest on: image downsampling, texture padding, label atlas
 * packing, block hit testing, view-driven canvas limits, canvas pan and zoom clamping, multi-touch
 * measuring and failed captures. Most tests build a CommonModel or its managers directly and
 * assert on their fields. The pan, zoom and capture tests first call start from AppHost and then
 * drive touches, pinches and frames through it. Expected values are worked out from the input
 * sizes in each test.
 */
package com.aldavik.phototangler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;

import javax.microedition.khronos.opengles.GL11;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest extends AppHost {
	/**
	 * Fills only the measured size, as a bounds-only decode would, and passes the limit as both
	 * the required width and the required height.
	 */
	static int sampleSize(int w, int h, int limit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = w;
		options.outHeight = h;
		return CanvasActivity.calculateInSampleSize(options, limit, limit);
	}
	
	@Test
	public void sampleSizeRoundsTheShorterSideAgainstTheLimit() {
		// 6000x2000 against 1024 halves once, since the shorter side 2000 becomes 1000. Swapping
		// the sides gives the same answer, and 1000x800 already fits, so it gives 1.
		assertEquals(2, sampleSize(6000, 2000, 1024));
		assertEquals(2, sampleSize(2000, 6000, 1024));
		assertEquals(1, sampleSize(1000, 800, 1024));
	}
	
	@Test
	public void texturesArePaddedToPowersOfTwoWithinTheCap() {
		TextureCache cache = new TextureCache();
		cache.setMaxTextureSize(1024);
		// 300 rounds up to 512, while 5000 stops at the 1024 cap.
		assertEquals(512, cache.getNextPowerOfTwo(300));
		assertEquals(1024, cache.getNextPowerOfTwo(5000));
		GL11 gl = StandInGL.create(1024);
		// A 300x100 bitmap is stretched so its width fills the cap: 100*1024/300 = 341.33, kept as
		// 341. It is then padded to a physical height of 512, and the original width stays 300.
		TextureCache.Texture wide = cache.createFromBitmap(gl, Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
		assertEquals(300, wide.m_original_w);
		assertEquals(1024, wide.m_used_w);
		assertEquals(341, wide.m_used_h);
		assertEquals(1024, wide.m_physical_w);
		assertEquals(512, wide.m_physical_h);
		// Sides that are already powers of two keep their size.
		TextureCache.Texture square = cache.createFromBitmap(gl, Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888));
		assertEquals(256, square.m_used_w);
		assertEquals(128, square.m_physical_h);
		cache.setMaxTextureSize(512);
		// With a 512 cap, the 300x600 bitmap's height fills 512, and its width becomes 300*512/600
		// = 256, which needs no padding.
		TextureCache.Texture tall = cache.createFromBitmap(gl, Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
		assertEquals(512, tall.m_physical_h);
		assertEquals(256, tall.m_used_w);
		assertEquals(256, tall.m_physical_w);
		assertNull(cache.createFromBitmap(gl, null));
	}
	
	@Test
	public void labelAtlasPacksCaptionsApartAndSaysWhenItIsOutOfRoom() {
		CommonModel model = new CommonModel();
		LabelManager labels = model.getLabelManager();
		assertTrue(labels.insertText(0, 0, "First", 0, 4, Color.BLACK));
		assertTrue(labels.insertText(0, 0, "Second", 0, 4, Color.BLACK));
		BlockManager.Block first = model.getBlockManager().getBlock(0);
		BlockManager.Block second = model.getBlockManager().getBlock(1);
		assertEquals(0, first.m_mapping_left, 0);
		assertEquals(0, first.m_mapping_top, 0);
		// The second caption must sit right of or below the first, so the two atlas areas never
		// overlap.
		assertTrue(second.m_mapping_left >= first.m_mapping_right || second.m_mapping_top >= first.m_mapping_bottom);
		GL11 gl = StandInGL.create(1024);
		labels.update(gl, new TextureCache());
		// A caption added after an update must still get a texture on the next update.
		assertTrue(labels.insertText(0, 0, "Third", 0, 4, Color.BLACK));
		labels.update(gl, new TextureCache());
		assertNotEquals(-1, model.getBlockManager().getBlock(2).m_texture_id);
		// With a 64 cap, a long caption no longer fits and insertText returns false. The count
		// stays 3, so neither the clear nor the refused insert changed the number of blocks.
		model.setMaxTextureSize(64);
		labels.removeAllText();
		assertFalse(labels.insertText(0, 0, "Far too wide for it", 0, 4, Color.BLACK));
		assertEquals(3, model.getBlockManager().getBlockCount());
	}
	
	@Test
	public void hitsPreferTheSelectionThenTheTopmostUnfrozenThenFrozenBlocks() {
		// The blocks span x 0..100, 50..150 and 60..160, and the last one is frozen.
		BlockManager blocks = new CommonModel().getBlockManager();
		blocks.addImageBlock(0, 0, 100, 100, null);
		blocks.addImageBlock(50, 0, 100, 100, null);
		blocks.addImageBlock(60, 0, 100, 100, null);
		blocks.getBlock(2).m_frozen = true;
		blocks.updateSelected(10, 10);
		assertEquals(0, blocks.getSelected());
		// x=70 lies in all three blocks, but the current selection keeps priority.
		blocks.updateSelected(70, 10);
		assertEquals(0, blocks.getSelected());
		blocks.clearSelection();
		blocks.updateSelected(70, 10);
		assertEquals(1, blocks.getSelected());
		// Only the frozen block covers x=155, so it is picked when nothing else is hit.
		blocks.updateSelected(155, 10);
		assertEquals(2, blocks.getSelected());
		// The frozen block does not move.
		blocks.moveSelected(300, 300);
		assertEquals(60, blocks.getBlock(2).m_px, 0);
		blocks.updateSelected(500, 500);
		assertEquals(-1, blocks.getSelected());
	}
	
	@Test
	public void hitsFollowTheBlocksTurnAndScaleAboutItsCentre() {
		BlockManager blocks = new CommonModel().getBlockManager();
		blocks.addImageBlock(0, 0, 100, 50, null);
		BlockManager.Block block = blocks.getBlock(0);
		// The block is 100x50 with its centre at (50,25). Turned 90 degrees it spans x 25..75 and
		// y -25..75, so (50,70) hits and (10,25) misses.
		block.m_rotation = 90;
		assertTrue(block.containsPoint(50, 70).m_success);
		assertFalse(block.containsPoint(10, 25).m_success);
		block.m_rotation = 0;
		// Halved about the centre, the block spans x 25..75 and y 12.5..37.5.
		block.m_scale = 0.5f;
		assertFalse(block.containsPoint(20, 10).m_success);
		BlockManager.Block.AnchorResult hit = block.containsPoint(30, 20);
		assertTrue(hit.m_success);
		assertEquals(30, hit.m_ax, 0);
	}
	
	@Test
	public void viewDimensionsSetTheCanvasZoomRangeSizeLimitAndTextureCap() {
		CommonModel model = new CommonModel();
		model.setViewDimensions(800, 600);
		assertEquals(800, model.m_canvas_width);
		model.setMaxTextureSize(4096);
		assertEquals(1024, model.getMaxTextureSize());
		assertEquals(4096, model.getMaxPhysicalTextureSize());
		model.m_canvas_width = 1600;
		model.m_canvas_offset_x = 900;
		// 1000/1600 gives a minimum scale of 0.625, and the 900 offset is reset to 0.
		model.setViewDimensions(1000, 600);
		assertEquals(1000.f / 1600, model.m_canvas_min_scale, 1e-4f);
		assertEquals(0, model.m_canvas_offset_x);
		assertEquals(1024, model.m_canvas_size_max);
		model.setViewDimensions(1280, 600);
		assertEquals(1920, model.m_canvas_size_max);
		model.setViewDimensions(480, 800);
		model.setMaxTextureSize(4096);
		assertEquals(512, model.getMaxTextureSize());
	}
	
	/**
	 * Sends a move at the press point before the real one, so the real step is measured from a
	 * known start.
	 */
	void drag(float dx) {
		touch(MotionEvent.ACTION_DOWN, 400, 400);
		touch(MotionEvent.ACTION_MOVE, 400, 400);
		touch(MotionEvent.ACTION_MOVE, 400 + dx, 400);
		touch(MotionEvent.ACTION_UP, 400 + dx, 400);
	}
	
	@Test
	public void canvasPanAndZoomStayWithinTheCanvas() {
		start();
		m_model.m_canvas_width = 2000;
		m_model.m_canvas_height = 3000;
		surfaceCreated();
		m_model.m_curr_mode = CommonModel.ModeCanvas;
		// A 1170 offset moved 20 further would pass the right edge, so it is held at the canvas
		// width minus the view width.
		m_model.m_canvas_offset_x = 1170;
		drag(-20);
		assertEquals(2000 - m_model.getViewWidth(), m_model.m_canvas_offset_x);
		m_model.m_canvas_offset_x = 10;
		drag(20);
		assertEquals(0, m_model.m_canvas_offset_x);
		// Spreading the fingers at scale 1 does not zoom in past 1.
		pinch(200, 220);
		assertEquals(1.f, m_model.m_canvas_scale, 0);
		m_model.m_canvas_offset_x = 100;
		m_model.m_canvas_scale = 0.42f;
		// Pinching in from 0.42 stops at the scale where the 2000-wide canvas fills the view, and
		// the offset returns to 0.
		pinch(200, 180);
		assertEquals((float)m_model.getViewWidth() / 2000, m_model.m_canvas_scale, 1e-4f);
		assertEquals(0, m_model.m_canvas_offset_x);
	}
	
	@Test
	public void touchHandlerDropsJumpsAndMeasuresSpreadAndTurn() {
		MultiTouchHandler touches = new MultiTouchHandler(2);
		touches.processTouches(event(0, MotionEvent.ACTION_DOWN, 0, 0));
		touches.processTouches(event(0, MotionEvent.ACTION_MOVE, 0, 0));
		// A single 100-pixel jump is dropped, but the next 30-pixel move is accepted.
		touches.processTouches(event(0, MotionEvent.ACTION_MOVE, 100, 0));
		assertEquals(0, touches.getCurrPoint(0).m_x, 0);
		touches.processTouches(event(0, MotionEvent.ACTION_MOVE, 30, 0));
		assertEquals(30, touches.getTranslate().m_x, 0);
		touches.processTouches(event(0, SECOND_DOWN, 30, 0, 230, 0));
		touches.processTouches(event(0, MotionEvent.ACTION_MOVE, 30, 0, 230, 0));
		// The fingers start 200 apart and end 220 apart: 220/200 = 1.1.
		touches.processTouches(event(0, MotionEvent.ACTION_MOVE, 30, 0, 250, 0));
		assertEquals(1.1f, touches.getScale(), 1e-4f);
		touches.processTouches(event(0, MotionEvent.ACTION_MOVE, 30, 0, 250, 20));
		assertEquals(-Math.toDegrees(Math.atan2(20, 220)), touches.getRotation(), 0.01);
		touches.processTouches(event(0, SECOND_UP, 30, 0, 250, 20));
		assertEquals(1, touches.getTouchCount());
		touches.processTouches(event(0, SECOND_DOWN, 30, 0, 250, 20));
		// After the first finger lifts, the remaining finger keeps index 1.
		touches.processTouches(event(0, MotionEvent.ACTION_POINTER_UP, 30, 0, 250, 20));
		touches.processTouches(secondAlone(MotionEvent.ACTION_MOVE, 260, 20));
		assertEquals(1, touches.getTouchCount());
		assertEquals(260, touches.getCurrPoint(1).m_x, 0);
	}
	
	@Test
	public void aCaptureThatFailsShowsUnableToSaveAndEndsTheRequest() {
		start();
		// A zero-width canvas makes the capture fail, and the next frame must show the alert and
		// clear the request.
		m_model.m_canvas_width = 0;
		m_model.getCaptureManager().captureBitmapRequest();
		frame();
		alert("Unable to Save");
		assertFalse(m_model.getCaptureManager().doesRequestCapture());
	}
}

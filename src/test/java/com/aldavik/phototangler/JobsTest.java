/*
 * Each test starts the canvas activity afresh and then drives it as a user would. It opens toolbar
 * menus, returns results from started activities, touches the surface and runs frames on the GL
 * side. It then checks the shared model that the app's screens write. Steps that create or free
 * textures happen only inside a frame, so tests call frame() before checking texture ids or label
 * removal.
 */
package com.aldavik.phototangler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * One test a job of the app, run from its start.
 */
public class JobsTest extends AppHost {
	/**
	 * Toolbar button ids passed to menu() to open that button's list.
	 */
	static final int ADD = R.id.toolbarGetImageButton;
	static final int DELETE = R.id.toolbarTrashButton;
	static final int SETTINGS = R.id.toolbarSettingsButton;
	
	/**
	 * Index of the selected block; the tests expect −1 when nothing is selected.
	 */
	int selected() {
		return m_model.getBlockManager().getSelected();
	}
	
	@Test
	public void openShowsTheCanvasModesAndToolbarJoinedToTheModel() {
		start();
		Spinner modes = (Spinner)m_activity.findViewById(R.id.activeModeSpinner);
		// Spinner positions are fixed: 0 Photo, 1 Blending, 2 Canvas, which the mode test relies
		// on.
		assertEquals(Arrays.asList("Photo", "Blending", "Canvas"), Arrays.asList(modes.getItemAtPosition(0), modes.getItemAtPosition(1), modes.getItemAtPosition(2)));
		for(int id : new int[] { ADD, DELETE, SETTINGS, R.id.toolbarHelpButton, R.id.activeModeSpinner, R.id.canvasSurfaceView })
			assertTrue(m_activity.findViewById(id).isShown());
		// Setup joins the activity and the surface's measured size into the model.
		assertSame(m_activity, m_model.getCanvasActivity());
		assertEquals(m_surface.getWidth(), m_model.getViewWidth());
		assertEquals(m_surface.getHeight(), m_model.m_canvas_height);
	}
	
	@Test
	public void addPhotoFromLibraryAddsItSampledFlippedSelectedAndFitted() {
		start();
		menu(ADD, "Add from Library");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		int max = m_model.getMaxTextureSize();
		returnResult(Activity.RESULT_OK, new Intent().setData(photo(4800, 2100)));
		BlockManager.Block block = m_model.getBlockManager().getSelectedBlock();
		assertEquals(BlockManager.BlockImage, block.m_type);
		// The expected width divides by the height over the max texture size, rounded. With a max
		// of 2048, 2100 / 2048 rounds to 1 and the width stays 4800.
		assertEquals(4800 / Math.round(2100.f / max), block.m_bitmap.getWidth());
		// The PNG is red on top, so blue at (0, 0) shows the bitmap was flipped vertically.
		assertEquals(Color.BLUE, block.m_bitmap.getPixel(0, 0));
		assertNotEquals(-1, block.m_texture_id);
		// Fitted to 85 % of the view width, with the height keeping the 2100 : 4800 ratio.
		assertEquals(m_model.getViewWidth() * 0.85f, block.m_destination_w, 0.01f);
		assertEquals(block.m_destination_w * 2100 / 4800, block.m_destination_h, 0.01f);
	}
	
	@Test
	public void addPhotoFromAnUnreadableUriShowsUnableToLoad() {
		start();
		menu(ADD, "Add from Library");
		// No stream is registered for this Uri, so decoding fails; the alert must show and no
		// block is added.
		returnResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/missing.png")));
		alert("Unable to Load");
		assertEquals(0, m_model.getBlockManager().getBlockCount());
	}
	
	@Test
	public void addPhotoFromCameraIsListedOnlyWhenTheDeviceHasOneAndDecodesWhatItWritesToTheGivenItem() throws Exception {
		start();
		// Without the camera feature the item is absent; start() runs again so the menu is rebuilt
		// after the feature is set.
		assertFalse(menu(ADD, null).contains("Add from Camera"));
		shadowOf(m_activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		start();
		menu(ADD, "Add from Camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
		Uri output = started().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Cancelling must leave the output item empty, so the query finds zero rows.
		returnResult(Activity.RESULT_CANCELED, null);
		try(Cursor item = m_activity.getContentResolver().query(output, null, null, null, null)) {
			assertEquals(0, item.getCount());
		}
		menu(ADD, "Add from Camera");
		output = started().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes where the camera app would; RESULT_OK with null data means the image is read back
		// from the item handed out.
		try(OutputStream stream = m_activity.getContentResolver().openOutputStream(output)) {
			stream.write(png(300, 200));
		}
		returnResult(Activity.RESULT_OK, null);
		assertEquals(300, m_model.getBlockManager().getSelectedBlock().m_bitmap.getWidth());
	}
	
	@Test
	public void addTextCaptionAddsATextBlockDrawnFromTheLabelAtlas() {
		start();
		BlockManager.Block block = addCaption("Hello");
		assertEquals(BlockManager.BlockText, block.m_type);
		assertEquals("Hello", m_model.getLabelManager().getTextInfo(block.m_id).m_label);
		assertTrue(block.m_destination_w > 16);
		// The caption's texture id is set only while drawing, so a frame runs before the check.
		frame();
		assertNotEquals(-1, block.m_texture_id);
		assertEquals(m_model.getLabelManager().getTextureId(block.m_id), block.m_texture_id);
	}
	
	@Test
	public void captionEmptyOrTooLongShowsInvalidCaptionAndTheEditorStays() {
		start();
		menu(ADD, "Add Text Caption");
		EditTextActivity editor = open(EditTextActivity.class);
		editor.findViewById(R.id.textEditApply).performClick();
		alert("Invalid Caption").dismiss();
		((EditText)editor.findViewById(R.id.textEditCaption)).setText("1234567890123456789012345");
		// 25 characters is rejected like an empty caption, and the editor stays open.
		editor.findViewById(R.id.textEditApply).performClick();
		alert("Invalid Caption");
		assertFalse(editor.isFinishing());
	}
	
	@Test
	public void editSelectedImageAppliesTheChosenMaskAndCancelKeepsIt() {
		start();
		BlockManager.Block block = addPhoto(300, 200);
		menu(SETTINGS, "Edit Selected");
		EditImageActivity editor = open(EditImageActivity.class);
		Spinner masks = (Spinner)editor.findViewById(R.id.blendingModeSpinner);
		// Spinner positions are mask indices plus one; a new photo opens on the radial mask.
		assertEquals(BlockManager.BlendRadial + 1, masks.getSelectedItemPosition());
		masks.setSelection(BlockManager.BlendCrystal + 1);
		idle();
		Bitmap preview = ((android.graphics.drawable.BitmapDrawable)((ImageView)editor.findViewById(R.id.blendMask)).getDrawable()).getBitmap();
		// The preview image must follow the spinner, so its centre changes with the chosen mask.
		assertEquals(Color.rgb(230, 60, 230), preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
		editor.findViewById(R.id.buttonEditImageApply).performClick();
		finish(editor);
		assertEquals(BlockManager.BlendCrystal, block.m_blending_mask);
		
		menu(SETTINGS, "Edit Selected");
		editor = open(EditImageActivity.class);
		masks = (Spinner)editor.findViewById(R.id.blendingModeSpinner);
		assertEquals(BlockManager.BlendCrystal + 1, masks.getSelectedItemPosition());
		// Choosing another mask and then cancelling must keep the mask that was applied.
		masks.setSelection(0);
		idle();
		editor.findViewById(R.id.buttonEditImageCancel).performClick();
		finish(editor);
		assertEquals(BlockManager.BlendCrystal, block.m_blending_mask);
	}
	
	@Test
	public void editSelectedCaptionOpensPrefilledAndApplyRepacksTheLabel() {
		start();
		BlockManager.Block block = addCaption("Hi");
		float width = block.m_destination_w;
		menu(SETTINGS, "Edit Selected");
		EditTextActivity editor = open(EditTextActivity.class);
		EditText caption = (EditText)editor.findViewById(R.id.textEditCaption);
		assertEquals("Hi", caption.getText().toString());
		// The editor is prefilled with the caption's font size as well as its text.
		assertEquals(2, ((Spinner)editor.findViewById(R.id.textFontSizeSpinner)).getSelectedItemPosition());
		caption.setText("Hello there");
		editor.findViewById(R.id.textEditApply).performClick();
		finish(editor);
		// Apply replaces the caption's label rather than adding a block, and the longer text
		// widens the block.
		assertEquals(1, m_model.getBlockManager().getBlockCount());
		assertEquals("Hello there", m_model.getLabelManager().getTextInfo(block.m_id).m_label);
		assertTrue(block.m_destination_w > width);
	}
	
	@Test
	public void colourPickerOpensOnTheCurrentColourAndTheChosenOneTintsTheBallAndIsApplied() {
		start();
		menu(ADD, "Add Text Caption");
		EditTextActivity editor = open(EditTextActivity.class);
		ImageView ball = (ImageView)editor.findViewById(R.id.textEditColorPicker);
		// Ok without a touch returns the starting colour, which tints the ball.
		openPicker(ball).getChildAt(1).performClick();
		assertEquals(Color.rgb(92, 92, 92), ((PorterDuffColorFilter)ball.getColorFilter()).getColor());
		// chooseColour touches the square's top-right (saturation 1, value 1), then the strip at
		// size × 120 / 360, giving hue 120 and pure green.
		chooseColour(ball, 120);
		assertEquals(Color.GREEN, ((PorterDuffColorFilter)ball.getColorFilter()).getColor());
		chooseColourThenBackOut(ball);
		((EditText)editor.findViewById(R.id.textEditCaption)).setText("Green");
		editor.findViewById(R.id.textEditApply).performClick();
		// The editor returns the colour in the result intent under "textEditColor".
		assertEquals(Color.GREEN, shadowOf(editor).getResultIntent().getIntExtra("textEditColor", 0));
		finish(editor);
		assertEquals(Color.GREEN, m_model.getLabelManager().getTextInfo(m_model.getBlockManager().getSelectedBlock().m_id).m_color);
	}
	
	void chooseColourThenBackOut(ImageView ball) {
		// Picks white at the top-left, then cancels; the listener is never called, so the ball
		// keeps green.
		openPicker(ball).getChildAt(0).dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 0, 0));
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(Color.GREEN, ((PorterDuffColorFilter)ball.getColorFilter()).getColor());
	}
	
	@Test
	public void freezeAndThawTheSelectedBlockAndClearTheSelection() {
		start();
		BlockManager.Block block = addPhoto(300, 200);
		menu(SETTINGS, "Freeze Selected");
		assertTrue(block.m_frozen);
		// Freezing clears the selection, yet a tap on the frozen block still selects index 0.
		assertEquals(-1, selected());
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_UP, 20, 20);
		assertEquals(0, selected());
		menu(SETTINGS, "Thaw Selected");
		assertFalse(block.m_frozen);
		assertEquals(0, selected());
		menu(SETTINGS, "Clear Selection");
		assertEquals(-1, selected());
		// With nothing selected, the settings menu lists only Edit Canvas.
		assertEquals(Arrays.asList("Edit Canvas"), menu(SETTINGS, null));
	}
	
	@Test
	public void canvasSettingsApplySizeAndColourAndResetScrollAndZoom() {
		start();
		// A scroll and zoom set beforehand, to show that applying the settings resets them.
		m_model.m_canvas_offset_x = 30;
		m_model.m_canvas_scale = 0.8f;
		menu(SETTINGS, "Edit Canvas");
		ProjectSettingsActivity settings = open(ProjectSettingsActivity.class);
		EditText width = (EditText)settings.findViewById(R.id.editTextResolutionX);
		assertEquals(Integer.toString(m_model.m_canvas_width), width.getText().toString());
		width.setText("900");
		((SeekBar)settings.findViewById(R.id.seekBarResolutionY)).setProgress(1000 - m_model.m_canvas_size_min);
		// The seek bar's progress counts from the minimum size, so progress 1000 − min shows 1000
		// in the text field.
		assertEquals("1000", ((EditText)settings.findViewById(R.id.editTextResolutionY)).getText().toString());
		// Hue 240 at full saturation and value is pure blue.
		chooseColour(settings.findViewById(R.id.colorPickerBall), 240);
		settings.findViewById(R.id.buttonSettingsApply).performClick();
		finish(settings);
		assertEquals(900, m_model.m_canvas_width);
		assertEquals(1000, m_model.m_canvas_height);
		assertEquals(Color.BLUE, m_model.m_background_color);
		assertEquals(0, m_model.m_canvas_offset_x);
		assertEquals(1.0f, m_model.m_canvas_scale, 0);
	}
	
	@Test
	public void canvasSizeOutOfRangeShowsInvalidCanvasSizeAndCancelChangesNothing() {
		start();
		int width = m_model.m_canvas_width;
		menu(SETTINGS, "Edit Canvas");
		ProjectSettingsActivity settings = open(ProjectSettingsActivity.class);
		((EditText)settings.findViewById(R.id.editTextResolutionX)).setText(Integer.toString(m_model.m_canvas_size_min - 1));
		// One below the minimum is rejected; the activity stays open and Cancel then keeps the
		// width.
		settings.findViewById(R.id.buttonSettingsApply).performClick();
		alert("Invalid Canvas Size");
		assertFalse(settings.isFinishing());
		settings.findViewById(R.id.buttonSettingsCancel).performClick();
		finish(settings);
		assertEquals(width, m_model.m_canvas_width);
	}
	
	@Test
	public void deleteRemovesTheSelectedWithItsCaptionThenAllThenResetsTheScene() {
		start();
		addPhoto(300, 200);
		BlockManager.Block caption = addCaption("Hi");
		menu(DELETE, "Remove Selected");
		// The caption's label is dropped during drawing, so a frame runs before the check.
		frame();
		assertNull(m_model.getLabelManager().getTextInfo(caption.m_id));
		assertEquals(1, m_model.getBlockManager().getBlockCount());
		menu(DELETE, "Remove All");
		// Remove All asks for confirmation; only the positive button removes.
		press(alert("Remove All Items"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, m_model.getBlockManager().getBlockCount());
		m_model.m_canvas_width = 900;
		m_model.m_background_color = Color.RED;
		m_model.m_curr_mode = CommonModel.ModeBlending;
		// With no blocks, the delete menu offers only Reset Scene. The changed width, colour and
		// mode show what the reset restores.
		assertEquals(Arrays.asList("Reset Scene"), menu(DELETE, null));
		menu(DELETE, "Reset Scene");
		press(alert("Reset Scene"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(m_model.getViewWidth(), m_model.m_canvas_width);
		assertEquals(m_model.m_default_background_color, m_model.m_background_color);
		assertEquals(CommonModel.ModePhoto, m_model.m_curr_mode);
	}
	
	@Test
	public void saveToLibraryWritesACanvasSizedPngToTheGalleryAndViewsIt() throws Exception {
		start();
		m_model.m_canvas_width = 1000;
		m_model.m_canvas_height = 1800;
		m_model.m_background_color = Color.rgb(10, 120, 200);
		menu(ADD, "Save to Library");
		// The save completes on a frame; the alert's positive button then starts a view of the
		// saved image.
		frame();
		press(alert("Image Saved to Gallery"), AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Bitmap saved = BitmapFactory.decodeStream(m_activity.getContentResolver().openInputStream(view.getData()));
		assertEquals(1000, saved.getWidth());
		assertEquals(1800, saved.getHeight());
		// Canvas-sized output, with the background colour reaching the bottom-right pixel.
		assertEquals(m_model.m_background_color, saved.getPixel(999, 1799));
		assertFalse(m_model.isSavingActive());
	}
	
	@Test
	public void helpShowsTheDocumentAndItsOverflowItemReturns() {
		start();
		m_activity.findViewById(R.id.toolbarHelpButton).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(m_activity).getNextStartedActivity()).setup().get();
		assertTrue(((TextView)help.findViewById(R.id.helpDocument)).getText().toString().contains("Double tap"));
		assertEquals("Help", help.getActionBar().getTitle());
		ArrayList<View> overflow = new ArrayList<View>();
		// The overflow button is found by its "More options" content description.
		help.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		overflow.get(0).performClick();
		idle();
		assertEquals(Arrays.asList("Return"), pickFromList(help, "Return"));
		assertTrue(help.isFinishing());
	}
	
	@Test
	public void dragMovesTheSelectedBlockAndATouchOnEmptyCanvasPans() {
		start();
		BlockManager.Block block = addPhoto(300, 200);
		// A one-finger drag of (40, 20) that starts on the block moves the block.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 120, 110);
		touch(MotionEvent.ACTION_MOVE, 140, 120);
		touch(MotionEvent.ACTION_UP, 140, 120);
		assertEquals(50, block.m_px, 0.01f);
		assertEquals(30, block.m_py, 0.01f);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Second finger down, first lifted, then the second moves alone; the block must not move.
		touch(SECOND_DOWN, 100, 100, 300, 300);
		touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 300, 300);
		m_surface.dispatchTouchEvent(secondAlone(MotionEvent.ACTION_MOVE, 310, 300));
		m_surface.dispatchTouchEvent(secondAlone(MotionEvent.ACTION_UP, 310, 300));
		assertEquals(50, block.m_px, 0.01f);
		// A canvas larger than the view leaves room to scroll. A drag on empty canvas switches to
		// Canvas mode while it lasts and back to Photo on release, clearing the selection.
		m_model.m_canvas_width = 2000;
		m_model.m_canvas_height = 3000;
		touch(MotionEvent.ACTION_DOWN, 700, 1500);
		touch(MotionEvent.ACTION_MOVE, 680, 1480);
		touch(MotionEvent.ACTION_MOVE, 660, 1460);
		assertEquals(CommonModel.ModeCanvas, m_model.m_curr_mode);
		touch(MotionEvent.ACTION_UP, 660, 1460);
		assertEquals(20, m_model.m_canvas_offset_x);
		assertEquals(20, m_model.m_canvas_offset_y);
		assertEquals(CommonModel.ModePhoto, m_model.m_curr_mode);
		assertEquals(-1, selected());
	}
	
	@Test
	public void twoFingersScaleTheBlockResizeItsMaskOrZoomTheCanvasByMode() {
		start();
		BlockManager.Block block = addPhoto(300, 200);
		// Spreading the fingers from 200 to 220 px scales by 220 / 200 = 1.1.
		pinch(200, 220);
		assertEquals(1.1f, block.m_scale, 1e-4f);
		m_model.m_curr_mode = CommonModel.ModeBlending;
		pinch(200, 220);
		assertEquals(1.1f, block.m_scale, 1e-4f);
		// In Blending mode the same pinch scales the mask from 1.35 to 1.35 × 1.1 and leaves the
		// block scale alone.
		assertEquals(1.35f * 1.1f, block.m_blending_scale_x, 1e-4f);
		m_model.m_canvas_width = 2000;
		// The new surface takes the wider canvas into account before the canvas is zoomed by 180 /
		// 200 = 0.9.
		surfaceCreated();
		m_model.m_curr_mode = CommonModel.ModeCanvas;
		pinch(200, 180);
		assertEquals(0.9f, m_model.m_canvas_scale, 1e-4f);
		assertEquals(1.35f * 1.1f, block.m_blending_scale_x, 1e-4f);
	}
	
	@Test
	public void doubleTapPullsTheBlockForwardAndLongPressOpensItsEditor() {
		start();
		BlockManager.Block lower = addPhoto(400, 300);
		addPhoto(200, 100);
		touch(MotionEvent.ACTION_DOWN, 300, 250);
		touch(MotionEvent.ACTION_UP, 300, 250);
		// The second tap falls within the double-tap timeout, so the two taps count as one double
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(MotionEvent.ACTION_DOWN, 300, 250);
		touch(MotionEvent.ACTION_UP, 300, 250);
		// The double tap pulled the lower photo forward to index 1.
		assertSame(lower, m_model.getBlockManager().getBlock(1));
		touch(MotionEvent.ACTION_DOWN, 300, 250);
		// Holding past the long-press timeout opens the image editor for the block.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		assertEquals(EditImageActivity.class.getName(), started().getComponent().getClassName());
	}
	
	@Test
	public void modeSpinnerSetsTheEditModeAndCanvasClearsTheSelection() {
		start();
		addPhoto(300, 200);
		Spinner modes = (Spinner)m_activity.findViewById(R.id.activeModeSpinner);
		// Position 1 is Blending and keeps the selection; position 2 is Canvas and clears it.
		modes.setSelection(1);
		idle();
		assertEquals(CommonModel.ModeBlending, m_model.m_curr_mode);
		assertEquals(0, selected());
		modes.setSelection(2);
		idle();
		assertEquals(CommonModel.ModeCanvas, m_model.m_curr_mode);
		assertEquals(-1, selected());
	}
	
	@Test
	public void drawingRestoresTexturesClearsToTheBackgroundAndWarnsWhenATextureFails() {
		start();
		BlockManager.Block photo = addPhoto(300, 200);
		BlockManager.Block caption = addCaption("Hi");
		frame();
		// Mask texture ids are cached per mask. A pause flushes them, so the new surface must hand
		// out a different id.
		int mask = m_surface.m_renderer.getBlendMaskTextureId(m_gl, photo.m_blending_mask);
		m_controller.pause();
		m_controller.resume();
		surfaceCreated();
		frame();
		assertNotEquals(mask, m_surface.m_renderer.getBlendMaskTextureId(m_gl, photo.m_blending_mask));
		assertNotEquals(-1, photo.m_texture_id);
		assertNotEquals(-1, caption.m_texture_id);
		// The frame clears to the background colour, read back from pixel (0, 0).
		assertEquals(m_model.m_background_color, pixel());
		m_model.setSavingActive(true);
		frame();
		// While saving is active, the frame clears to a fixed dark grey instead of the background.
		assertEquals(Color.rgb(64, 64, 64), pixel());
		// The recycled bitmap cannot be uploaded when the surface is created again, so the memory
		// warning must show.
		photo.m_bitmap.recycle();
		surfaceCreated();
		alert("Memory Warning");
	}
	
	int pixel() {
		ByteBuffer rgba = ByteBuffer.allocate(4);
		m_gl.glReadPixels(0, 0, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
		// glReadPixels returns the bytes in R, G, B, A order; masking with 0xff undoes Java's sign
		// extension before they are packed as ARGB.
		return Color.argb(rgba.get(3) & 0xff, rgba.get(0) & 0xff, rgba.get(1) & 0xff, rgba.get(2) & 0xff);
	}
}

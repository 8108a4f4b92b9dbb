package com.aldavik.phototangler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * Starts the app as Android does and plays the host's parts: the GL thread (through the GL
 * stand-in), the picker that serves a photo, and the activities' comings and goings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public abstract class AppHost {
	ActivityController<CanvasActivity> m_controller;
	CanvasActivity m_activity;
	CommonModel m_model;
	CanvasSurface m_surface;
	GL11 m_gl;
	long m_down_time;
	
	void start() {
		m_controller = Robolectric.buildActivity(CanvasActivity.class).setup();
		m_activity = m_controller.get();
		m_model = ((AppGlobal)m_activity.getApplication()).getModel();
		m_surface = (CanvasSurface)m_activity.findViewById(R.id.canvasSurfaceView);
		surfaceCreated();
	}
	
	void surfaceCreated() {
		m_gl = StandInGL.create(2048);
		StandInGL.surfaceCreated(m_surface, m_gl);
	}
	
	void frame() {
		m_surface.m_renderer.onDrawFrame(m_gl);
	}
	
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Opens a toolbar button's menu, picks the item titled pick (if not null) and returns the titles. */
	List<String> menu(int button, String pick) {
		//	The user closes an open panel and a frame passes before the click.
		m_activity.closeOptionsMenu();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		m_activity.findViewById(button).performClick();
		idle();
		return pickFromList(m_activity, pick);
	}
	
	/** In the newest window's menu list (a panel or a popup), picks the item titled pick (if not null) and returns the titles. */
	static List<String> pickFromList(Activity activity, String pick) {
		ListView list = null;
		for(View window : ((ShadowWindowManagerImpl)Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			ListView found = findList(window);
			if(found != null)
				list = found;
		}
		assertNotNull("no menu shown", list);
		List<String> titles = new ArrayList<String>();
		for(int i = 0; i < list.getCount(); i++)
			titles.add(((MenuItem)list.getItemAtPosition(i)).getTitle().toString());
		if(pick != null) {
			assertTrue(pick + " in " + titles, titles.contains(pick));
			list.performItemClick(null, titles.indexOf(pick), 0);
			idle();
		}
		return titles;
	}
	
	static ListView findList(View view) {
		if(view instanceof ListView)
			return (ListView)view;
		ListView list = null;
		for(int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
			list = findList(((ViewGroup)view).getChildAt(i));
		return list;
	}
	
	Intent started() {
		return shadowOf(m_activity).peekNextStartedActivityForResult().intent;
	}
	
	/** The host's part when a started activity returns: pause, result, resume and a new surface. */
	void returnResult(int result_code, Intent data) {
		Intent started = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		m_controller.pause();
		shadowOf(m_activity).receiveResult(started, result_code, data);
		m_controller.resume();
		surfaceCreated();
	}
	
	<T extends Activity> T open(Class<T> type) {
		assertEquals(type.getName(), started().getComponent().getClassName());
		return Robolectric.buildActivity(type, started()).setup().get();
	}
	
	void finish(Activity sub) {
		assertTrue(sub.isFinishing());
		returnResult(shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}
	
	/** A w x h PNG, red above and blue below. */
	static byte[] png(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, w, h / 2);
		canvas.drawColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}
	
	/** A content Uri serving png(w, h). */
	Uri photo(int w, int h) {
		byte[] png = png(w, h);
		Uri uri = Uri.parse("content://photos/" + SystemClock.uptimeMillis() + ".png");
		shadowOf(m_activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		return uri;
	}
	
	BlockManager.Block addPhoto(int w, int h) {
		menu(R.id.toolbarGetImageButton, "Add from Library");
		returnResult(Activity.RESULT_OK, new Intent().setData(photo(w, h)));
		return m_model.getBlockManager().getSelectedBlock();
	}
	
	BlockManager.Block addCaption(String caption) {
		menu(R.id.toolbarGetImageButton, "Add Text Caption");
		EditTextActivity editor = open(EditTextActivity.class);
		((EditText)editor.findViewById(R.id.textEditCaption)).setText(caption);
		editor.findViewById(R.id.textEditApply).performClick();
		finish(editor);
		return m_model.getBlockManager().getSelectedBlock();
	}
	
	static AlertDialog alert(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if(dialog == null || !dialog.isShowing())
			fail("no dialog " + title);
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}
	
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}
	
	/** A touch on the canvas surface; xy holds each pointer's x and y, pointer ids in order. */
	void touch(int action, float... xy) {
		if(action == MotionEvent.ACTION_DOWN)
			m_down_time = SystemClock.uptimeMillis();
		m_surface.dispatchTouchEvent(event(m_down_time, action, xy));
	}
	
	static MotionEvent event(long down_time, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down_time, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
	
	/** The second finger (pointer id 1) alone, once the first has lifted. */
	static MotionEvent secondAlone(int action, float x, float y) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.id = 1;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, 0, 0);
	}
	
	/** Two fingers 100 px down, the second spread from one width to another. */
	void pinch(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(SECOND_DOWN, 100, 100, 100 + from, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + from, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + to, 100);
		touch(SECOND_UP, 100, 100, 100 + to, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
	}
	
	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	
	/** Touches a colour ball and returns the picker's content: the picking view, then Ok. */
	static ViewGroup openPicker(View ball) {
		ball.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, 0, 0));
		idle();
		return (ViewGroup)((ViewGroup)ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}
	
	/** Touches a colour ball, takes full saturation and value at the hue, and confirms. */
	static void chooseColour(View ball, float hue) {
		ViewGroup picker = openPicker(ball);
		View square = picker.getChildAt(0);
		int size = square.getWidth();
		square.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, size, 0));
		square.dispatchTouchEvent(event(0, MotionEvent.ACTION_DOWN, size * hue / 360.f, size + 1));
		picker.getChildAt(1).performClick();
	}
}

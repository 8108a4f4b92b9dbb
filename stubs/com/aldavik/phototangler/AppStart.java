// The start under Robolectric, the Android host here; see the class comment.
package com.aldavik.phototangler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start. Robolectric is the Android host here: it starts the manifest's application
 * (AppGlobal) and launcher (CanvasActivity); this class plays the GL thread's part with the GL
 * stand-in, then writes a screenshot of the window to target/ and prints its path.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		CanvasActivity activity = Robolectric.buildActivity(CanvasActivity.class).setup().get();
		CanvasSurface surface = (CanvasSurface)activity.findViewById(R.id.canvasSurfaceView);
		javax.microedition.khronos.opengles.GL11 gl = StandInGL.create(2048);
		StandInGL.surfaceCreated(surface, gl);
		surface.m_renderer.onDrawFrame(gl);
		
		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenshot);
		window.draw(canvas);
		//	The GL surface is a hole in the window: show what the renderer left in the stand-in's framebuffer.
		int w = surface.getWidth();
		int h = surface.getHeight();
		java.nio.ByteBuffer rgba = java.nio.ByteBuffer.allocate(w * h * 4);
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		frame.copyPixelsFromBuffer(rgba.rewind());
		int[] location = new int[2];
		surface.getLocationInWindow(location);
		canvas.scale(1, -1, 0, location[1] + h / 2.f);
		canvas.drawBitmap(frame, location[0], location[1], null);
		File file = new File("target/phototangler-start.png");
		try(FileOutputStream out = new FileOutputStream(file)) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app started; screenshot: " + file.getAbsolutePath());
	}
}

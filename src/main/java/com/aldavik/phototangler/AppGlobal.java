/*
 * Builds the shared CommonModel at application start, creates its capture manager, and exposes it
 * through getModel.
 */
package com.aldavik.phototangler;

import android.app.Application;

public class AppGlobal extends Application {
	private CommonModel m_model= null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		m_model= new CommonModel();
		m_model.createCaptureManager();
	}
	
	public CommonModel getModel() {
		return m_model;
	}
}

/*
 * Keeps one shared instance that inflates the ly_mainfragment layout into mainView and signals
 * completion through layoutLatch.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bravorio.version.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MainFragmentPreloader {
	public View mainView;
	public static MainFragmentPreloader instance;
	public int loadState = 0;
	public Context context;
	public Map<String, CountDownLatch> latchMap;
	public Map<String, View> viewMap;
	public CountDownLatch layoutLatch;

	public MainFragmentPreloader(Context context) {
		// The application context is kept when available so the shared instance does not hold on
		// to an Activity.
		if (context != null && context.getApplicationContext() != null) {
			this.context = context.getApplicationContext();
		} else {
			this.context = context;
		}
		latchMap = new HashMap<>();
		viewMap = new HashMap<>();
	}

	public static MainFragmentPreloader getInstance(Context context) {
		// Double-checked creation: only the first caller's context is used, and later calls return
		// the same instance whatever context they pass.
		if (instance == null) {
			synchronized (MainFragmentPreloader.class) {
				if (instance == null) {
					instance = new MainFragmentPreloader(context);
				}
			}
		}
		return instance;
	}

	public void preloadMainView() {
		mainView = null;
		loadState = 0;
		// A fresh latch is made on each call and counted down even when inflation throws, so a
		// thread waiting on layoutLatch is released and must then handle a null mainView.
		layoutLatch = new CountDownLatch(1);
		try {
			mainView = LayoutInflater.from(context).inflate(R.layout.ly_mainfragment, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		layoutLatch.countDown();
	}
}

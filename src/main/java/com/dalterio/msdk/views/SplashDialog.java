/*
 * Shows a full-screen dialog whose only view is a LinearLayout, paints it with a splash image from
 * the app's assets, and dismisses itself after a delay. Android runs onCreate when the dialog is
 * first shown or created, and that is where splashLayout is built, so call show() before
 * showChannelSplash(). Otherwise splashLayout is still null. show and dismiss each write a log
 * event, so the log brackets every splash.
 */
package com.dalterio.msdk.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.dalterio.msdk.utils.Logger;
import com.dalterio.msdk.utils.MCommonUtil;

import java.io.File;

public class SplashDialog extends Dialog {

	private final String splashDirName = "sjoy_splash";

	private Context context;

	/**
	 * Delay in whole seconds. It is multiplied by 1000 when the dismiss message is posted, so the
	 * default 2 gives 2000 ms.
	 */
	private int delaySeconds = 2;

	private LinearLayout splashLayout;

	SplashCallback callback;
	 
	public SplashDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 设置闪屏延迟时间
	 */
	public void setDelaySeconds(int delaySeconds) {
		this.delaySeconds = delaySeconds;
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getContext().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		
		
		splashLayout = new LinearLayout(context);
		LinearLayout.LayoutParams splashParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		splashLayout.setLayoutParams(splashParam);
		setContentView(splashLayout);

	}

	@Override
	public void show() {
		super.show();
		logEvent("闪屏开始：默认");
	}
	
	
	@Override
	public void dismiss() {
		super.dismiss();
		logEvent("闪屏结束");
	}

	public void showChannelSplash() {
		logEvent("闪屏开始：渠道闪屏");
		Bitmap bitmap = null;
		// Picks the asset by current orientation. In landscape the path is sjoy_splash + separator
		// + sjoy_splash_land.jpg.
		if(MCommonUtil.isScreenOriatationPortrait(context)) {
			//竖屏
			bitmap = MCommonUtil.getImageFromAssetsFile(context, splashDirName+File.separator+"sjoy_splash_port"+".jpg");
		}else {
			bitmap = MCommonUtil.getImageFromAssetsFile(context, splashDirName+File.separator+"sjoy_splash_land"+".jpg");
		}
		BitmapDrawable drawableSplash = new BitmapDrawable(context.getResources(), bitmap);
		splashLayout.setBackgroundDrawable(drawableSplash);
		// Message code 0 is arbitrary, since handleMessage dismisses for any message.
		handler.sendEmptyMessageDelayed(0,delaySeconds*1000);
	}
	
	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the dialog, and
	 * dismiss runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismiss();
		}
	};
	
	 

	public SplashCallback getCallback() {
		return callback;
	}

	public void setCallback(SplashCallback callback) {
		this.callback = callback;
	}
	
	private void logEvent(String text) {
		Logger.log("SplashDialog", text);
	}
}

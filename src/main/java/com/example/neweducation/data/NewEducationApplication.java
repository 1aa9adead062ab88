package com.example.neweducation.data;

import android.app.Application;

import com.example.neweducation.config.GetTransmissionUtil;
import com.hyphenate.easeui.EaseUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: sets up the image loader the screens use, the chat UI and the handling
 * of incoming chat messages (GetTransmissionUtil). device_token is the push device token sent
 * with a login; no push service runs here, so it stays "" and Login goes on after its waits.
 */
public class NewEducationApplication extends Application {
	public static String device_token = "";

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EaseUI.getInstance().init(this);
		GetTransmissionUtil.getInstance().init(this);
	}
}

package com.lorlenia.tv.cde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LeCloudTest {

	/**
	 * A one-element array lets the anonymous callback store a result; a failure is stored as
	 * "failed " plus its code, which then fails the Uri checks.
	 */
	private final String[] mUrl = new String[1];
	private final CDEHelper.CallBack mCallBack = new CDEHelper.CallBack() {
		@Override
		public void getUrlSuceeful(String url) {
			mUrl[0] = url;
		}

		@Override
		public void getUrlFailed(int failCode) {
			mUrl[0] = "failed " + failCode;
		}

		@Override
		public void onCDEInitSuceeful() {
		}

		@Override
		public void onCDEInitFailed(int errorCode) {
		}
	};

	@Before
	public void initCde() {
		LeCloud.init(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void destroyCde() {
		LeCloud.destory();
	}

	@Test
	public void readyBroadcastThenLiveUrlBecomesLocalPlayUrl() {
		assertTrue(LeCloud.isInitCDE);
		LeCloud.getCDEHelper().getUrl("http://live.example/tv/1.m3u8", true, true, null, mCallBack);
		Uri play = Uri.parse(mUrl[0]);
		assertEquals("127.0.0.1", play.getHost());
		assertEquals(6990, play.getPort());
		assertTrue(play.getQueryParameter("url").startsWith("http://live.example/tv/1.m3u8?tss=ios&uuid="));
	}

	@Test
	public void drmVideoOnLowEndCpuGetsMp4() {
		// With "armeabi", getSupportLevel finds no "64" and neither the "armeabi-v7" nor the "x86"
		// prefix, so it returns LEVEL_LOW and isSupportM3u8 is false, hence tss=no and mediatype
		// mp4.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi");
		LeCloud.getCDEHelper().getUrl("http://vod.example/v/2.m3u8", true, false, "1", mCallBack);
		Uri play = Uri.parse(mUrl[0]);
		assertTrue(play.getQueryParameter("url").contains("tss=no"));
		assertEquals("mp4", play.getQueryParameter("mediatype"));
		assertTrue(CDEHelper.hasDrm);
	}

	@Test
	public void destroyAgainWithoutInitDoesNothing() {
		// The @Before has already run init, so the first call tears the CDE down, and the second
		// call and the one in @After run on a stopped CDE.
		LeCloud.destory();
		LeCloud.destory();
		assertFalse(LeCloud.isInitCDE);
	}
}

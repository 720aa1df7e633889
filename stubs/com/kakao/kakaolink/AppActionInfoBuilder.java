/* Stand-in for the Kakao SDK's AppActionInfoBuilder (KakaoTalk is another app, not here): the Android action's parameters. */
package com.kakao.kakaolink;

import java.util.HashMap;
import java.util.Map;

public class AppActionInfoBuilder {
	private final Map<String, String> mInfo = new HashMap<>();

	public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
		return new AppActionInfoBuilder();
	}

	public AppActionInfoBuilder setExecuteParam(String executeParam) {
		mInfo.put("execparam", executeParam);
		return this;
	}

	public AppActionInfoBuilder setMarketParam(String marketParam) {
		mInfo.put("marketparam", marketParam);
		return this;
	}

	public Map<String, String> build() {
		return mInfo;
	}
}

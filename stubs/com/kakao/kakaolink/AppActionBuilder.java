/* Stand-in for the Kakao SDK's AppActionBuilder (KakaoTalk is another app, not here): gathers the action infos of an app button. */
package com.kakao.kakaolink;

import java.util.HashMap;
import java.util.Map;

public class AppActionBuilder {
	private final Map<String, String> mAction = new HashMap<>();

	public AppActionBuilder addActionInfo(Map<String, String> actionInfo) {
		mAction.putAll(actionInfo);
		return this;
	}

	public Map<String, String> build() {
		return mAction;
	}
}

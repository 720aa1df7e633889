/* Stand-in for the Kakao SDK's KakaoTalkLinkMessageBuilder (KakaoTalk is another app, not here): the parts of a KakaoTalk link message. */
package com.kakao.kakaolink;

import android.net.Uri;

import com.kakao.util.KakaoParameterException;

import java.util.Map;

public class KakaoTalkLinkMessageBuilder {
	private final Uri.Builder mUri = new Uri.Builder().scheme("kakaolink").authority("send");
	private boolean mHasText = false;

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) {
		mUri.appendQueryParameter("text", text);
		mHasText = true;
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) {
		mUri.appendQueryParameter("image", src).appendQueryParameter("width", String.valueOf(width))
				.appendQueryParameter("height", String.valueOf(height));
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text) {
		mUri.appendQueryParameter("button", text);
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, Map<String, String> appAction) {
		addAppButton(text);
		for (Map.Entry<String, String> param : appAction.entrySet()) {
			mUri.appendQueryParameter(param.getKey(), param.getValue());
		}
		return this;
	}

	public String build() throws KakaoParameterException {
		if (!mHasText) {
			throw new KakaoParameterException("a KakaoTalk link message needs a text");
		}
		return mUri.build().toString();
	}
}

/* Stand-in for the Kakao SDK's KakaoParameterException (KakaoTalk is another app, not here). */
package com.kakao.util;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}

/*
 * Replacement of the support library's ShareCompat: its IntentBuilder builds the ACTION_SEND intent.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ShareCompat {
	public static class IntentBuilder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND);

		private IntentBuilder(Activity launchingActivity) {
			// Unlike the support library, this stub does not record the calling activity's
			// component.
			mIntent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", launchingActivity.getPackageName());
		}

		public static IntentBuilder from(Activity launchingActivity) {
			return new IntentBuilder(launchingActivity);
		}

		public IntentBuilder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public IntentBuilder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}

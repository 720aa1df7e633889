/*
 * Replacement of the support library's ContextCompat (only r7 is served, without it): hands on to
 * the Context's own permission check.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		// Unlike the library, there is no null-permission check.
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}

/*
 * When the intent has LogWriteMode set, dumps the current logcat buffer, writes it to
 * error_log.txt in the app's files directory, and opens a chooser to send the same text as a mail
 * body. onHandleIntent runs on the IntentService's worker thread, so the blocking read of the
 * logcat process stays off the main thread.
 */
package com.calreto.pool2017;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * In LogWriteMode, writes the app's log as it stands to a file and offers it by mail.
 */
public class SendLogMailService extends IntentService {
	private static final String TAG = "SendLogMailService";
	static final String LOG_FILE = "error_log.txt";

	public SendLogMailService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !intent.getBooleanExtra("LogWriteMode", false)) {
			return;
		}
		String log;
		try {
			log = readLog();
			// Overwritten on each run. Any read or write failure returns before the chooser is
			// opened.
			FileOutputStream out = new FileOutputStream(new File(getFilesDir(), LOG_FILE));
			try {
				out.write(log.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException | InterruptedException e) {
			Log.e(TAG, "the log can't be read: " + e);
			return;
		}

		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("text/plain");
		mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.cs_mail_subject));
		mail.putExtra(Intent.EXTRA_TEXT, log);
		Intent chooser = Intent.createChooser(mail, getString(R.string.sendmail));
		// Needed because a Service has no activity task to start the chooser in.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}

	private static String readLog() throws IOException, InterruptedException {
		Process process = new ProcessBuilder("logcat", "-d").redirectErrorStream(true).start();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] chunk = new byte[4096];
		// Reads until end of stream, when read returns -1. The -d flag makes logcat exit after
		// dumping, so the loop ends.
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		// Waited on only after the output is drained, with error output merged into the same
		// stream; a non-zero exit becomes an IOException.
		if (process.waitFor() != 0) {
			throw new IOException("logcat exited with " + process.exitValue());
		}
		return buffer.toString("UTF-8");
	}
}

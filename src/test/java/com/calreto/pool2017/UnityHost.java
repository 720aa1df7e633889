/*
 * Stands in for Unity. launch starts MainActivity with a fake Play Store billing service bound.
 * call turns a text line into a reflective call on a listed class. idle drains the main looper and
 * started services after each step. Everything printed to System.out is copied into the shared
 * received buffer, which each launch clears. launch must come first, because instance methods are
 * invoked on MainActivity.get().
 */
package com.calreto.pool2017;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part under Robolectric (Android). It launches MainActivity as Android
 * would, then makes the calls of the commands file named by -Dunity.commands, one a line
 * ("Class.method arg ..."), as Unity's AndroidJavaClass and AndroidJavaObject do.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * Looked up by simple name: "AMG.X" matches only the class ending in ".AMG". A class not
	 * listed makes call throw NoSuchMethodException.
	 */
	static final String[] CLASSES = { "com.calreto.pool2017.AMG", "com.calreto.util.AMGNativeWrapper",
			"com.calreto.iap.AMGInAppBridge", "com.calreto.gpg.AMGGPGWrapper", "com.calreto.pool2017.MainActivity" };
	static final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/**
	 * Holds the latest launch's controller, so tests can drive its lifecycle, as UtilTest does.
	 */
	static ActivityController<MainActivity> controller;

	@Test
	public void run() throws Exception {
		String file = System.getProperty("unity.commands");
		launch(null);
		// A missing or empty unity.commands property falls back to examples/unity-calls.txt.
		for (String line : Files.readAllLines(Paths.get(file == null || file.isEmpty() ? "examples/unity-calls.txt" : file))) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				call(line.trim());
			}
		}
	}

	/** Launches MainActivity as Android would, with the Play Store's billing service on the device. */
	static MainActivity launch(Intent intent) {
		// The Tee is installed only once, so repeated launches in one JVM don't stack tees that
		// would capture each byte several times.
		if (!(System.out instanceof Tee)) {
			System.setOut(new Tee(System.out));
		}
		received.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayStoreBillingService"), new PlayStoreBillingService(app));
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	/** What Unity has received so far. */
	static String received() {
		return new String(received.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Runs the main looper, the services the app started and the background work to idle. */
	@SuppressWarnings("unchecked")
	static void idle() {
		// Stops after three quiet rounds in a row or after 200 rounds. With 20 ms of sleep per
		// round, that caps waiting at about 4 s plus the work run.
		for (int quiet = 0, round = 0; quiet < 3 && round < 200; round++) {
			// Read before idling, so messages already queued count as activity in this round.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				busy = true;
				// A started service without a component can't be built. It is dropped but still
				// counts as activity.
				if (started.getComponent() == null) {
					continue;
				}
				try {
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
					// IntentServices run handleIntent on this thread and are then destroyed. Other
					// services are created and get startCommand(0, 1).
					if (IntentService.class.isAssignableFrom(cls)) {
						Robolectric.buildIntentService((Class<? extends IntentService>) cls, started).create().handleIntent().destroy();
					} else {
						Robolectric.buildService(cls, started).create().startCommand(0, 1);
					}
				} catch (ClassNotFoundException e) {
					// Printed through the Tee, so this line also lands in received.
					System.out.println("no service " + started.getComponent());
				}
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				// Gives background threads time to post results. An interrupt ends idling at once.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Makes one call "Class.method arg ...", prints it and its return value, then runs to idle. */
	static Object call(String line) throws Exception {
		List<String> words = new ArrayList<>();
		// A quoted run becomes one word without its quotes, so "a value" stays whole and "" gives
		// an empty string. A quote can't be escaped inside quotes.
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		String name = words.remove(0);
		// A name without a dot gives -1 here, and substring then throws
		// StringIndexOutOfBoundsException.
		int dot = name.lastIndexOf('.');
		Object result = null;
		boolean found = false;
		for (String cls : CLASSES) {
			if (!cls.endsWith("." + name.substring(0, dot))) {
				continue;
			}
			for (Method method : Class.forName(cls).getMethods()) {
				// Overloads are told apart only by name and argument count. The first match in
				// getMethods order is used.
				if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == words.size()) {
					Object[] args = new Object[words.size()];
					for (int i = 0; i < args.length; i++) {
						args[i] = convert(method.getParameterTypes()[i], words.get(i));
					}
					Object target = Modifier.isStatic(method.getModifiers()) ? null : MainActivity.get();
					// Printed before invoking, so in received the call line comes before anything
					// the call prints.
					System.out.println("> " + line);
					result = method.invoke(target, args);
					if (method.getReturnType() != void.class) {
						System.out.println("= " + result);
					}
					found = true;
					break;
				}
			}
		}
		if (!found) {
			throw new NoSuchMethodException(line);
		}
		// Idles so that work the call posted is done before its result is returned.
		idle();
		return result;
	}

	static Object convert(Class<?> type, String word) {
		// A boolean is true only for "true" in any letter case. A malformed number throws
		// NumberFormatException. Any other parameter type gets the raw word as a String.
		if (type == int.class) return Integer.parseInt(word);
		if (type == long.class) return Long.parseLong(word);
		if (type == double.class) return Double.parseDouble(word);
		if (type == boolean.class) return Boolean.parseBoolean(word);
		return word;
	}

	/** Standard output that also keeps what Unity receives. */
	static class Tee extends PrintStream {
		Tee(final PrintStream out) {
			super(new OutputStream() {
				@Override
				public void write(int b) {
					out.write(b);
					received.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					out.write(b, off, len);
					received.write(b, off, len);
				}
			}, true);
		}
	}
}

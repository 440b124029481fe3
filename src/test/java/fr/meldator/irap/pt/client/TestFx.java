package fr.meldator.irap.pt.client;

import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Starts the JavaFX toolkit once per test JVM and runs code on its thread.
 */
public final class TestFx {

	private static boolean started;

	private TestFx() {
	}

	private static synchronized void startToolkit() {
		if (!started) {
			// the program runs in UTC (EntryApp.setConfig)
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			Platform.setImplicitExit(false);
			Platform.startup(() -> {
			});
			started = true;
		}
	}

	/**
	 * Runs the code on the FX thread, waits for it and rethrows its exception.
	 */
	public static <T> T run(Callable<T> code) throws Exception {
		startToolkit();
		final CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		}
	}

	/**
	 * Waits until the condition, checked on the FX thread, holds; fails after two minutes.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + 120000;
		while (!run(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(200);
		}
	}

	/** Puts the text in the field as typed keys would, then Enter ends the edit. */
	public static void type(TextField field, String text) {
		field.setText(text);
		field.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "0", "", KeyCode.UNDEFINED, false, false, false, false));
		field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
	}

	public static void run(Runnable code) throws Exception {
		run(() -> {
			code.run();
			return null;
		});
	}
}

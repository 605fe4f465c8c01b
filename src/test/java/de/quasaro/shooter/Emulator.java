package de.quasaro.shooter;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode inside the test's JVM, presses keys on the
 * screen shown and reads the game's own state. Each test class gets a JVM of its own (see pom.xml).
 */
final class Emulator {

	/** Names of the SoundManager players started, in order, once recordSounds() has run. */
	static final List<String> cues = new Vector<String>();

	private Emulator() {
	}

	/** Starts the MIDlet as the host does; the title screen shows first. */
	static D12Shooter start() throws Exception {
		// With the system class loader the MIDlet's classes are the test's classes, so the cast
		// below works.
		Headless.main(new String[] { "--usesystemclassloader", D12Shooter.class.getName() });
		waitFor(SplashCanvas.class, 5000);
		return (D12Shooter) MIDletBridge.getMIDletAccess().midlet;
	}

	/** Starts the MIDlet and skips the splash with a key. */
	static D12Shooter startToMenu() throws Exception {
		D12Shooter midlet = start();
		press(Canvas.FIRE);
		waitFor(MenuCanvas.class, 2000);
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases the key of a game action and waits until the screen has handled it. */
	static void press(int action) throws Exception {
		// The key code comes from the screen shown, which must be a Canvas.
		int key = ((Canvas) current()).getKeyCode(action);
		display().keyPressed(key);
		display().keyReleased(key);
		settle();
	}

	/** Presses (down) or releases a key of a game action on the screen shown. */
	static void key(int action, boolean down) throws Exception {
		int key = ((Canvas) current()).getKeyCode(action);
		if (down) {
			display().keyPressed(key);
		} else {
			display().keyReleased(key);
		}
		settle();
	}

	/** Opens the menu, picks Start and returns the game loop that the MIDlet runs. */
	static GameLoop newGame(D12Shooter midlet) throws Exception {
		midlet.showMenu();
		waitFor(MenuCanvas.class, 2000);
		for (int i = 0; i < 4; i++) {
			press(Canvas.UP);
		}
		press(Canvas.FIRE);
		waitFor(GameCanvas.class, 2000);
		// Reads the MIDlet's own engine field rather than creating a new loop.
		return (GameLoop) get(midlet, "engine");
	}

	/** Stops the game loop and waits for its thread to end, so the test can drive the game. */
	static void halt(GameLoop engine) throws Exception {
		Thread loop = (Thread) get(engine, "thread");
		engine.stop();
		// There may be no thread to wait for. The join waits at most 2 seconds and does not fail
		// if the thread is still alive.
		if (loop != null) {
			loop.join(2000);
		}
	}

	/** Runs a task on the event thread, after the events queued so far, and returns its result. */
	static <T> T onEventThread(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		// callSerially queues the task behind the events already waiting, so its result reflects
		// them.
		display().getDisplay().callSerially(future);
		// Throws a TimeoutException if the event thread has not run the task within 2 seconds.
		return future.get(2, TimeUnit.SECONDS);
	}

	/** Waits until the events queued so far are handled. */
	static void settle() throws Exception {
		onEventThread(() -> null);
	}

	static <T> T waitFor(final Class<T> type, long millis) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The screen must be both current and shown; being set as current is not enough.
				return type.isInstance(current()) && current().isShown();
			}
		}, millis, "a " + type.getSimpleName() + " on screen, not " + current());
		return type.cast(current());
	}

	static void waitUntil(Callable<Boolean> condition, long millis, String what) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Polls every 10 ms until the condition holds or fail() throws.
			Thread.sleep(10);
		}
	}

	static Field field(Class<?> type, String name) throws Exception {
		// Only finds fields declared on that exact class, not on its superclasses.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Reads a field on the event thread, since a paint moves some fields while it draws. */
	static Object get(Object target, String name) throws Exception {
		Field f = field(target.getClass(), name);
		return onEventThread(() -> f.get(target));
	}

	static int getInt(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) throws Exception {
		// Unlike get, this writes from the calling thread.
		field(target.getClass(), name).set(target, value);
	}

	static Object call(Object target, String name) throws Exception {
		// Only no-argument methods declared on the object's own class can be called.
		Method m = target.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(target);
	}

	/** Wraps the SoundManager's players so that each start() is noted in cues, then played. */
	static void recordSounds() throws Exception {
		for (Field f : SoundManager.class.getDeclaredFields()) {
			if (f.getType() == Player.class) {
				final String name = f.getName();
				f.setAccessible(true);
				final Object player = f.get(GameGlobals.sound);
				f.set(GameGlobals.sound, Proxy.newProxyInstance(Player.class.getClassLoader(),
						new Class<?>[] { Player.class }, (proxy, method, args) -> {
							if (method.getName().equals("start")) {
								// The cue is noted before the call goes on, so it is kept even if
								// start() throws.
								cues.add(name);
							}
							try {
								return method.invoke(player, args);
							} catch (InvocationTargetException e) {
								// Rethrows the player's own exception rather than the reflection
								// wrapper.
								throw e.getCause();
							}
						}));
			}
		}
	}
}

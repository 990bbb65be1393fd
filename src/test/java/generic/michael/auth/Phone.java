/*
 * Starts one headless MicroEmulator with the game's MIDlet for the whole test JVM and gives the
 * tests short helpers to drive it. start() runs at most once: it launches the payment server from
 * stubs/AuthServer.java in its own process, writes its address into a JAD and boots the emulator
 * with that JAD. menu() and game() then put the MIDlet on a known screen. press(), shot(), has()
 * and waitFor() send keys, take frames, test pixels and poll for results.
 */
package generic.michael.auth;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator without a window, with the payment-server stand-in. */
class Phone {
	/**
	 * Negative key codes the tests pass straight to keyPressed; digits use the Canvas KEY_NUM
	 * constants.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static int serverPort;

	static synchronized void start() throws Exception {
		// Assets.instance is set only once the MIDlet is up, so every later call returns here.
		// synchronized keeps two callers from both starting it.
		if (Assets.instance != null) {
			return;
		}
		serverPort = freePort();
		// The java launcher runs the single source file directly, with a path relative to the
		// working directory.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AuthServer.java",
				String.valueOf(serverPort)).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Blocks until the server prints its one start-up line, so no request is sent before it
		// listens.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		File jad = File.createTempFile("auth", ".jad");
		jad.deleteOnExit();
		try (FileWriter w = new FileWriter(jad)) {
			w.write("Auth-Server-Ip: 127.0.0.1:" + serverPort + "\n");
		}
		System.setProperty("java.awt.headless", "true");
		// The rms memory option keeps records inside this JVM only. The system app class loader
		// loads the MIDlet with the tests' own classes, so Assets and World here are the MIDlet's
		// statics.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "generic.michael.auth.Main",
				"--propertiesjad", jad.getPath() });
		waitFor(() -> Assets.instance != null && Assets.instance.isShown());
	}

	static int freePort() throws Exception {
		// Port 0 asks the system for any free port; the socket closes before the number is used,
		// so the port is free but not held.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A fresh main menu after its opening pause, not verified. */
	static AuthScreen menu() throws Exception {
		start();
		synchronized (Assets.instance) {
			Assets.authState = 1;
			Assets.returnToMenu();
		}
		// Waits until Assets.startStep("step1", 1500) reports true.
		waitFor(() -> Assets.startStep("step1", 1500));
		shot();
		return (AuthScreen) Assets.instance.screen;
	}

	/** The game at level 1, begun behind the code check as a test may. */
	static GameScreen game() throws Exception {
		start();
		synchronized (Assets.instance) {
			Assets.showPage(2);
		}
		// level 1 begins with an enemy in view
		waitFor(() -> GameScreen.running && World.units[1] != null);
		return (GameScreen) Assets.instance.screen;
	}

	static void press(int... keys) {
		// Each key is pressed and released on the calling thread, so its handlers have run by the
		// time press returns.
		for (int key : keys) {
			Assets.instance.keyPressed(key);
			Assets.instance.keyReleased(key);
		}
	}

	static Image shot() {
		Image image = Image.createImage(176, 220);
		// Painting under the lock gives a frame the game cannot change halfway through.
		synchronized (Assets.instance) {
			Assets.instance.screen.paint(image.getGraphics());
		}
		return image;
	}

	/** Whether the area holds a pixel of about that colour (text is anti-aliased). */
	static boolean has(Image image, int x, int y, int w, int h, int rgb) {
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, x, y, w, h);
		for (int p : pixels) {
			// Each of red, green and blue must differ by less than 80, and alpha is masked off.
			// For example, 0xd0d0d0 matches LABEL 0xc8c8c8, with 8 per channel.
			if (Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) < 80 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 80
					&& Math.abs((p & 255) - (rgb & 255)) < 80) {
				return true;
			}
		}
		return false;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds. The condition is checked once more after the
		// loop, so side effects such as finishLevel's clearing run again there.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}

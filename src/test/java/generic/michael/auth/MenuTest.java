/*
 * Drives the main menu, AuthScreen, through key presses and checks its menuIndex and stage fields
 * and the pixels it paints. Entry i's label has a pixel at x 88, y 80 + 25i; the chosen entry is
 * drawn in SELECTED_LABEL and the others in LABEL. Every test starts from menu(), which gives a
 * fresh menu with authState 1, not verified. The code check posts to the server Phone started, and
 * saved verification goes through Navigator's record store, which lives only in this JVM.
 */
package generic.michael.auth;

import static generic.michael.auth.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
	static final int GREEN = 0x00ff00, YELLOW = 0xffff00, WHITE = 0xffffff;
	static final int LABEL = 0xc8c8c8, SELECTED_LABEL = 0xffdc00;

	/**
	 * Reads the whole 176 by 220 screen, so that two frames can be compared with Arrays.equals.
	 */
	static int[] pixels(Image image) {
		int[] p = new int[176 * 220];
		image.getRGB(p, 0, 176, 0, 0, 176, 220);
		return p;
	}

	/** Waits until the menu shows entry i as the chosen one. */
	static void chosen(int i) throws Exception {
		// For i = 3 the pixel tested is at (88, 155).
		waitFor(() -> has(shot(), 88, 80 + i * 25, 1, 1, SELECTED_LABEL));
	}

	@Test
	public void startShowsTheSixEntriesAndPlaysTheTune() throws Exception {
		menu();
		// The entries may still be appearing, so the check is polled: entries 1 to 5 in LABEL and
		// entry 0 chosen.
		waitFor(() -> {
			Image image = shot();
			for (int i = 1; i < 6; i++) {
				if (!has(image, 88, 80 + i * 25, 1, 1, LABEL)) {
					return false;
				}
			}
			return has(image, 88, 80, 1, 1, SELECTED_LABEL);
		});
		assertTrue(Assets.soundOn);
		assertNotNull(Assets.navigator.player);
	}

	@Test
	public void upAndDownWrapAround() throws Exception {
		AuthScreen menu = menu();
		// The index wraps both ways: from 0, UP gives 5, then DOWN twice gives 0 and then 1, and
		// UP twice gives 0 and then 5.
		press(UP);
		assertEquals(5, menu.menuIndex);
		press(DOWN, DOWN);
		assertEquals(1, menu.menuIndex);
		press(UP, UP);
		assertEquals(5, menu.menuIndex);
	}

	@Test
	public void startShowsThePurchasePageUntilVerifiedAndTheGameAfter() throws Exception {
		AuthScreen menu = menu();
		// FIRE on entry 0 while not verified stays on the same screen, moves the index to 2 and
		// draws the green purchase page.
		press(FIRE);
		assertEquals(2, menu.menuIndex);
		shot();
		assertSame(menu, Assets.instance.screen);
		assertTrue(has(shot(), 21, 40, 140, 120, GREEN));
		// the left soft key leaves the purchase page
		press(LEFT_SOFT);
		assertFalse(has(shot(), 21, 40, 140, 120, GREEN));

		// With authState 0, counted as verified here, UP twice goes from 2 back to entry 0 and
		// FIRE opens the game; the right soft key then leaves it.
		Assets.authState = 0;
		press(UP, UP, FIRE);
		waitFor(() -> Assets.instance.screen instanceof GameScreen);
		press(RIGHT_SOFT);
	}

	@Test
	public void soundEntryTurnsTheTuneOnAndOff() throws Exception {
		AuthScreen menu = menu();
		press(DOWN, FIRE);
		// The yellow mark at x 76 shows the tune on and the mark at x 109 shows it off. The player
		// exists only while the tune is on.
		assertTrue(has(shot(), 76, 84, 2, 2, YELLOW));
		press(RIGHT);
		assertFalse(Assets.soundOn);
		assertNull(Assets.navigator.player);
		Image off = shot();
		assertTrue(has(off, 109, 84, 2, 2, YELLOW));
		assertFalse(has(off, 76, 84, 2, 2, YELLOW));
		press(LEFT);
		assertTrue(Assets.soundOn);
		assertNotNull(Assets.navigator.player);
		press(FIRE);
		// FIRE leaves the setting with entry 1 still chosen, and DOWN moving to 2 shows the menu
		// takes keys again.
		chosen(1);
		press(DOWN);
		assertEquals(2, menu.menuIndex);
	}

	@Test
	public void codeEntryTakesTwelveDigitsAndTheStandInRefuses() throws Exception {
		AuthScreen menu = menu();
		// Entry 3 opens code entry, which is stage 1.
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(1, menu.stage);
		for (int i = 0; i < 13; i++) {
			// The digit key codes are consecutive from KEY_NUM0, so the 13 presses type 1 through
			// 9, then 0, 1, 2, 3. The last is dropped at the limit of 12.
			press(Canvas.KEY_NUM0 + (i + 1) % 10);
		}
		assertEquals("123456789012", menu.usrInput.toString());
		press(RIGHT_SOFT);
		assertEquals("12345678901", menu.usrInput.toString());
		// only a full code is sent
		press(LEFT_SOFT);
		assertEquals(1, menu.stage);
		// With 11 digits LEFT_SOFT does nothing; one more digit makes 12, and sending moves to
		// stage 2 until the reply gives stage 3 with authState still nonzero.
		press(Canvas.KEY_NUM5, LEFT_SOFT);
		assertEquals(2, menu.stage);
		waitFor(() -> menu.stage == 3);
		assertNotEquals(0, Assets.authState);
		// the reply names the code it refused and is wrapped into lines of 10
		Image reply = shot();
		// The reply rows start at y 58 and are 15 apart; three of them are filled.
		assertTrue(has(reply, 41, 58, 100, 14, GREEN));
		assertTrue(has(reply, 41, 73, 100, 14, GREEN));
		assertTrue(has(reply, 41, 88, 100, 14, GREEN));
		// the left soft key asks again; the right soft key on an empty code goes back
		press(LEFT_SOFT);
		assertEquals(1, menu.stage);
		press(RIGHT_SOFT);
		assertFalse(has(shot(), 41, 78, 100, 20, 0xff0000));
	}

	@Test
	public void theRightSoftKeyCancelsWhileWaiting() throws Exception {
		String server = AuthScreen.serverIp;
		// A port just freed by freePort, where no server is started, so no reply can come while
		// the request is pending. serverIp is static and shared, hence the restore in finally.
		AuthScreen.serverIp = "127.0.0.1:" + freePort();
		try {
			AuthScreen menu = menu();
			press(DOWN, DOWN, DOWN, FIRE);
			for (int i = 0; i < 12; i++) {
				press(Canvas.KEY_NUM7);
			}
			press(LEFT_SOFT);
			// Twelve digits make a full code, so LEFT_SOFT starts the request; RIGHT_SOFT clears
			// busy, returns to stage 1 and the menu comes back with entry 3 chosen.
			assertTrue(menu.busy);
			press(RIGHT_SOFT);
			assertFalse(menu.busy);
			assertEquals(1, menu.stage);
			chosen(3);
		} finally {
			AuthScreen.serverIp = server;
		}
	}

	@Test
	public void aSavedVerificationIsReadAtTheNextStart() throws Exception {
		menu();
		try {
			// Stores the verified state. menu() then sets authState back to 1, so only loadAuth
			// can bring the 0 back.
			Assets.navigator.saveAuth(0);
			AuthScreen menu = menu();
			// what Main does at a start
			Assets.authState = new Navigator().loadAuth();
			assertEquals(0, Assets.authState);
			press(DOWN, DOWN, DOWN, FIRE);
			Image verified = shot();
			// When verified, entry 3 shows green text at (15, 58) instead of the code page.
			// KEY_NUM1 leaves it with the index still at 3.
			assertTrue(has(verified, 15, 58, 150, 14, GREEN));
			assertFalse(has(verified, 41, 78, 100, 20, 0xff0000));
			press(Canvas.KEY_NUM1);
			assertEquals(3, menu.menuIndex);
			assertFalse(has(shot(), 15, 58, 150, 14, GREEN));
		} finally {
			// The record store is shared by every test in this JVM, so the unverified state is
			// saved back even when an assertion fails.
			Assets.navigator.saveAuth(1);
		}
		assertEquals(1, new Navigator().loadAuth());
	}

	@Test
	public void helpAndAboutScrollWithinTheirLinesAndGoBack() throws Exception {
		menu();
		// From 0, UP twice reaches entry 4; entry 5 is reached with one UP further down.
		press(UP, UP, FIRE);
		shot();
		waitFor(() -> Assets.instance.screen instanceof InfoScreen);
		int[] top = pixels(shot());
		press(DOWN);
		assertFalse(java.util.Arrays.equals(top, pixels(shot())));
		for (int i = 0; i < 40; i++) {
			// Forty downward presses reach the scroll limit of the 40 help lines, and forty UPs
			// must give back the exact first frame.
			press(Canvas.KEY_NUM8);
		}
		// the last of the 40 lines is on the 11th row, and no row is left empty
		assertTrue(has(shot(), 5, 171, 150, 14, WHITE));
		for (int i = 0; i < 40; i++) {
			press(UP);
		}
		assertArrayEquals(top, pixels(shot()));
		press(LEFT_SOFT);
		shot();
		waitFor(() -> Assets.instance.screen instanceof AuthScreen);

		menu();
		press(UP, FIRE);
		// Opening entry 5 drops the player while it is shown, and going back restores it.
		assertNull(Assets.navigator.player);
		shot();
		waitFor(() -> Assets.instance.screen instanceof InfoScreen);
		int[] about = pixels(shot());
		press(DOWN, DOWN);
		// the 11 about lines fill the page: no scrolling
		assertArrayEquals(about, pixels(shot()));
		press(LEFT_SOFT);
		shot();
		waitFor(() -> Assets.instance.screen instanceof AuthScreen);
		assertNotNull(Assets.navigator.player);
	}
}

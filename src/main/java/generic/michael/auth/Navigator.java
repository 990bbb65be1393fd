/*
 * Loads images and the looping menu tune, and keeps the verification state as one byte in a record
 * store that is opened and closed on each call.
 */
package generic.michael.auth;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Images, the menu tune and the saved verification state.
 */
public class Navigator {
	static final String authStore = "auth";
	Player player;
	// the page over the menu that stopped the tune: 1 the about page, 0 none
	int menu;

	public Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure gives null, which the tile drawing skips.
			return null;
		}
	}

	/** state 1 starts the menu tune (looping) unless it plays already. */
	public void setTune(int state, int tune) {
		// There is one player at a time: a second call does nothing until stopTune clears it.
		if (state != 1 || player != null) {
			return;
		}
		try {
			InputStream in = getClass().getResourceAsStream("/menu" + tune + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			// a missing or unplayable tune leaves the game silent
			System.out.println("tune: " + e);
		}
	}

	public void stopTune() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
			}
			// Cleared even when close fails, so that setTune can start again.
			player = null;
		}
	}

	public void showMenu(int menu) {
		this.menu = menu;
	}

	public void saveAuth(int state) {
		try {
			RecordStore rs = RecordStore.openRecordStore(authStore, true);
			byte[] data = { (byte) state };
			// The first save adds the record, which gets id 1; later saves overwrite that record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, 1);
			} else {
				rs.setRecord(1, data, 0, 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The state saved by saveAuth, or 1 (not verified) when nothing is saved. */
	public int loadAuth() {
		try {
			RecordStore rs = RecordStore.openRecordStore(authStore, true);
			// Only the low byte of the saved state comes back.
			int state = rs.getNumRecords() == 0 ? 1 : rs.getRecord(1)[0];
			rs.closeRecordStore();
			return state;
		} catch (Exception e) {
			return 1;
		}
	}
}

/*
 * Creates the canvas only once, since startApp may run again after a pause. The app property can
 * set the server address, and the saved state is read before the canvas exists.
 */
package generic.michael.auth;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	Navigator navigator;
	Assets assets;

	protected void startApp() {
		if (assets != null) {
			return;
		}
		String ip = getAppProperty("Auth-Server-Ip");
		if (ip != null) {
			AuthScreen.serverIp = ip;
		}
		navigator = new Navigator();
		Assets.authState = navigator.loadAuth();
		assets = new Assets(this, navigator);
		Display.getDisplay(this).setCurrent(assets);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		navigator.stopTune();
	}
}

/*
 * Runs a canvas menu of six entries plus three pages: a sound toggle, purchase instructions, and
 * entry of an authorization code that is checked over HTTP. Key presses change menuIndex, state[1]
 * (the open entry) and stage. paint draws the page those fields select, then calls updateLogic,
 * which hands control elsewhere once state[0] is set. Submitting a 12-digit code fills buffer and
 * starts a worker thread. The worker calls requestAuth, which stores the server status in
 * Assets.authState and its text in response, then switches to stage 3. busy, response,
 * messageBuffer and connection are shared by the key handler, painting and that worker.
 */
package generic.michael.auth;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AuthScreen extends GameCanvas implements Runnable {
	/**
	 * False until Assets.startStep reports completion or any key is pressed; menu rows are drawn
	 * only once it is true.
	 */
	private boolean started = false;
	/**
	 * Set on code submission and cleared when a reply is read or the wait is abandoned; run keeps
	 * calling requestAuth while it holds.
	 */
	boolean busy;
	static Assets game;
	DataInputStream inputStream;
	DataOutputStream outputStream;
	private Graphics graphics;
	/**
	 * Holds the open request; requestAuth nulls it after reading the reply, and stage-2 painting
	 * checks it together with busy.
	 */
	HttpConnection connection;
	// 1 = code entry, 2 = waiting for the server, 3 = server reply shown
	byte stage;
	/**
	 * True sends a POST through the gateway with an X-Online-Host header; false opens the server
	 * host directly.
	 */
	private boolean useProxy = true;
	// the WAP gateway; Main reads the Auth-Server-Ip attribute over it
	static String serverIp = "10.0.0.172";
	static final String serverHost = "spi.payhost.example";
	/**
	 * Index 0 is the background, 1 a two-state button strip, and 2 and 3 hold label cells for
	 * normal and highlighted rows.
	 */
	private Image[] menuImages;
	Main midlet;
	/**
	 * Selected entry, kept in 0..5 by the wrapping UP and DOWN handling.
	 */
	public int menuIndex;
	private String response = null;
	StringBuffer usrInput, payUrl, messageBuffer;
	static Navigator navigator;
	static final String authPath = "/spi/auth/auth1.jsp";
	/**
	 * Request body, built as uid first and then the pwd, aid and iss fields, and written with a
	 * single writeUTF.
	 */
	StringBuffer buffer;
	static String issuer = "Examplesoft";
	static String uid = null;
	static String authId = "YOUR_APP_ID";
	// state[0]: pending action flag, state[1]: currently opened menu entry
	private int[] state = { 0, 0 };
	/**
	 * Number of menu rows revealed minus one; it grows once per painted frame up to 5, so the six
	 * rows appear one by one.
	 */
	private int animFrame = 0;

	/**
	 * Loads menu0.png to menu3.png and starts the tune when sound is on; all text buffers start
	 * empty.
	 */
	public AuthScreen(Assets g, Navigator nav, Main mid) {
		game = g;
		navigator = nav;
		midlet = mid;
		usrInput = new StringBuffer("");
		buffer = new StringBuffer();
		payUrl = new StringBuffer(
				"http://wap.payhost.example/payment/08A.jsp?cid=10&aid=");
		messageBuffer = new StringBuffer("");
		menuIndex = 0;
		menuImages = new Image[4];
		for (int i = 0; i < 4; i++) {
			menuImages[i] = navigator.loadImage("/menu" + i + ".png");
		}
		if (Assets.soundOn) {
			navigator.setTune(1, 0);
		}
		busy = false;

	}

	public void drawScreen(Graphics g) {
		this.graphics = g;
		if (!started) {
			started = Assets.startStep("step1", 1500);
		}
		// The menu is drawn for every open entry other than 1, 2 and 3, so 0, 4 and 5 still show
		// it.
		if (state[1] != 1 && state[1] != 2 && state[1] != 3) {
			g.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

			// Draws rows 0..animFrame; for example, with animFrame 2 three rows are visible.
			for (int i = 0; i < animFrame + 1; i++) {
				if (started) {
					// draw 菜单图片
					byte sw = (byte) (menuImages[1].getWidth() / 4);
					byte ew = (byte) (menuImages[2].getWidth() / 12);
					byte dw = (byte) (menuImages[3].getWidth() / 12);
					byte sh = (byte) (menuImages[1].getHeight() / 2);
					byte eh = (byte) (menuImages[2].getHeight() / 2);
					byte dh = (byte) (menuImages[3].getHeight() / 2);
					// A highlighted row clips a 2sw by 2sh window at y = 69 + 25i and shows the
					// strip's left half. The label clip is centred, and the sheet is shifted left
					// by i*2dw so that cell i lands in it; with dw 10 and i 2 the shift is 40.
					if (i == menuIndex) {
						g.setClip(47, 69 + i * 25, sw * 2, sh * 2);
						g.drawImage(menuImages[1], 47, 69 + i * 25, Graphics.LEFT | Graphics.TOP);
						g.setClip(47 + sw - dw, 69 + sh - dh + i * 25, dw * 2, sh * 2);
						g.drawImage(menuImages[3], 47 + sw - dw - (i * (dw * 2)), 69 + sh - dh + i * 25,
								Graphics.LEFT | Graphics.TOP);
					} else {
						// An unselected row shifts the strip left by 2sw to show its right half;
						// its label cells step by ew*2+1 pixels.
						g.setClip(47, 69 + i * 25, sw * 2, sh * 2);
						g.drawImage(menuImages[1], 47 - sw * 2, 69 + i * 25, Graphics.LEFT | Graphics.TOP);
						g.setClip(47 + sw - ew, 69 + sh - eh + i * 25, ew * 2, sh * 2);
						g.drawImage(menuImages[2], 47 + sw - ew - (i * (ew * 2 + 1)), 69 + sh - eh + i * 25,
								Graphics.LEFT | Graphics.TOP);
					}
				}
			}
			// The reveal advances only after the intro step finishes.
			if (animFrame < 5 && started) {
				animFrame++;
			}
			return;
		}
		// An opened entry sets state[1] equal to menuIndex, so the page is chosen by menuIndex.
		switch (menuIndex) {
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, Assets.canvasWidth, Assets.canvasHeight);
			g.setColor(0x00ff00);
			g.setClip(41, 40, Assets.canvasWidth, Assets.canvasHeight);
			g.drawString("声音    开     关", 41, 78, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffff00);
			g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
			g.drawRoundRect(72, 80, 10, 10, 25, 25);
			g.setColor(0xffff00);
			g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
			g.drawRoundRect(105, 80, 10, 10, 25, 25);
			// The filled dot marks the current setting: the left circle for on and the right
			// circle for off.
			if (Assets.soundOn) {
				g.fillRoundRect(73, 81, 8, 8, 20, 20);
			} else {
				g.fillRoundRect(106, 81, 8, 8, 20, 20);
			}
			g.setColor(0x7c3908);
			g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("确定", 1, 203, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.setColor(0);
			g.fillRect(0, 0, Assets.canvasWidth, Assets.canvasHeight);
			g.setColor(0x00ff00);
			g.setClip(21, 40, Assets.canvasWidth, Assets.canvasHeight);
			g.drawString("请购买验证码,本游戏", 21, 40, Graphics.TOP | Graphics.LEFT);
			g.drawString("4元购买终身畅玩.请", 21, 55, Graphics.TOP | Graphics.LEFT);
			g.drawString("手机登陆wap.pay", 21, 70, Graphics.TOP | Graphics.LEFT);
			g.drawString("host.example,进入本游", 21, 85, Graphics.TOP | Graphics.LEFT);
			g.drawString("戏的'支付系统'中购", 21, 100, Graphics.TOP | Graphics.LEFT);
			g.drawString("买验证码,然后在游戏", 21, 115, Graphics.TOP | Graphics.LEFT);
			g.drawString("主菜单的'游戏验证'", 21, 130, Graphics.TOP | Graphics.LEFT);
			g.drawString("里进行验证.", 21, 145, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x7c3908);
			g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString("确定", 1, 203, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			// Once authorized, this notice replaces the entry pages, except when a fresh reply is
			// being shown in stage 3.
			if (Assets.authState == 0 && stage != 3) {
				g.setColor(0);
				g.fillRect(0, 0, Assets.canvasWidth, Assets.canvasHeight);
				g.setColor(0x00ff00);
				g.setClip(15, 40, Assets.canvasWidth, Assets.canvasHeight);
				g.drawString("已验证，按任意键返回", 15, 58, Graphics.TOP | Graphics.LEFT);
				break;
			}
			switch (stage) {
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, Assets.canvasWidth, Assets.canvasHeight);
				g.setColor(0x00ff00);
				g.setClip(41, 40, Assets.canvasWidth, Assets.canvasHeight);
				g.drawString("请输入验证码", 41, 58, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffff00);
				g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
				g.drawRect(42, 77, 100, 20);
				g.setColor(0xff0000);
				g.fillRect(41, 78, 100, 20);
				g.setColor(0x7c3908);
				g.drawString(usrInput.toString(), 42, 77, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				// The right soft key deletes the last digit while input is non-empty; otherwise it
				// returns, which is why its label changes.
				if (usrInput.length() != 0) {
					g.drawString("提交", 1, 203, Graphics.TOP | Graphics.LEFT);
					g.drawString("取消", 147, 203, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawString("提交", 1, 203, Graphics.TOP | Graphics.LEFT);
					g.drawString("返回", 147, 203, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 2:
				g.setColor(0);
				g.fillRect(0, 0, Assets.canvasWidth, Assets.canvasHeight);
				g.setColor(0x00ff00);
				g.setClip(21, 40, Assets.canvasWidth, Assets.canvasHeight);
				// The first frame copies the wait message into response. A later frame that finds
				// busy set with no open connection clears the message and drops back to stage 1.
				if (response == null) {
					if (messageBuffer != null) {
						response = messageBuffer.toString();
					}
				} else if (busy == true && connection == null) {
					response = null;
					messageBuffer.delete(0,messageBuffer.length());
					this.busy = false;
					this.stage = 1;
				}
				
				if (response != null) {
					g.drawString(response, 21, 58, Graphics.TOP | Graphics.LEFT);
				}
				if (busy) {
					g.setColor(0x7c3908);
					g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.drawString("返回", 147, 203, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 3:
				g.setColor(0);
				g.fillRect(0, 0, Assets.canvasWidth, Assets.canvasHeight);
				g.setColor(0x00ff00);
				g.setClip(41, 40, Assets.canvasWidth, Assets.canvasHeight);
				if (response != null) {
					// wrap the server reply into lines of 10 characters
					int lines = response.length() / 10 + 1;
					for (int i = 0; i < lines; i++) {
						int len;
						if (i * 10 + 10 > response.length()) {
							len = response.length() - i * 10;
						} else {
							len = 10;
						}
						g.drawSubstring(response, i * 10, len, 41, 58 + i * 15,
								Graphics.TOP | Graphics.LEFT);
					}
				}
				g.setClip(0, 0, Assets.canvasWidth, Assets.canvasHeight);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
				g.drawString("返回", 1, 203, Graphics.TOP | Graphics.LEFT);
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only when state[0] is 1: entry 0 opens page 2, entry 4 shows help, and entry 5 shows
	 * about, with its exceptions discarded.
	 */
	public void updateLogic() {

		if (state[0] == 1) {
			switch (state[1]) {
			case 0:
				Assets.showPage(2);
				break;

			case 4:
				Assets.showHelp();
				break;

			case 5:
				try {
					game.showAbout();
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/**
	 * Writes buffer as one UTF string, then reads an int status followed by a UTF string. A status
	 * of 0 is saved through navigator.saveAuth. If anything throws, the exception is printed and
	 * busy stays true, so run calls this again.
	 */
	public void requestAuth() {
		try {
			if (useProxy) {
				// go through the WAP gateway, naming the real host in a header
				this.connection = (HttpConnection) Connector.open("http://" + serverIp + authPath,
						Connector.READ_WRITE, true);
				this.connection.setRequestProperty("X-Online-Host", serverHost);
				this.connection.setRequestProperty("Accept", "*/*");
				this.connection.setRequestMethod(HttpConnection.POST);
			} else {
				this.connection = (HttpConnection) Connector.open("http://" + serverHost + authPath, Connector.READ,
						true);
			}
			outputStream = new DataOutputStream(this.connection.openDataOutputStream());
			outputStream.writeUTF(buffer.toString());
			outputStream.flush();
			outputStream.close();
			inputStream = new DataInputStream(this.connection.openDataInputStream());
			if (inputStream != null) {
				Assets.authState = inputStream.readInt();
				response = inputStream.readUTF();
				this.connection.close();
				this.connection = null;
				this.stage = 3;
				this.busy = false;
				if (Assets.authState == 0) {
					navigator.saveAuth(0);
				}
			}
			this.worker = null;

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Clears the first three image references and drops the shared game, navigator and connection
	 * references.
	 */
	public void release() {
		for (int i = 0; i < menuImages.length-1; i++)
			menuImages[i] = null;
		game = null;
		navigator = null;
		this.connection = null;

	}

	/**
	 * The first key press only ends the intro. Open entries 2 and 3 are handled by raw key code,
	 * and the menu by game.getGameAction.
	 */
	public void keyPressed(int keyCode) {
		if (!started) {
			started = true;
		} else {
			if (state[1] == 3 || state[1] == 2) {
				switch (state[1]) {
				case 3:
					// When already authorized, any key closes the page and resets a finished stage
					// 3 to 0.
					if (Assets.authState == 0) {
						if (stage == 3) {
							stage = 0;
						}
						state[1] = 0;
						break;
					}
					switch (keyCode) {
					case -7: // right soft key
						switch (stage) {
						case 3:
							this.connection = null;
							break;
						// Abandoning the wait clears busy, so run exits after its current
						// requestAuth call returns.
						case 2:
							this.response = null;
							this.messageBuffer.delete(0 ,this.messageBuffer.length());
							this.busy = false;
							this.stage = 1;
							state[1] = 0;
							break;

						case 1:
							if (usrInput.length() != 0) {
								usrInput.deleteCharAt(usrInput.length() - 1);
							} else {
								// Emptying buffer before leaving lets the next visit start again
								// with a single uid field.
								buffer.delete(0, buffer.length());
								state[1] = 0;
							}
							break;
						default:
							break;
						}
						break;

					case -6: // left soft key
						switch (stage) {
						case 3:
							if (Assets.authState == 0) {
								state[1] = 0;
							} else {
								// After a failed check, the body is rebuilt with only uid and the
								// entry field is cleared for another try.
								buffer.delete(0, buffer.length());
								usrInput.delete(0, usrInput.length());
								buffer.append("uid=" + uid);
								state[1] = this.menuIndex;
								this.stage = 1;
							}
							this.response = null;
							this.messageBuffer.delete(0 ,this.messageBuffer.length());
							break;
						case 2:
							break;

						case 1:
							// Submission needs exactly 12 digits. The fields are appended before
							// the worker starts, so requestAuth always sees the complete body.
							if (usrInput.length() == 12) {
								messageBuffer.append("网络验证中，请等待");
								buffer.append("&pwd=" + usrInput);
								buffer.append("&aid=" + authId);
								buffer.append("&iss=" + issuer);
								stage = 2;
								busy = true;
								this.worker = new Thread(this);
								worker.start();
							}
							break;
						default:
							break;
						}
						break;
					case Canvas.KEY_NUM0:
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM5:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
						if (stage == 1 && usrInput.length() < 12) {
							// KEY_NUM0 to KEY_NUM9 are consecutive codes, so the subtraction
							// yields the digit 0..9, which append writes in decimal.
							usrInput.append(keyCode - Canvas.KEY_NUM0);
						}
						break;
					default:
						break;
					}
					break;

				case 2:
					switch (keyCode) {
					case -6: // left soft key
						state[1] = 0;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

			} else {

				switch (game.getGameAction(keyCode)) {
				case Canvas.FIRE:
				case Canvas.KEY_NUM5:
				case -6: // left soft key
					// On entry 0, an authorized user leaves via updateLogic; otherwise the
					// selection jumps to entry 2, the purchase instructions.
					switch (menuIndex) {
					case 0:
						if (Assets.authState == 0) {
							navigator.stopTune();
							state[1] = menuIndex;
							state[0] = 1;
						} else {
							menuIndex = 2;
							state[1] = 2;
						}
						break;

					case 1:
						if (state[1] == 0) {
							state[1] = menuIndex;
						} else {
							state[1] = 0;
						}
						break;

					case 2:
						state[1] = menuIndex;
						messageBuffer.delete(0, messageBuffer.length());
						messageBuffer.append("申请注册马8块");
						break;
					case 3:
						if (Assets.authState == 0) {
							state[1] = menuIndex;
						} else if (Assets.authState != 0) {
							// Relies on buffer being empty here, which every exit path from entry
							// 3 ensures by clearing it.
							buffer.append("uid=" + uid);
							state[1] = menuIndex;
							stage = 1;
						}
						break;
					case 4:
						state[1] = menuIndex;
						state[0] = 1;
						break;
					// Stops the tune, opens menu 1 and syncs the side panel to the sound setting
					// before updateLogic runs.
					case 5:
						navigator.stopTune();
						state[1] = menuIndex;
						navigator.showMenu(1);
						game.sidePanel.setSide(Assets.soundOn ? 1 : 0);
						state[0] = 1;
						break;
					}
					break;

				case Canvas.UP:
				case Canvas.KEY_NUM2:
					if (state[1] != 1 && state[1] != 2 && state[1] != 3) {
						// Wraps around: UP from 0 goes to 5, and DOWN from 5 goes to 0.
						if (menuIndex == 0) {
							menuIndex = 5;
						} else
							menuIndex--;
					}
					break;
				case Canvas.DOWN:
				case Canvas.KEY_NUM8:
					if (state[1] != 1 && state[1] != 2 && state[1] != 3) {
						if (menuIndex == 5) {
							menuIndex = 0;
						} else
							menuIndex++;
					}
					break;
				case Canvas.LEFT:
				case Canvas.RIGHT:
				case Canvas.KEY_NUM4:
				case Canvas.KEY_NUM6:
					// The sound toggle applies only while page 1 is open; it starts or stops the
					// tune to match the flag.
					if (state[1] == 1) {
						if (Assets.soundOn) {
							navigator.stopTune();
							Assets.soundOn = false;
						} else {
							navigator.setTune(1, 0);
							Assets.soundOn = true;
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void keyReleased(int keyCode) {
	}

	/**
	 * Draws the page, then runs the pending action; an exception in either is printed so the frame
	 * does not propagate it.
	 */
	public void paint(Graphics g) {
		this.graphics = g;
		try {
			drawScreen(g);
			updateLogic();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on code submission and cleared by requestAuth after a reply is read.
	 */
	Thread worker;

	public void run() {

		while (busy == true) {
			requestAuth();
		}
	}

}

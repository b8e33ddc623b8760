/*
 * Holds the player's settings as public fields with their defaults, grouped as display, colours,
 * HUD, chat, input and particle debugging. The class has no methods, so nothing checks an assigned
 * value, and every holder of the instance shares and changes the same fields.
 */
package unnamed;

import org.lwjgl.input.Keyboard;

/**
 * The player's settings. Key bindings are LWJGL key codes; colours are packed 0xRRGGBB.
 */
public class OptionsMenu
{
	// display
	public boolean windowed = true;
	public boolean forceWideResolution = false;
	public boolean extraTileColumn = false;
	public String rendererName = "opengl";
	public boolean particlesEnabled = true;
	public boolean lowDetail = false;
	public boolean solidBackground = false;
	public boolean showFlagRings = true;
	public boolean shadowText = true;
	public boolean antialiasing = true;
	public boolean patchfix = false;

	// colours: one per team (green, red, blue, yellow), then palette slots 19 to 22
	public int teamColor0 = 0x00c800;
	/**
	 * Packed 0xRRGGBB: 0x00c800 gives red 0, green 200, blue 0, the green whose pixels AppletTest
	 * counts to find team 0's local tank.
	 */
	public int teamColor1 = 0xff0000;
	public int teamColor2 = 0x0092ff;
	public int teamColor3 = 0xffff00;
	public int palette5 = 0x80ff80;
	public int palette6 = 0xff8080;
	public int palette7 = 0x80c8ff;
	public int palette8 = 0xffff80;
	/**
	 * Both kinds of shot default to white, 0xffffff.
	 */
	public int bulletColor = 0xffffff;
	public int missileColor = 0xffffff;
	public float shadowSize = 0.0F;
	public int shadowOffset = 0;

	// HUD
	public boolean interfaceOn = true;
	public boolean hideFrames = false;
	public boolean hideLevelHud = false;
	public boolean minimalHud = false;
	public boolean compactLayout = false;
	public boolean hideEnergyBar = false;
	public boolean healthAtCursor = false;
	public boolean ammoAtCursor = false;
	public boolean aimCursor = false;
	public boolean limitRange = false;
	public boolean transparentPanels = false;
	public boolean autoHideTabs = false;
	public boolean turretsOnRadar = true;
	public boolean radarGuideBox = false;
	public boolean reverseCycle = false;
	public boolean announceSelection = true;
	// on a team, draw the health bar over the local ship too
	public boolean showOwnHealthBar = false;
	public String title = "";
	// help panel: keys and values of the two control columns
	public String[] helpText = {
		"Move\nWeapon\nFire\nChat\nScores\nSpectate",
		"W A S D\nR / Wheel\nMouse\nEnter\nF1\nF4",
		"Stats\nNext tab\nCollapse\nWindowed\nMenu",
		"F3\nF2\nTab\nF11\nEsc",
	};
	/**
	 * One width per helpText string, so its length has to stay equal to helpText's four entries;
	 * every width starts at zero and helpMeasured starts false.
	 */
	public int[] helpWidths = new int[4];
	public boolean helpMeasured = false;

	// chat
	public boolean chatEnabled = true;
	public boolean autoCloseChat = false;
	public boolean scaleChat = false;
	public float chatScale = 1.0F;
	public int messageDuration = 10;
	public boolean privateMessages = true;
	/**
	 * A display string, not a key code like the input fields below.
	 */
	public String joinKey = "Esc";

	// input
	public int keyUp = Keyboard.KEY_W;
	/**
	 * The help panel shows fixed strings, not text built from these codes, so rebinding a key here
	 * leaves the panel naming the default key.
	 */
	public int keyDown = Keyboard.KEY_S;
	public int keyLeft = Keyboard.KEY_A;
	public int keyRight = Keyboard.KEY_D;
	public int keyPrevWeapon = Keyboard.KEY_Q;
	public int keyNextWeapon = Keyboard.KEY_E;
	public int keyNextSlot = Keyboard.KEY_Z;
	public int keyPrevSlot = Keyboard.KEY_C;
	/**
	 * Enter is bound both to sending a chat line and to opening chat; ChatTest relies on one Enter
	 * opening the line and the next one sending it.
	 */
	public int keySubmit = Keyboard.KEY_RETURN;
	public int keyChatOpen = Keyboard.KEY_RETURN;
	/**
	 * F5 quits; AppletTest presses F5 and then Enter to leave the game.
	 */
	public int keyQuit = Keyboard.KEY_F5;
	public int keyCycleSelection = Keyboard.KEY_R;
	public int keyDrop = Keyboard.KEY_G;
	public int keyToggleCollapse = Keyboard.KEY_TAB;
	public int keyNextTab = Keyboard.KEY_F2;
	/**
	 * F4 switches team; PlayTest presses it to spectate and then expects to hear changeteam 0 -1.
	 */
	public int keyTeamSwitch = Keyboard.KEY_F4;
	public int keyToggleStats = Keyboard.KEY_F1;
	public int keyPrintStats = Keyboard.KEY_F3;
	public int keyToggleMode = Keyboard.KEY_F11;
	public int keyReset = Keyboard.KEY_HOME;
	public boolean keyboardOnly = false;
	public boolean alternateFire = false;
	public boolean circularBounds = false;
	public boolean escapeOpensMenu = true;
	public boolean clearOnRightClick = false;

	// particle debugging
	public boolean testEmitter = false;
	public boolean showParticleCount = false;
	public boolean debugEmitters = false;
	public boolean showEmitters = false;

	// replay file to play, under the replays directory; null when not watching one
	public String replayFile = null;
}

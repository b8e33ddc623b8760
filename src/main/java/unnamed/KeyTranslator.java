package unnamed;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import org.lwjgl.input.Keyboard;

/**
 * Translates Java AWT key codes to LWJGL keyboard key codes.
 *
 */
public final class KeyTranslator
{
	/**
	 * Maps LWJGL keycodes to AWT keycodes.
	 */
	private static int[] lwjglToAwt = new int[256];
	
	/**
	 * Maps AWT keycodes to LWJGL keycodes.
	 */
	private static int[] awtToLwjgl = new int[550];
	
	static
	{
		// Every public field of KeyEvent is tried, not just VK_ ones. Names that do not fit the
		// pattern throw, and the empty catch skips them.
		Field[] fields = KeyEvent.class.getFields();
		
		// Use reflection to generate the LWJGL keycodes. We assume that
		// if the AWT keycode has a constant with the same name in LWJGL's
		// Keyboard class, then it's the same constant.
		for(int i = 0; i < fields.length; i++)
		{
			try
			{
				// substring(3) drops the "VK_" prefix, so VK_SPACE is looked up as KEY_SPACE.
				String constantName = "KEY_" + fields[i].getName().substring(3);
				Field lwjglField = Keyboard.class.getField(constantName);
				
				// LWJGL codes outside 0..255 throw ArrayIndexOutOfBoundsException and are skipped
				// by the catch.
				lwjglToAwt[lwjglField.getInt(null)] = fields[i].getInt(null);
			}
			catch(Exception e) {}
		}
		
		// These don't behave according to the convention. Fix them.
		try
		{
			// These run after the reflection loop, so they replace anything the name matching put
			// in these slots.
			lwjglToAwt[Keyboard.KEY_BACK] = KeyEvent.VK_BACK_SPACE;
			lwjglToAwt[Keyboard.KEY_LBRACKET] = KeyEvent.VK_BRACELEFT;
			lwjglToAwt[Keyboard.KEY_RBRACKET] = KeyEvent.VK_BRACERIGHT;
			lwjglToAwt[Keyboard.KEY_APOSTROPHE] = KeyEvent.VK_QUOTE;
			lwjglToAwt[Keyboard.KEY_GRAVE] = KeyEvent.VK_BACK_QUOTE;
			lwjglToAwt[Keyboard.KEY_BACKSLASH] = KeyEvent.VK_BACK_SLASH;
			lwjglToAwt[Keyboard.KEY_CAPITAL] = KeyEvent.VK_CAPS_LOCK;
			lwjglToAwt[Keyboard.KEY_NUMLOCK] = KeyEvent.VK_NUM_LOCK;
			lwjglToAwt[Keyboard.KEY_SCROLL] = KeyEvent.VK_SCROLL_LOCK;
			lwjglToAwt[Keyboard.KEY_APPS] = KeyEvent.VK_CONTEXT_MENU;

			// The enter key on the main keyboard is actually a different key code than the enter key on the numpad in LWJGL
			// But in AWT both have the same keycode.
			lwjglToAwt[Keyboard.KEY_RETURN] = KeyEvent.VK_ENTER;
			// The reverse table maps VK_ENTER only to KEY_RETURN, so this direction loses the
			// numpad distinction.
			lwjglToAwt[Keyboard.KEY_NUMPADENTER] = KeyEvent.VK_ENTER;

			// These keys correspond to left/right versions on the LWJGL side, but there is only a single unified one on the AWT side
			lwjglToAwt[Keyboard.KEY_LCONTROL] = KeyEvent.VK_CONTROL;
			// Left and right both map to one AWT code, so a round trip through awtToLwjgl always
			// lands on the right-hand key.
			lwjglToAwt[Keyboard.KEY_RCONTROL] = KeyEvent.VK_CONTROL;
			lwjglToAwt[Keyboard.KEY_LSHIFT] = KeyEvent.VK_SHIFT;
			lwjglToAwt[Keyboard.KEY_RSHIFT] = KeyEvent.VK_SHIFT;
		}
		catch (Exception e)
		{}
		
		// Fill in the ones that are missing.
		try
		{
			// These are written before the reflection loop below, which overwrites any slot whose
			// names do match.
			awtToLwjgl[KeyEvent.VK_BACK_SPACE] = Keyboard.KEY_BACK;
			awtToLwjgl[KeyEvent.VK_BRACELEFT] = Keyboard.KEY_LBRACKET;
			awtToLwjgl[KeyEvent.VK_BRACERIGHT] = Keyboard.KEY_RBRACKET;
			awtToLwjgl[KeyEvent.VK_ENTER] = Keyboard.KEY_RETURN;
			awtToLwjgl[KeyEvent.VK_QUOTE] = Keyboard.KEY_APOSTROPHE;
			awtToLwjgl[KeyEvent.VK_BACK_QUOTE] = Keyboard.KEY_GRAVE;
			awtToLwjgl[KeyEvent.VK_BACK_SLASH] = Keyboard.KEY_BACKSLASH;
			awtToLwjgl[KeyEvent.VK_CAPS_LOCK] = Keyboard.KEY_CAPITAL;
			awtToLwjgl[KeyEvent.VK_NUM_LOCK] = Keyboard.KEY_NUMLOCK;
			awtToLwjgl[KeyEvent.VK_SCROLL_LOCK] = Keyboard.KEY_SCROLL;
			awtToLwjgl[KeyEvent.VK_PAGE_UP] = Keyboard.KEY_PRIOR;
			awtToLwjgl[KeyEvent.VK_PAGE_DOWN] = Keyboard.KEY_NEXT;
			// AWT shift and control go to the right-hand keys, matching what normalizeKeyCode
			// produces.
			awtToLwjgl[KeyEvent.VK_SHIFT] = Keyboard.KEY_RSHIFT;
			awtToLwjgl[KeyEvent.VK_CONTROL] = Keyboard.KEY_RCONTROL;
			awtToLwjgl[KeyEvent.VK_CONTEXT_MENU] = Keyboard.KEY_APPS;
		}
		catch (Exception e)
		{}
		
		// The same fields array is reused, now holding Keyboard's public fields.
		fields = Keyboard.class.getFields();
		
		// Again, assume that if the AWT keycode has a corresponding
		// constant with the same name, then the constant has the same
		// meaning. This overrides the previous assignments.
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				// substring(4) drops the "KEY_" prefix. Fields without it, or whose AWT value is
				// 550 or more, throw and are skipped.
				String constantName = "VK_" + fields[i].getName().substring(4);
				Field awtField = KeyEvent.class.getField(constantName);
				
				awtToLwjgl[awtField.getInt(null)] = fields[i].getInt(null);
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Converts an AWT key code into an LWJGL key code.
	 * @param awtCode an AWT key code
	 * @return an LWJGL key code matching the AWT one, or -1 if none could
	 * be found.
	 */
	public static int awtToLwjgl(int awtCode)
	{
		try
		{
			// Codes inside 0..549 that were never mapped return 0, not -1. Only negative or
			// too-large codes reach the catch.
			return awtToLwjgl[awtCode];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("ERROR: Invalid AWT KeyCode " + awtCode);
			return -1;
		}
	}
	
	/**
	 * Normalizes a keycode. Converts the left shift into the right shift, and the left control key into the right control key.
	 * 
	 * @param keyCode An LWJGL keycode.
	 * @return The same keycode, except for the left control key or the left shift key, which are converted into the corresponding right key.
	 */
	public static int normalizeKeyCode(int keyCode)
	{
		// Left variants fold into right ones, so callers comparing codes see one key per modifier.
		if (keyCode == Keyboard.KEY_LSHIFT) return Keyboard.KEY_RSHIFT;
		if (keyCode == Keyboard.KEY_LCONTROL) return Keyboard.KEY_RCONTROL;
		
		return keyCode;
	}
}

/*
 * Builds the fixed lookup tables that SlickEngine reads by index: eight image slots, five font
 * slots and a sparse palette of 279 colors. The palette's base entries come from built-in Slick
 * colors, fixed RGB values and integer colors in the settings. Each slot from 256 upward holds a
 * copy of one base slot with alpha 64. This constructor fills only the colors and leaves images
 * and fonts null.
 */
package spark.engines.slick;

import org.newdawn.slick.Color;
import org.newdawn.slick.Font;
import org.newdawn.slick.Image;

import spark.Spark;

public final class SlickResources {
	private final Spark spark;
	
	public final Image[] images;
	public final Color[] colors;
	public final Font[] fonts;
	
	public SlickResources(Spark spark){
		super();

		this.spark = spark;

		images = new Image[8];
		// Slots below 256 take base colors and slot 256+i takes the translucent copy of base color
		// i; the size leaves room up to 256+22.
		colors = new Color[256+23];
		fonts = new Font[5];
		
		colors[1] = Color.white;
		colors[2] = Color.black;

		java.awt.Color teamColor;
		// java.awt.Color(int) reads the low 24 bits as RGB and sets alpha to 255, so these team
		// colors and the palette colors below are always opaque.
		teamColor = new java.awt.Color(spark.settings.teamColor0);
		colors[3] = new Color(teamColor.getRed(), teamColor.getGreen(), teamColor.getBlue(), teamColor.getAlpha());
		teamColor = new java.awt.Color(spark.settings.teamColor1);
		colors[4] = new Color(teamColor.getRed(), teamColor.getGreen(), teamColor.getBlue(), teamColor.getAlpha());
		teamColor = new java.awt.Color(spark.settings.teamColor2);
		colors[5] = new Color(teamColor.getRed(), teamColor.getGreen(), teamColor.getBlue(), teamColor.getAlpha());
		teamColor = new java.awt.Color(spark.settings.teamColor3);
		colors[6] = new Color(teamColor.getRed(), teamColor.getGreen(), teamColor.getBlue(), teamColor.getAlpha());

		colors[7] = Color.gray;
		colors[8] = Color.magenta;
		colors[9] = Color.darkGray;
		
		colors[15] = Color.orange;
		colors[16] = Color.cyan;
		
		java.awt.Color paletteColor;
		paletteColor = new java.awt.Color(spark.settings.palette5);
		colors[19] = new Color(paletteColor.getRed(), paletteColor.getGreen(), paletteColor.getBlue(), paletteColor.getAlpha());
		paletteColor = new java.awt.Color(spark.settings.palette6);
		colors[20] = new Color(paletteColor.getRed(), paletteColor.getGreen(), paletteColor.getBlue(), paletteColor.getAlpha());
		paletteColor = new java.awt.Color(spark.settings.palette7);
		colors[21] = new Color(paletteColor.getRed(), paletteColor.getGreen(), paletteColor.getBlue(), paletteColor.getAlpha());
		paletteColor = new java.awt.Color(spark.settings.palette8);
		colors[22] = new Color(paletteColor.getRed(), paletteColor.getGreen(), paletteColor.getBlue(), paletteColor.getAlpha());
		
		// Alpha 128 makes these half transparent; slot 12 is black at alpha 130.
		colors[10] = new Color(255, 0, 0, 128);
		colors[11] = new Color(0, 0, 255, 128);
		colors[12] = new Color(0, 0, 0, 128+2);

		colors[13] = new Color(0, 40, 0, 255);
		
		// The three-argument Slick constructor gives alpha 255.
		colors[14] = new Color(255, 153, 51);
		colors[17] = new Color(222, 170, 0);
		colors[18] = new Color(222, 120, 0);
		
		//since I have to call getRed() on each color to get the rgb to build each new color,
		//  I have to make sure the base color is correct the first time
		//this colors array will be sparse (some colors will be null)

		colors[1 + 256] = new Color(colors[1].getRed(), colors[1].getGreen(), colors[1].getBlue(), 64);
		// Each copy reads its base slot, so that slot must be assigned above; white in slot 1
		// becomes white at alpha 64 in slot 257. Copies exist only for slots 1 to 9 and 14 to 16,
		// and the other high slots stay null.
		colors[2 + 256] = new Color(colors[2].getRed(), colors[2].getGreen(), colors[2].getBlue(), 64);
		
		colors[3 + 256] = new Color(colors[3].getRed(), colors[3].getGreen(), colors[3].getBlue(), 64);
		colors[4 + 256] = new Color(colors[4].getRed(), colors[4].getGreen(), colors[4].getBlue(), 64);
		colors[5 + 256] = new Color(colors[5].getRed(), colors[5].getGreen(), colors[5].getBlue(), 64);
		
		colors[6 + 256] = new Color(colors[6].getRed(), colors[6].getGreen(), colors[6].getBlue(), 64);
		colors[7 + 256] = new Color(colors[7].getRed(), colors[7].getGreen(), colors[7].getBlue(), 64);
		colors[8 + 256] = new Color(colors[8].getRed(), colors[8].getGreen(), colors[8].getBlue(), 64);
		
		colors[9 + 256] = new Color(colors[9].getRed(), colors[9].getGreen(), colors[9].getBlue(), 64);
		
		colors[15 + 256] = new Color(colors[15].getRed(), colors[15].getGreen(), colors[15].getBlue(), 64);
		colors[16 + 256] = new Color(colors[16].getRed(), colors[16].getGreen(), colors[16].getBlue(), 64);
		
		colors[14 + 256] = new Color(colors[14].getRed(), colors[14].getGreen(), colors[14].getBlue(), 64);

	}
}

/*
 * Wraps a Slick game container in a drawing API where images, palette colors and fonts are picked
 * by array slot in SlickResources, and the engine remembers which image, color and font are
 * current. In standalone mode initialize builds its own AppGameContainer and SlickGame. In applet
 * mode attach supplies both instead. Most draw calls go to game.graphics and do nothing while it
 * is null. beginSprites and endSprites bracket a run of drawSprite calls on one bound image, and
 * plain shape, text and sheet drawing is skipped during that run. Flips of 1 or -1 mirror
 * rendering about the screen center, and the toWorld methods map screen coordinates back.
 */
package spark.engines.slick;

import javax.swing.JOptionPane;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;

import spark.Spark;

public final class SlickEngine {
	private final Spark spark;
	
	/**
	 * Holds either the AppGameContainer created by initialize or the container passed to attach;
	 * applyDisplayMode casts it according to Spark.appletMode.
	 */
	private GameContainer container;
	
	//Todo: put these fields somewhere else!!
	public SlickGame game;

	protected SlickResources resources;
	
	public static int fpsCap = 150;
	public int stepLimit = 30;
	/**
	 * activeImage is the slot bound by beginSprites, or 0 when none is bound; colorIndex caches
	 * the last palette slot applied, so a repeat of the same slot skips setColor; fontIndex
	 * selects the entry in resources.fonts.
	 */
	private int activeImage, colorIndex,fontIndex;
	/**
	 * Set by setScale when a translucent white is current; drawSprite then tints with the graphics
	 * color instead of opaque white.
	 */
	private boolean colorOverride;
	/**
	 * Each holds 1 or -1, since the setters ignore any other value.
	 */
	private int flipX, flipY;
	private boolean mouseGrabbed = true;
	
	
	public SlickEngine(Spark spark){
		this.spark = spark;
		
		flipX = 1;
		flipY = 1;
	
	}
	
	public final void initialize(){
		System.err.println("Initializing game engine");
		
		try{
			// Builds older than 206 show a dialog and end the process; the return after
			// System.exit is not reached.
			if (AppGameContainer.getBuildVersion() < 206){
				System.err.println("Your slick.jar is outdated!  Please reinstall the game.");
				
				JOptionPane.showMessageDialog(null, "Your slick.jar is outdated!  Please contact support.");
				
				System.exit(0);
				return;
			}
		
			resources = new SlickResources(spark);
			
			if (!Spark.appletMode){
				game = new SlickGame(spark, this);
				// The last argument is fullscreen, which is true unless the settings ask for a
				// window.
				container = new AppGameContainer(game, spark.displayWidth, spark.displayHeight, !(spark.settings.windowed));
				container.setAlwaysRender(true);
				setMouseGrab(true);
				
				((AppGameContainer)container).start();
				
				applyDisplayMode();
			}
		}catch (Exception e){
			// Any setup exception goes to the crash handler, and the finishing message below still
			// prints.
			spark.handleCrash(e);
		}
		
		System.err.println("Finished initializing game engine");
	}
	
	public final void attach(GameContainer container, SlickGame game){
		this.container = container;
		this.game = game;
		
		game.bind(spark, this);
	}
	
	public final void applyDisplayMode(){
		try{
			// In both modes fullscreen is the inverse of settings.windowed; a failure is only
			// logged and the engine carries on.
			if (!Spark.appletMode)
				((AppGameContainer)container).setDisplayMode(spark.displayWidth, spark.displayHeight, spark.settings.windowed == false);
			else
				((SparkGameContainer)container).setFullscreen(spark.settings.windowed == false);
		}catch (Exception e){
			e.printStackTrace();
			System.err.println("Error switching fullscreen");
		}
	}
	
	public final void setDisplaySize(int displayWidth, int displayHeight){
		try{
			((AppGameContainer)container).setDisplayMode(displayWidth, displayHeight, spark.settings.windowed == false);
		}catch(Exception e){
		}
	}
	
	public final void exit(){
		container.exit();
	}

	public final void toggleMouseGrab(){
		setMouseGrab(!mouseGrabbed);
	}

	/**
	 * Escape's menu: the GameMenu, which takes the keys and clicks while it is active.
	 */
	public final void openMenu(){
		spark.menu.active = true;
	}

	public final void setMouseGrab(boolean flag){
		// The flag is stored so toggleMouseGrab can invert it without querying the container.
		mouseGrabbed = flag;
		container.setMouseGrabbed(mouseGrabbed);
	}
	
	public final void drawSheetSprite(int index,
			int dx1, int dy1,int dx2,int dy2,
			int sx1,int sy1,int sx2,int sy2){
		// Plain drawing is skipped while an image is bound with beginSprites, since Slick's
		// startUse/endUse span expects drawEmbedded calls only.
		if (activeImage != 0)
			return;

		// Copies the source rectangle sx1,sy1 to sx2,sy2 of image slot index into the destination
		// rectangle dx1,dy1 to dx2,dy2.
		if (game.graphics != null)
			game.graphics.drawImage(resources.images[index], dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
	}
	
	public final void drawSprite(
			int dx1, int dy1,int dx2,int dy2,
			int sx1,int sy1,int sx2,int sy2){
		// Needs an image bound with beginSprites; index 0 and negatives draw nothing.
		if (activeImage <= 0)
			return;

		if (game.graphics != null){
			// Without an override the sprite is drawn untinted; with one it takes the translucent
			// color that setScale put on the graphics.
			if (!colorOverride){
				//regular image
				resources.images[activeImage].drawEmbedded(dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, Color.white);
			}else{
				//alpha image
				resources.images[activeImage].drawEmbedded(dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, game.graphics.getColor());
			}
		}
	}

	public final Image subImage(int sx1,int sy1,int sx2,int sy2){
		// Always cuts from image slot 1, whichever image is bound.
		return resources.images[1].getSubImage(sx1,sy1,sx2,sy2);
	}
	
	public final void beginSprites(int index){
		// Only one image is bound at a time, so any earlier binding is closed before the new one
		// starts.
		if (activeImage != 0)
			endSprites();

		activeImage = index;
		resources.images[index].startUse();
	}
	
	
	public final void endSprites(){
		if (activeImage != 0)
			resources.images[activeImage].endUse();
		// The slot is reset even when nothing was bound, so calling this twice has no further
		// effect.
		activeImage = 0;
	}
	
	
	public final void setPaletteColor(int index){
		if (game.graphics == null)
			return;
		
		// For example, two calls with slot 5 set the graphics color once; setColorRgba resets the
		// cache to 0 so slot 5 applies again afterwards.
		if (index != colorIndex){
			colorIndex = index;
			game.graphics.setColor(resources.colors[index]);
		}
	}
	
	public final void setAntiAlias(boolean enabled){
		if (game.graphics != null)
			game.graphics.setAntiAlias(enabled);
	}
	
	public final void setLineWidth(float lineWidth){
		if (game.graphics != null)
			game.graphics.setLineWidth(lineWidth);
	}
	
	
	public final void drawRect(float x, float y, float w, float h){
		if (activeImage != 0)
			return;
		
		if (game.graphics != null)
			game.graphics.drawRect(x, y, w, h);
	}
	
	public final void fillRect(float x1, float y1, float w, float h){
		if (activeImage != 0)
			return;
		
		if (game.graphics != null)
			game.graphics.fillRect(x1, y1, w, h);
	}
	
	public final void setFont(int index){
		fontIndex = index;
	}
	

	public final void drawShadowedText(String text, int x, int y, int red, int green, int blue, int alpha){
		if (game.graphics == null)
			return;
		
		if (text == null)
			return;
		if (text.length() == 0)
			return;
		
		//Todo: optimize this!  too much getting and setting of stuff
		
		if (spark.settings.shadowText == true)
			resources.fonts[fontIndex].drawString(x + 1, y + 1, text,  new Color(0,0,0,alpha));

		// blue is not read: the text's blue is always 0, and alpha is the alpha of both passes.
		resources.fonts[fontIndex].drawString(x, y, text,  new Color(red, green, 0, alpha));

	}
	
	public final void drawText(String text, int x, int y, float alpha){
		if (game.graphics == null)
			return;
		
		if (text == null)
			return;
		if (text.length() == 0)
			return;
		if (activeImage != 0)
			return;
		
		if (spark.settings.shadowText)
			resources.fonts[fontIndex].drawString(x + 1, y + 1, text,  new Color(0f,0f,0f,alpha));

		Color color;
		// A null palette slot falls back to white; otherwise the slot's RGB is kept and only alpha
		// is replaced, so alpha 0.5 draws slot 3's team color at half opacity.
		if (resources.colors[colorIndex] == null)
			color = new Color(1f,1f,1f,alpha);
		else
			color = new Color(resources.colors[colorIndex].r, resources.colors[colorIndex].g, resources.colors[colorIndex].b, alpha);
		resources.fonts[fontIndex].drawString(x, y, text, color);
	}

	public final void drawString(String text, int x, int y, boolean shadow){
		if (game.graphics == null)
			return;
		
		if (text == null)
			return;
		if (text.length() == 0)
			return;
		if (activeImage != 0)
			return;
		
		// Each line is drawn by a recursive call, and the step is 1.5 half line heights: a font
		// line height of 20 gives getLineHeight 10 and lines at y, y+15 and y+30, with the int +=
		// dropping any fraction.
		if (text.contains("\n")){
			String[] parts = text.split("\n");
			int lineOffset = 0;
			for (String part : parts){
				drawString(part, x, y + lineOffset, shadow);
				
				lineOffset += getLineHeight() * 1.5;
			}
			
			return;
		}
		
		// With a font in the current slot, the shadow is half-transparent black one pixel down and
		// right, and the text uses the current palette color.
		if (resources.fonts[fontIndex] != null){
			if (shadow)
				resources.fonts[fontIndex].drawString(x + 1, y + 1, text,  new Color(0,0,0,128));
			resources.fonts[fontIndex].drawString(x, y, text, resources.colors[colorIndex]);
			return;
		}
		
		//default font: shift down by half the line height, minus 2
		y += getLineHeight();

		y -= 2;
		
		game.graphics.drawString(text, x, y);
	}
	
	public final String translate(String text, int maxWidth){
		String result = "";
		String line = "";
		for (String word : text.split(" ")){
			// Wrapping uses a fixed 370-pixel limit. If the current line plus the next word and a
			// space measures 380, the line is closed with a newline and the word starts a new one.
			// While graphics is null textWidth returns -1, so every word stays on one line.
			if (textWidth(line + word + " ") < 370){
				//word fits on current line
				line = line + word + " ";
			}else{
				//word doesnt fit on current line, wrap
				result += line + "\n";
				line = word + " ";
			}
		}
		
		//add the last line
		if (!line.isEmpty())
			result += line;
		
		// trim drops the trailing space, plus the leading newline that appears when the first word
		// alone is too wide.
		return result.trim();
	}

	public final int textWidth(String text){
		if (text == null || text.length() == 0)
			return 0;
		
		// Returns -1 while there is no graphics to measure with; null and empty text already gave
		// 0 above.
		if (game.graphics == null)
			return -1;

		if (text == null)
			return 0;

		if (resources.fonts[fontIndex] != null)
			return resources.fonts[fontIndex].getWidth(text);
		
		return game.graphics.getFont().getWidth(text);
	}
	
	/**
	 * Half the line height of the graphics font.
	 */
	public final int getLineHeight(){
		if (game.graphics == null)
			return -1;
		
		return game.graphics.getFont().getLineHeight() / 2;
	}

	public final void drawOval(float x1, float y1, float w, float h){
		if (game.graphics == null)
			return;
		if (activeImage != 0)
			return;

		game.graphics.drawOval(x1, y1, w, h);
	}
	
	public final void fillOval(float x1, float y1, float w, float h){
		if (game.graphics == null)
			return;
		if (activeImage != 0)
			return;

		game.graphics.fillOval(x1, y1, w, h);
	}

	public final void drawLine(float x1, float y1, float x2, float y2){
		if (game.graphics == null)
			return;
		if (activeImage != 0)
			return;
		
		game.graphics.drawLine(x1, y1, x2, y2);
	}
	
	public final void drawQuad(float x1, float y1, float red1, float green1, float blue1, float alpha1, float x2, float y2, float red2, float green2, float blue2, float alpha2){
		// Draws a line shaded from the first RGBA color at x1,y1 to the second at x2,y2.
		game.graphics.drawGradientLine(x1, y1, red1, green1, blue1, alpha1, x2, y2, red2, green2, blue2, alpha2);

	}
	
	public final void setColorRgba(int r, int g, int b, int a){
		if (game.graphics == null)
			return;
		
		// Resets the cached index so the next setPaletteColor always applies, even for an index used
		// before.
		this.colorIndex = 0;
		game.graphics.setColor(new Color(r, g, b, a));
	}
	
	public final void setScale(float alpha){
		// An alpha of exactly 1 restores palette white and untinted sprites.
		if (alpha == 1){
			setPaletteColor(1);
			colorOverride = false;
			return;
		}
		
		// The int cast truncates, so alpha 0.5 gives 127. setColorRgba also resets colorIndex to
		// 0, so a later setPaletteColor(1) is applied rather than skipped.
		setColorRgba(255, 255, 255, (int)(alpha * 255));
		colorOverride = true;
	}
	
	
	public final int getFlipX(){
		return flipX;
	}
	
	
	public final void setFlipX(int flip){
		if (flip != -1 && flip != 1)
			return;

		this.flipX = flip;
	}
	
	public final int getFlipY(){
		return flipY;
	}
	
	public final void setFlipY(int flip){
		if (flip != -1 && flip != 1)
			return;

		this.flipY = flip;
	}
	
	public final void applyTransform(Graphics g){
		// Translating to the center, scaling by the flips and translating back mirrors about the
		// screen center: with width 800 and flipX -1, x 100 is drawn at (100-400)*-1+400 = 700.
		float centerX = spark.displayWidth / 2;
		float centerY = spark.displayHeight / 2;
		g.translate(centerX, centerY);
		g.scale(flipX, flipY);
		g.translate(-centerX, -centerY);
	}
	
	public final void refreshTransform(){
		applyTransform(container.getGraphics());
	}
	
	public final int toWorldX(int x){
		// Inverse of the mirror in applyTransform: with width 800 and flipX -1, a screen x of 700
		// maps back to 100.
		if (flipX == -1)
			return spark.displayWidth - x;
		
		return x;
	}
	
	public final int toWorldY(int y){
		if (flipY == -1)
			return spark.displayHeight - y;
		
		return y;
	}
	
	public final float mirrorX(float x, float width){
		// Mirrors within the given width instead of the display width, for example x 30 in width
		// 100 becomes 70.
		if (flipX == -1)
			return width - x;
		
		return x;
	}
	
	public final float mirrorY(float y, float height){
		if (flipY == -1)
			return height - y;
		
		return y;
	}

}

/*
 * Loads the game's images and text once into static fields for use by other code. It reads five
 * frame sheets and a bar and an icon image from the "game" archive and records their cell sizes.
 * It also turns strings 200–204, 210 and 211–212 into glyph index arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {
	static MainCanvas main;
	static Graphics graphics;

	static Image[] frames;

	static int[] frameWidths;
	static int[] frameHeights;

	static Image barImage;
	static Image iconImage;
	static int barWidth;
	static int barHeight;
	static int iconHalfWidth;
	static int iconHeight;
	static int[][] textLines;
	static int[][] buttonLines;
	static int[] titleLines;
	static BitmapFont renderer;
	static int patternIndex;

	public GameAssets() {
		main = Eggz.main;
		graphics = GameAssets.main.graphics;
		renderer = MainCanvas.textRenderer;

		ResourceArchive archive = new ResourceArchive("game");
		frames = new Image[5];
		frameWidths = new int[5];
		frameHeights = new int[5];
		for(int i = 0; i < 5; i++) {
			frames[i] = archive.getImage(Tables.starImageIds[i]);
			// Each frame sheet is a grid of 3 columns by 2 rows, so a 90x40 image gives 30x20
			// cells.
			frameWidths[i] = frames[i].getWidth() / 3;
			frameHeights[i] = frames[i].getHeight() / 2;
		}
		barImage = archive.getImage(10);
		barWidth = barImage.getWidth();
		// The bar image holds two stacked halves, so only half its height is kept.
		barHeight = barImage.getHeight() / 2;
		iconImage = archive.getImage(11);
		iconHalfWidth = iconImage.getWidth() / 2;
		iconHeight = iconImage.getHeight();
		archive.release();

		TextTable text = TextTable.load("/text.uts");
		textLines = new int[5][];
		for(int i = 0; i < 5; i++) {
			textLines[i] = renderer.mapText(text.getString(200 + i));
		}
		titleLines = renderer.mapText(text.getString(210));
		buttonLines = new int[2][];
		for(int i = 0; i < 2; i++) {
			buttonLines[i] = renderer.mapText(text.getString(211 + i));
		}
		text.clear();
		System.gc();
	}
}

/*
 * Builds the about text. It loads string 33 and puts the MIDlet-Version property in place of
 * "[VERSION]", wraps the text to width 163, and stores an x offset for each line that centres it
 * within 240 pixels. blockHeight is the total wrapped height, and scrollY starts at 320.
 */
import javax.microedition.lcdui.Graphics;

public final class AboutScreen {
	static MainCanvas main;
	static Graphics graphics;
	static BitmapFont renderer;

	static int[][] lines;
	static int[] lineX;
	static int scrollY;
	static int lineHeight;
	static int blockHeight;

	public AboutScreen() {
		main = Eggz.main;
		graphics = AboutScreen.main.graphics;
		renderer = MainCanvas.textRenderer;
		lineHeight = renderer.getMaxHeight();

		TextTable text = TextTable.load("/text.uts");
		int[] wrapped = renderer.mapText(MainCanvas.replaceAll(text.getString(33), "[VERSION]", Eggz.midlet.getAppProperty("MIDlet-Version")));
		lines = renderer.wrapLines(wrapped, 163, true);
		text.clear();

		blockHeight = lines.length * lineHeight;
		lineX = new int[lines.length];
		for(int i = 0; i < lines.length; i++) {
			lineX[i] = (240 - renderer.measureWidth(lines[i])) / 2;
		}
		scrollY = 320;
	}
}

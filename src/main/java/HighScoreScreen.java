/*
 * Lets the player enter a name for a new high score and saves it in that mode's five-entry table.
 * The constructor loads the table, finds the rank and lays out three centred header lines above a
 * 7-column letter grid. enterName then runs a frame loop until the player confirms, inserts the
 * name at that rank and rewrites all five entries through RecordStorage. All state is static, so
 * the constructor must run before enterName, and release drops the references afterwards.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen {
	private static MainCanvas main;
	private static Graphics graphics;
	private static BitmapFont renderer;
	private static int slot;
	private static int score;
	private static String[] names;
	private static int[] scores;
	private static int[][] headerLines;
	private static int[] alphabetGlyphs;
	private static String alphabet;
	private static int gridTop;
	private static int alphabetLength;
	private static int gridX;
	private static int gridY;
	private static int nameX;
	private static int nameY;
	private static int backspaceIndex;
	private static char[] typed;
	private static int[] typedGlyphs;
	private static int lineHeight;
	private static int rowGap;
	private static int columnWidth;
	private static int cursor;
	private static int typedCount;
	private static int rank;
	private static int[] headerX;
	private static Image cursorImage;

	public HighScoreScreen(int mode, int value) {
		main = Eggz.main;
		graphics = HighScoreScreen.main.graphics;
		renderer = MainCanvas.textRenderer;
		lineHeight = renderer.getMaxHeight();

		slot = mode;
		score = value;
		ResourceArchive archive = new ResourceArchive("menu");
		cursorImage = archive.getImage(0);
		archive.release();

		loadScores(mode);

		typed = new char[6];
		for(int i = 0; i < 6; i++) {
			typed[i] = ' ';
		}
		typedGlyphs = null;

		TextTable text = TextTable.load("/text.uts");
		headerLines = new int[3][];
		// keepLoaded is true because loadScores has just filled the table, so findRank neither
		// reloads it nor releases it.
		rank = HighScoreScreen.findRank(mode, value, true);
		headerLines[0] = renderer.mapText(text.getString(110));
		headerLines[1] = renderer.mapText(Integer.toString(rank + 1).concat(text.getString(117)));
		headerLines[2] = renderer.mapText(text.getString(93).concat(" ").concat(Integer.toString(value)));
		headerX = new int[3];
		for(int i = 0; i < 3; i++) {
			headerX[i] = (240 - renderer.measureWidth(headerLines[i])) / 2;
		}

		alphabet = text.getString(112);
		alphabetGlyphs = renderer.mapText(alphabet);
		alphabetLength = alphabetGlyphs.length;

		// The number of grid rows is the alphabet length divided by 7, rounded up.
		int rows = alphabetLength / 7;
		if(alphabetLength % 7 > 0) {
			rows++;
		}
		// The spare height is shared between the gaps. For example, 30 glyphs give 5 rows; with
		// lineHeight 16 this is (239 - 7*16) / 10 = 12.
		rowGap = (239 - (rows + 2) * lineHeight) / (rows + 5);

		gridTop = 20;
		nameX = 238;
		nameY = gridTop + lineHeight * 3 + rowGap;

		columnWidth = 28;
		// Centres the seven 28-wide columns inside the 200-wide span that starts at 20: 20 + (200
		// - 196) / 2 = 22.
		gridX = 20 + (200 - columnWidth * 7) / 2;
		gridY = nameY + lineHeight + rowGap;

		// The last glyph of the alphabet acts as backspace instead of a letter.
		backspaceIndex = alphabetLength - 1;
		text.clear();
	}

	public static final void release() {
		cursorImage = null;
		names = null;
		scores = null;
		renderer = null;
		main = null;
		graphics = null;
		headerLines = null;
		headerX = null;
		alphabetGlyphs = null;
		typed = null;
		typedGlyphs = null;
		System.gc();
	}

	/**
	 * Reads five name/score pairs from the store named for the mode. If the store is missing or
	 * any read fails, all five entries are replaced with default names (string 113 plus " 1" to "
	 * 5") and scores 50, 40, 30, 20, 10.
	 */
	private static void loadScores(int mode) {
		boolean loaded = false;
		names = new String[5];
		scores = new int[5];

		if(RecordStorage.hasRecords(Tables.modeNames[mode])) {
			try {
				DataInputStream in = new DataInputStream(RecordStorage.loadStream(Tables.modeNames[mode]));
				for(int i = 0; i < 5; i++) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
				loaded = true;
			} catch(Exception e) {
				loaded = false;
			}
		}
		System.gc();

		if(!loaded) {
			TextTable text = TextTable.load("/text.uts");
			String baseName = text.getString(113);
			text.clear();
			System.gc();
			for(int i = 0; i < 5; i++) {
				scores[i] = (5 - i) * 10;
				names[i] = baseName.concat(" ").concat(Integer.toString(i + 1));
			}
		}
		System.gc();
	}

	/**
	 * With keepLoaded false, this loads the table itself and releases all static state before
	 * returning.
	 */
	public static final int findRank(int mode, int value, boolean keepLoaded) {
		if(!keepLoaded) {
			loadScores(mode);
		}

		int found = -1;
		// Scanning downwards keeps the smallest index whose score is below value. For scores
		// 50,40,30,20,10 and value 35 the result is 2. A value that ties or beats none returns -1.
		for(int i = 4; i > -1; i--) {
			if(scores[i] < value) {
				found = i;
			}
		}

		if(!keepLoaded) {
			HighScoreScreen.release();
			System.gc();
		}
		return found;
	}

	private static void refreshName() {
		// Trailing blanks in the six-character buffer are trimmed, and the name is recentred.
		typedGlyphs = renderer.mapText(new String(typed).trim());
		nameX = (240 - renderer.measureWidth(typedGlyphs)) / 2;
		System.gc();
	}

	public static final int enterName() {
		main.waitForKey(false);
		typedCount = 0;
		MainCanvas.setDigitSlot(0, true);
		MainCanvas.setDigitSlot(-1, false);
		boolean done = false;
		main.beginFrame();
		int lastKeys = 0;
		do {
			main.endFrame();
			int keys = main.getKeyStates();
			// Acting only when the key state changes means a held key counts once.
			if(keys != lastKeys) {
				if((keys & 6) != 0) {
					// Bit 4 moves one cell back and bit 2 moves a whole row of 7 back. The cursor
					// is clamped to the grid, not wrapped.
					cursor -= (keys & 4) != 0 ? 1 : 7;
					if(cursor < 0) {
						cursor = 0;
					}
				}
				if((keys & 96) != 0) {
					cursor += (keys & 32) != 0 ? 1 : 7;
					if(cursor >= alphabetLength) {
						cursor = alphabetLength - 1;
					}
				}
				if((keys & 256) != 0) {
					// On the backspace cell, the last typed character is blanked; otherwise a
					// character is appended while fewer than six are typed.
					if(cursor == backspaceIndex) {
						if(typedCount > 0) {
							typed[--typedCount] = ' ';
							refreshName();
						}
					} else if(typedCount < 6) {
						typed[typedCount++] = alphabet.charAt(cursor);
						refreshName();
					}
				}
				if((keys & 8192) != 0) {
					done = true;
				}
				lastKeys = keys;
			}
			// The screen is redrawn only when main.isFrameLate() returns true and the loop is not
			// finishing.
			if(main.isFrameLate() && !done) {
				main.drawBackground();
				for(int i = 0; i < 3; i++) {
					renderer.drawIndices(graphics, headerX[i], gridTop + i * lineHeight, headerLines[i]);
				}
				if(typedGlyphs != null) {
					renderer.drawIndices(graphics, nameX, nameY, typedGlyphs);
				}

				int x = gridX;
				int y = gridY;
				int column = 0;
				for(int i = 0; i < alphabetLength; i++) {
					if(i == cursor) {
						// The clip is reset to the full area before the cursor image is drawn, and
						// the glyph is drawn afterwards so it sits on top.
						graphics.setClip(0, 0, 240, 320);
						graphics.drawImage(cursorImage, x - 2, y - 2, 0);
					}
					renderer.drawGlyph(graphics, x, y, alphabetGlyphs[i]);
					x += columnWidth;
					column++;
					if(column >= 7) {
						column = 0;
						x = gridX;
						y += lineHeight + rowGap;
					}
				}
				main.drawDigits();
				main.flushGraphics();
			}
			main.waitForNextFrame();
		} while(!done);

		if(rank < 4) {
			// Entries from index 3 down to rank move down one place, and the old last entry is
			// dropped. For rank 1: [4]=[3], [3]=[2], [2]=[1].
			for(int i = 3; i > rank - 1; i--) {
				scores[i + 1] = scores[i];
				names[i + 1] = names[i];
			}
		}
		names[rank] = new String(typed).trim();
		scores[rank] = score;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		try {
			for(int i = 0; i < 5; i++) {
				data.writeUTF(names[i]);
				data.writeInt(scores[i]);
			}
			// The whole five-entry table is rewritten each time; a failed save leaves the
			// in-memory table updated but the old table stored.
			RecordStorage.saveStore(Tables.modeNames[slot], bytes);
		}
		catch(Exception e) {
			// storage update failed
		}
		System.gc();
		main.waitForKey(false);
		return rank;
	}
}

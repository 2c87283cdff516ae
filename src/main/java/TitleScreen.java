/*
 * Runs the title screen and its menus. The constructor loads the menu art and the texts, turning
 * each text into glyph index arrays. runMainMenu then drives a frame loop over a small state
 * machine of menus and returns once a play choice or a quit is made. menuState picks the item
 * array shown, and showMenu resets the selection, so entering a submenu pushes the current index
 * onto a small stack and leaving pops it back. Splash, score table, scrolling text and bonus setup
 * each run their own nested frame loop on the shared canvas and Graphics. The constructor must run
 * before runMainMenu, and releaseResources drops everything afterwards.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen
{
	private static MainCanvas	canvas;
	private static Graphics		graphics;
	private static ResourceArchive	resources;
	private static BitmapFont	renderer;
	/**
	 * selectorImage is used as a 2x2 sheet of tiles and scrollThumbImage as two halves in each
	 * direction, which is why only their half sizes are kept.
	 */
	private static Image		selectorImage, titleImage, bannerImage, scrollTrackImage, scrollThumbImage, scrollIndicatorImage;
	private static int			selectorHalfWidth, selectorHalfHeight, thumbHalfWidth, thumbHalfHeight, scrollTrackX, scrollTrackY, scrollIndicatorX, itemCount, selectedIndex;
	private static int[]		itemOffsets, stack;
	/**
	 * Each text is an int[] from mapText, the form drawIndices and measureWidth take; currentItems
	 * aliases whichever menu array showMenu chose.
	 */
	private static int[][]		currentItems, mainMenuItems, playMenuItems, settingsMenuItems, soundOptions, soundMenuItems, helpMenuItems, extraMenuItems, quitConfirmItems, resetConfirmItems, backItems, resetDoneItems, highScoreTexts, versionTexts;
	private static int			blinkPhase, blinkTimer;
	
	public static boolean		showHighScores = false;
	
	static boolean				showSplash;
	/**
	 * Mode index and row of the most recently entered score, so showScores can blink that row; -1
	 * matches no row.
	 */
	static int					lastMenuIndex = -1, lastItemIndex = -1;
	/**
	 * stackTop is -1 when the stack is empty; menuState is the id of the menu on screen, 0 for
	 * main and 1 to 5 for the submenus.
	 */
	private static int			stackTop, menuState;
	
	public TitleScreen()
	{
		try
		{
			graphics = (canvas = Eggz.main).graphics;
			renderer = MainCanvas.textRenderer;
			// Holds the saved selection of each menu level entered, ten deep.
			stack = new int[10];
			stackTop = -1;
			
			resources = new ResourceArchive("menu");
			
			// Sized for the longest menu, the five-item main menu; showMenu writes one centred x
			// per item.
			itemOffsets = new int[5];
			
			titleImage = resources.getImage(1);
			bannerImage = resources.getImage(2);
			selectorHalfWidth = (selectorImage = resources.getImage(3)).getWidth() / 2;
			selectorHalfHeight = selectorImage.getHeight() / 2;
			thumbHalfWidth = (scrollThumbImage = resources.getImage(4)).getWidth() / 2;
			thumbHalfHeight = scrollThumbImage.getHeight() / 2;
			scrollTrackImage = resources.getImage(5);
			// Centres the track in the thumb column, which starts at x 200 and is thumbHalfWidth
			// wide.
			scrollTrackX = 200 + (thumbHalfWidth - scrollTrackImage.getWidth()) / 2;
			// Centres the track between the bottom of the top thumb half and scrollEnds[1]; with
			// ends 30 and 290, a half height of 20 and a track 200 high, it gives 30 + 20 + (290 -
			// 30 - 20 - 200) / 2 = 70.
			scrollTrackY = Tables.scrollEnds[0] + thumbHalfHeight + (Tables.scrollEnds[1] - Tables.scrollEnds[0] - thumbHalfHeight - scrollTrackImage.getHeight()) / 2;
			scrollIndicatorImage = resources.getImage(6);
			scrollIndicatorX = 200 + (thumbHalfWidth - scrollIndicatorImage.getWidth()) / 2;
			
			TextTable table;
			
			// A missing table becomes an exception that the catch below rethrows unchecked.
			if ((table = TextTable.load("/text.uts")) == null)
				throw new Exception("<text.uts> not exists");
			
			mainMenuItems = new int[5][];
			
			// Text ids 1 to 5 are the main menu labels; the other menus use the id ranges 10, 12,
			// 30 and 114.
			for (int i = 0; i < 5; mainMenuItems[i] = renderer.mapText(table.getString(i + 1)), i++ );
			
			playMenuItems = new int[2][];
			
			for (int i = 0; i < 2; playMenuItems[i] = renderer.mapText(table.getString(i + 10)), i++ );
			
			settingsMenuItems = new int[2][];
			
			for (int i = 0; i < 2; settingsMenuItems[i] = renderer.mapText(table.getString(i + 12)), i++ );
			
			(soundOptions = new int[2][])[0] = renderer.mapText(table.getString(21));
			// Index 0 holds text 21 and index 1 text 20, so Eggz.sound, kept at 0 or 1 by the
			// toggle, picks the label directly.
			soundOptions[1] = renderer.mapText(table.getString(20));
			
			(soundMenuItems = new int[2][])[0] = soundOptions[Eggz.sound];
			// Slot 0 aliases the label that matches the current sound setting; showMenu and the
			// toggle in runMainMenu refresh it.
			soundMenuItems[1] = renderer.mapText(table.getString(22));
			
			helpMenuItems = new int[2][];
			
			for (int i = 0; i < 2; helpMenuItems[i] = renderer.mapText(table.getString(i + 30)), i++ );
			
			extraMenuItems = new int[3][];
			
			for (int i = 0; i < 3; extraMenuItems[i] = renderer.mapText(table.getString(i + 114)), i++ );
			
			// Dialog texts are wrapped to 200 px lines for runSelectMenu.
			quitConfirmItems = renderer.wrapLines(renderer.mapText(table.getString(101)), 200, true);
			resetConfirmItems = renderer.wrapLines(renderer.mapText(table.getString(102)), 200, true);
			resetDoneItems = renderer.wrapLines(renderer.mapText(table.getString(103)), 200, true);
			backItems = renderer.wrapLines(renderer.mapText(table.getString(14)), 200, true);
			// Texts 32 and 130 are joined, then 131 to 133 each start on a new line, and the whole
			// is wrapped to the 163 px column the scrolling viewer centres in.
			highScoreTexts = renderer.wrapLines(renderer.mapText(table.getString(32).concat(table.getString(130)).concat("\r\n").concat(table.getString(131)).concat("\r\n").concat(table.getString(132)).concat("\r\n").concat(table.getString(133))), 163, true);
			// The "[VERSION]" placeholder is filled from the MIDlet-Version application property.
			versionTexts = renderer.wrapLines(renderer.mapText(MainCanvas.replaceAll(table.getString(33), "[VERSION]", Eggz.midlet.getAppProperty("MIDlet-Version"))), 163, true);
		}
		catch (final Throwable ex)
		{
			// Any failure, checked or not, leaves the constructor through rethrow without a throws
			// clause.
			throw rethrow(ex);
		}
	}
	
	/**
	 * Drops every image and text array and releases the archive so the memory can be collected;
	 * resources must still be set, so call it once after the constructor and construct again
	 * before another runMainMenu.
	 */
	public static final void releaseResources()
	{
		stack = null;
		
		bannerImage = titleImage = selectorImage = scrollTrackImage = scrollThumbImage = scrollIndicatorImage = null;
		
		mainMenuItems = playMenuItems = settingsMenuItems = soundOptions = soundMenuItems = helpMenuItems = extraMenuItems = quitConfirmItems = resetConfirmItems = backItems = resetDoneItems = highScoreTexts = versionTexts = null;
		
		itemOffsets = null;
		currentItems = null;
		
		resources.release();
		resources = null;
		
		System.gc();
	}
	
	private static void push(final int n)
	{
		stack[++stackTop] = n;
	}
	
	private static int pop()
	{
		// An empty stack yields 0, so coming back with nothing saved selects the first item.
		return stackTop > -1 ? stack[stackTop--] : 0;
	}
	
	/**
	 * Any id other than 0 to 5 leaves currentItems as it was and only recomputes offsets.
	 */
	private static void showMenu(final int menuState)
	{
		if (menuState == 0)
		{
			currentItems = mainMenuItems;
			MainCanvas.setDigitSlot(0, true);
			MainCanvas.setDigitSlot(1, false);
		}
		else if (menuState == 2)
		{
			currentItems = playMenuItems;
			MainCanvas.setDigitSlot(0, true);
			MainCanvas.setDigitSlot(1, false);
		}
		else if (menuState == 1)
		{
			currentItems = settingsMenuItems;
			MainCanvas.setDigitSlot(0, true);
			MainCanvas.setDigitSlot(1, false);
		}
		else if (menuState == 3)
		{
			// The sound label is refreshed here because the setting can change while this menu is
			// away.
			soundMenuItems[0] = soundOptions[Eggz.sound];
			currentItems = soundMenuItems;
			MainCanvas.setDigitSlot(-1, true);
			MainCanvas.setDigitSlot(1, false);
		}
		else if (menuState == 4)
		{
			currentItems = helpMenuItems;
			MainCanvas.setDigitSlot(0, true);
			MainCanvas.setDigitSlot(1, false);
		}
		else if (menuState == 5)
		{
			currentItems = extraMenuItems;
			MainCanvas.setDigitSlot(0, true);
			MainCanvas.setDigitSlot(1, false);
		}
		
		// Centres each label on the 240 px screen; a 100 px label starts at x 70.
		for (int i = 0, itemCount = TitleScreen.itemCount = currentItems.length; i < itemCount; i++)
			itemOffsets[i] = (240 - renderer.measureWidth(currentItems[i])) / 2;
		
		// The selection always restarts at the top, so callers returning to a menu pop the saved
		// index after this call.
		selectedIndex = 0;
		TitleScreen.menuState = menuState;
	}
	
	/**
	 * Shows the five-row score table for one mode until key bit 0x4000 is seen, reading the rows
	 * from the record store named by Tables.modeNames[menuIndex].
	 */
	private static void showScores(final int menuIndex)
	{
		TextTable table;
		
		// The table is loaded again because the constructor only held it in a local; it is cleared
		// once the title texts are mapped.
		final String itemFormat = (table = TextTable.load("/text.uts")).getString(113);
		
		int[][] titleItems;
		
		(titleItems = new int[2][])[0] = renderer.mapText(table.getString(111));
		// Uses the same text ids, 114 onward, as the extra menu labels, so menuIndex is the row
		// chosen in that menu.
		titleItems[1] = renderer.mapText(table.getString(menuIndex + 114));
		
		int[] titleOffsets = new int[2];
		
		for (int i = 0; i < 2; i++)
			titleOffsets[i] = (240 - renderer.measureWidth(titleItems[i])) / 2;
		
		table.clear();
		
		final String[]		itemNames = new String[5];
		final int[]			itemValues = new int[5];
		final int[][]		nameItems = new int[5][];
		boolean				loadSuccess = false;
		
		if (RecordStorage.hasRecords(Tables.modeNames[menuIndex]))
		{
			try
			{
				// The record holds five pairs, each a UTF name followed by an int score.
				final DataInputStream stream = new DataInputStream(RecordStorage.loadStream(Tables.modeNames[menuIndex]));
				
				for (int i = 0; i < 5; i++)
				{
					itemNames[i] = stream.readUTF();
					itemValues[i] = stream.readInt();
				}
				
				// Set only after all five pairs are read; a short or broken store leaves it false,
				// and the defaults below replace every entry, including those already read.
				loadSuccess = true;
			}
			catch (final Exception ex)
			{ }
		}
		
		System.gc();
		
		// Default table when nothing could be read
		if (!loadSuccess)
			for (int i = 0; i < 5; i++)
			{
				// Row 0 gets 50 and the format text plus " 1"; row 4 gets 10 and " 5".
				itemValues[i] = (5 - i) * 10;
				itemNames[i] = itemFormat.concat(" ").concat(Integer.toString(i + 1));
			}
		
		System.gc();
		
		final int[][] valueItems = new int[5][];
		
		int[] xi = new int[5];
		
		for (int i = 0; i < 5; i++)
		{
			nameItems[i] = renderer.mapText(itemNames[i]);
			valueItems[i] = renderer.mapText(Integer.toString(itemValues[i]));
			// Scores are right-aligned at x 220; a 30 px score starts at 190.
			xi[i] = 220 - renderer.measureWidth(valueItems[i]);
		}
		
		System.gc();
		
		boolean exit = false;
		int i = 0, h = renderer.getMaxHeight(), keyStates;
		MainCanvas.setDigitSlot(1, false);
		MainCanvas.setDigitSlot(-1, true);
		canvas.waitForKey(false);
		canvas.beginFrame();
		
		do
		{
			canvas.endFrame();
			
			if (((keyStates = canvas.getKeyStates()) & 0x4000) != 0)
				exit = true;
			i++;
			
			// i counts frames through 0 to 20; rows are drawn while i is at most 10, so the marked
			// row is hidden for ten frames of every 21.
			if (i > 20)
				i = 0;
			
			// Drawing happens only when isFrameLate is true, and is skipped once exit is set so no
			// frame follows the exit key.
			if (canvas.isFrameLate() && !exit)
			{
				canvas.drawBackground();
				
				int y = 20;
				
				for (int j = 0; j < 2; renderer.drawIndices(graphics, titleOffsets[j], y, titleItems[j]), y += h, j++ );
				
				// Centres the ten line heights of rows in the space left; with h 16, y is 52 after
				// the titles and becomes 52 + (320 - 52 - 160) / 2 = 106.
				y += (320 - y - (h * (5) << 1)) / 2;
				
				for (int j = 0; j < 5; j++)
				{
					// The last entered score blinks
					if (lastMenuIndex != menuIndex || lastItemIndex != j || i <= 10)
					{
						renderer.drawIndices(graphics, 20, y, nameItems[j]);
						renderer.drawIndices(graphics, xi[j], y, valueItems[j]);
					}
					
					y += h << 1;
				}
				
				canvas.drawDigits();
				canvas.flushGraphics();
			}
			
			canvas.waitForNextFrame();
		}
		while (!exit);
		
		canvas.waitForKey(false);
		
		System.gc();
	}
	
	/**
	 * Plays the menu music, shows the splash and the last score table when their flags ask for it,
	 * then runs the menu loop. A confirmed quit returns 4, and a play choice in menus 1 or 2 ends
	 * the loop with 0.
	 */
	public static final int runMainMenu()
	{
		MainCanvas.animationThread.loadPlayer(resources, 7);
		MainCanvas.animationThread.play(0, -1, Eggz.sound);
		
		if (showSplash)
		{
			// Cleared so the splash shows only until something sets showSplash again.
			showSplash = false;
			
			final Image image = MainCanvas.loadImage("/splash.png");
			
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(image, 0, 0, 0);
			canvas.flushGraphics();
			System.gc();
			
			final long time = System.currentTimeMillis();
			boolean load = false;
			
			do
			{
				// Leaves on any pressed key or after 10000 ms.
				load = canvas.getKeyStates() != 0 || System.currentTimeMillis() - time > 10000L;
				
				MainCanvas.sleepTick();
			}
			while (!load);
			
			canvas.waitForKey(false);
		}
		
		if (showHighScores)
			showScores(lastMenuIndex);
		
		// Starts every run with an empty selection stack.
		stackTop = -1;
		showMenu(0);
		canvas.beginFrame();
		
		blinkPhase = 0;
		blinkTimer = 50;
		
		// -1 keeps the menu running, -2 is the exit request
		int result = -1, lastKeys = 0;
		
		do
		{
			canvas.endFrame();
			
			final int keyStates = canvas.getKeyStates();
			
			// Keys act only when the key state changes, so holding a key moves the selection once;
			// a release also passes this test but sets no bit handled below.
			if (lastKeys != keyStates)
			{
				result = -1;
				
				if ((keyStates & 2) != 0)
				{
					if (selectedIndex > 0)
						selectedIndex--;
				}
				else if ((keyStates & 0x40) != 0)
				{
					// The selection is clamped to 0 .. itemCount - 1 in both directions.
					if (selectedIndex < itemCount - 1)
						selectedIndex++;
				}
				else if ((keyStates & 0x100) != 0)
				{
					// In the sound menu item 0 flips the setting instead of selecting, and the
					// player is reloaded so the music follows it.
					if (menuState == 3 && selectedIndex == 0)
					{
						Eggz.sound = (byte) (1 - Eggz.sound);
						soundMenuItems[0] = soundOptions[Eggz.sound];
						MainCanvas.animationThread.releasePlayers();
						MainCanvas.animationThread.loadPlayer(resources, 7);
						MainCanvas.animationThread.play(0, -1, Eggz.sound);
					}
					else
						result = selectedIndex;
				}
				else if ((keyStates & 0x2000) != 0)
				{
					// Key bit 0x2000 selects only while leftDigit is set, and 0x4000 asks to leave
					// only while rightDigit is set.
					if (MainCanvas.leftDigit != -1)
						result = selectedIndex;
				}
				else if ((keyStates & 0x4000) != 0 && MainCanvas.rightDigit != -1)
					result = -2;
				
				if (result != -1)
				{
					// Main menu items 0 to 3 open menus 1, 3, 4 and 5; item 4 and the leave key
					// both ask to quit.
					if (menuState == 0)
					{
						if (result == 0)
						{
							push(selectedIndex);
							showMenu(1);
							result = -1;
						}
						else if (result == 1)
						{
							push(selectedIndex);
							showMenu(3);
							result = -1;
						}
						else if (result == 2)
						{
							push(selectedIndex);
							showMenu(4);
							result = -1;
						}
						else if (result == 3)
						{
							push(selectedIndex);
							showMenu(5);
							result = -1;
						}
						else if (result == -2 || result == 4)
						{
							// Music stops during the quit dialog and restarts only if the player
							// stays.
							MainCanvas.animationThread.releasePlayers();
							
							if (canvas.runSelectMenu(quitConfirmItems, false))
								result = -2;
							else
								result = -1;
							
							if (result == -1)
							{
								MainCanvas.animationThread.loadPlayer(resources, 7);
								MainCanvas.animationThread.play(0, -1, Eggz.sound);
							}
							
							canvas.beginFrame();
						}
					}
					else if (menuState == 1)
					{
						if (result == -2)
						{
							showMenu(0);
							selectedIndex = pop();
							result = -1;
						}
						else if (result > -1)
						{
							if (result == 0)
							{
								// Item 0 clears bonusMode; with hasProgress it opens menu 2,
								// otherwise result stays 0 and the loop returns it.
								MainCanvas.bonusMode = false;
								
								if (MainCanvas.hasProgress)
								{
									result = -1;
									push(selectedIndex);
									showMenu(2);
								}
							}
							else
							{
								push(selectedIndex);
								
								// The setup loop below reads GameAssets' static fields after this
								// construction, and they are nulled once it ends.
								new GameAssets();
								
								GameAssets.main.waitForKey(false);
								
								boolean confirmed = false;
								
								GameAssets.main.beginFrame();
								
								boolean exit = false;
								
								MainCanvas.setDigitSlot(0, true);
								MainCanvas.setDigitSlot(1, false);
								
								int lastSetupKeys = 0;
								
								do
								{
									GameAssets.main.endFrame();
									
									final int keys;
									
									if ((keys = GameAssets.main.getKeyStates()) != lastSetupKeys)
									{
										// Key bits 0x24 flip saveData[2] between 0 and 1, which
										// picks the buttonLines entry shown.
										if ((keys & 0x24) != 0)
											MainCanvas.saveData[2] = (byte) (1 - MainCanvas.saveData[2]);
										
										// saveData[1] stays within 0 .. saveData[0], since it
										// indexes textLines, frames and the frame sizes.
										if ((keys & 2) != 0 && MainCanvas.saveData[1] > 0)
											MainCanvas.saveData[1]--;
										
										if ((keys & 0x40) != 0 && MainCanvas.saveData[1] < MainCanvas.saveData[0])
											MainCanvas.saveData[1]++;
										
										if ((keys & 0x4000) != 0)
										{
											exit = true;
											confirmed = false;
										}
										
										// This test runs after the 0x4000 one, so a state with
										// both sets confirms, and the setup is saved.
										if ((keys & 0x2100) != 0)
										{
											exit = true;
											confirmed = true;
											MainCanvas.saveSetup();
										}
										
										lastSetupKeys = keys;
									}
									
									// patternIndex cycles through 0..patternLength-1 and picks the
									// animation offset from Tables.pattern.
									if (++GameAssets.patternIndex >= Tables.patternLength)
										GameAssets.patternIndex -= Tables.patternLength;
									
									if (GameAssets.main.isFrameLate() && !exit)
									{
										GameAssets.main.drawBackground();
										
										final int selected = MainCanvas.saveData[1];
										
										// Centres six text heights plus the chosen frame
										// vertically.
										int y = (320 - 6 * GameAssets.renderer.getMaxHeight() - GameAssets.frameHeights[selected]) / 2;
										int x = (240 - GameAssets.renderer.measureWidth(GameAssets.textLines[MainCanvas.saveData[1]])) / 2;
										GameAssets.renderer.drawIndices(GameAssets.graphics, x, y, GameAssets.textLines[MainCanvas.saveData[1]]);
										
										y += GameAssets.renderer.getMaxHeight() << 1;
										x = (240 - GameAssets.frameWidths[MainCanvas.saveData[1]]) / 2;
										
										GameAssets.graphics.setClip(x, y, GameAssets.frameWidths[MainCanvas.saveData[1]], GameAssets.frameHeights[MainCanvas.saveData[1]]);
										GameAssets.graphics.drawImage(GameAssets.frames[MainCanvas.saveData[1]], x, y, Graphics.TOP | Graphics.LEFT);
										
										y += GameAssets.frameHeights[MainCanvas.saveData[1]] + 2 * GameAssets.renderer.getMaxHeight();
										
										x = (240 - GameAssets.renderer.measureWidth(GameAssets.titleLines)) / 2;
										GameAssets.renderer.drawIndices(GameAssets.graphics, x, y, GameAssets.titleLines);
										
										final int iconY = y + ((GameAssets.renderer.getMaxHeight() << 1) - GameAssets.iconHeight) / 2;
										final int buttonY = y + GameAssets.renderer.getMaxHeight();
										final int buttonX = (240 - GameAssets.renderer.measureWidth(GameAssets.buttonLines[MainCanvas.saveData[2]])) / 2;
										GameAssets.renderer.drawIndices(GameAssets.graphics, buttonX, buttonY, GameAssets.buttonLines[MainCanvas.saveData[2]]);
										
										// The left icon shows the left half of iconImage; the
										// right one is drawn iconHalfWidth further left so its
										// clip shows the right half, mirrored about the centre of
										// the button text. Both move outward by the current
										// pattern value.
										x = buttonX - Tables.pattern[GameAssets.patternIndex] - 28 - GameAssets.iconHalfWidth;
										
										GameAssets.graphics.setClip(x, iconY, GameAssets.iconHalfWidth, GameAssets.iconHeight);
										GameAssets.graphics.drawImage(GameAssets.iconImage, x, iconY, Graphics.TOP | Graphics.LEFT);
										
										x = 240 - buttonX + Tables.pattern[GameAssets.patternIndex] + 28;
										GameAssets.graphics.setClip(x, iconY, GameAssets.iconHalfWidth, GameAssets.iconHeight);
										GameAssets.graphics.drawImage(GameAssets.iconImage, x - GameAssets.iconHalfWidth, iconY, Graphics.TOP | Graphics.LEFT);
										
										x = (240 - GameAssets.barWidth) / 2;
										y = 14 + Tables.pattern[GameAssets.patternIndex];
										
										// The top bar shows the upper barHeight rows of barImage
										// and the bottom bar, drawn barHeight higher into its
										// clip, the next barHeight rows; each appears only when
										// saveData[1] can move that way.
										if (MainCanvas.saveData[1] > 0)
										{
											GameAssets.graphics.setClip(x, y, GameAssets.barWidth, GameAssets.barHeight);
											GameAssets.graphics.drawImage(GameAssets.barImage, x, y, Graphics.TOP | Graphics.LEFT);
										}
										
										y = 306 - GameAssets.barHeight - Tables.pattern[GameAssets.patternIndex];
										
										if (MainCanvas.saveData[1] < MainCanvas.saveData[0])
										{
											GameAssets.graphics.setClip(x, y, GameAssets.barWidth, GameAssets.barHeight);
											GameAssets.graphics.drawImage(GameAssets.barImage, x, y - GameAssets.barHeight, Graphics.TOP | Graphics.LEFT);
										}
										
										GameAssets.main.drawDigits();
										GameAssets.main.flushGraphics();
									}
									
									GameAssets.main.waitForNextFrame();
								}
								while (!exit);
								
								GameAssets.main.beginFrame();
								GameAssets.main.waitForKey(false);
								
								// A confirmed setup returns 0 with bonusMode on; a cancel rebuilds
								// menu 1 and keeps looping.
								if (confirmed)
								{
									result = 0;
									MainCanvas.bonusMode = true;
								}
								else
								{
									showMenu(1);
									result = -1;
								}
								
								// Restores the index pushed before the setup screen, after any
								// showMenu reset.
								selectedIndex = pop();
								
								// Nulls the GameAssets statics so the setup images and texts can
								// be collected.
								GameAssets.main = null;
								GameAssets.graphics = null;
								GameAssets.renderer = null;
								
								for (int k = GameAssets.frames.length - 1; k >= 0; GameAssets.frames[k] = null, k--)
								{
									;
								}
								
								GameAssets.frames = null;
								GameAssets.frameWidths = GameAssets.frameHeights = null;
								GameAssets.barImage = GameAssets.iconImage = null;
								GameAssets.textLines = GameAssets.buttonLines = null;
								GameAssets.titleLines = null;
								
								System.gc();
								System.gc();
							}
						}
					}
					else if (menuState == 2)
					{
						if (result == -2)
						{
							showMenu(0);
							selectedIndex = pop();
							result = -1;
						}
						else if (result > -1)
						{
							// Item 0 sets hasSave and ends the loop with 0; item 1 clears it and
							// returns 0 only if the backItems dialog is confirmed.
							if (result == 0)
								MainCanvas.hasSave = true;
							else
							{
								MainCanvas.hasSave = false;
								
								if (canvas.runSelectMenu(backItems, false))
									result = 0;
								else
									result = -1;
							}
						}
					}
					else if (menuState == 3)
					{
						if (result == 1)
						{
							// After confirmation the score stores of the three modes are deleted,
							// then the done message is shown.
							if (canvas.runSelectMenu(resetConfirmItems, false))
							{
								for (int k = 0; k < 3; k++)
									RecordStorage.deleteStore(Tables.modeNames[k]);
								
								canvas.runSelectMenu(resetDoneItems, true);
							}
							
							result = -1;
						}
						else if (result == -2)
						{
							showMenu(0);
							selectedIndex = pop();
							result = -1;
						}
					}
					else if (menuState == 4)
					{
						if (result == -2)
						{
							showMenu(0);
							selectedIndex = pop();
						}
						else
						{
							final int[][] lines = result == 0 ? highScoreTexts : versionTexts;
							final int lineHeight = renderer.getMaxHeight() + 2;
							// With a line height of 18 px, 273 / 18 gives 15 visible lines.
							final int visibleLines = 273 / lineHeight;
							final int thumbTravel = scrollTrackImage.getHeight() - scrollIndicatorImage.getHeight();
							final boolean scrollable = visibleLines < lines.length;
							
							int top = 0;
							// maxTop is read only on scrollable paths, where it is at least 1, so
							// the division when drawing the indicator never divides by zero.
							final int maxTop = lines.length - visibleLines;
							final int shownLines = scrollable ? visibleLines : lines.length;
							
							final int[] lineOffsets = new int[lines.length];
							
							// Centres each line in the 163 px column starting at x 24.
							for (int k = 0; k < lines.length; k++)
								lineOffsets[k] = 24 + (163 - renderer.measureWidth(lines[k])) / 2;
							
							boolean exit = false;
							MainCanvas.setDigitSlot(-1, true);
							
							canvas.waitForKey(false);
							canvas.beginFrame();
							
							do
							{
								canvas.endFrame();
								
								final int keys;
								
								// Unlike the menu loop this test is not edge-triggered, so a held
								// key scrolls one line per frame.
								if (((keys = canvas.getKeyStates()) & 2) != 0)
								{
									if (scrollable && top > 0)
										top--;
								}
								else if ((keys & 0x40) != 0)
								{
									if (scrollable && top < maxTop)
										top++;
								}
								else if ((keys & 0x4000) != 0)
									exit = true;
								
								if (canvas.isFrameLate())
								{
									canvas.drawBackground();
									
									for (int k = 0; k < shownLines; k++)
										renderer.drawIndices(graphics, lineOffsets[top + k], 24 + k * lineHeight, lines[top + k]);
									
									if (scrollable)
									{
										graphics.setClip(0, 0, 240, 320);
										graphics.drawImage(scrollTrackImage, scrollTrackX, scrollTrackY, Graphics.TOP | Graphics.LEFT);
										
										graphics.setClip(200, Tables.scrollEnds[0], thumbHalfWidth, thumbHalfHeight);
										// The clip shows one half of the thumb sheet: the right
										// half while the view can still move that way, the left
										// half at the end; the bottom end uses the lower half.
										graphics.drawImage(scrollThumbImage, 200 - (top > 0 ? 0 : thumbHalfWidth), Tables.scrollEnds[0], Graphics.TOP | Graphics.LEFT);
										
										graphics.setClip(200, Tables.scrollEnds[1], thumbHalfWidth, thumbHalfHeight);
										graphics.drawImage(scrollThumbImage, 200 - (top < maxTop ? 0 : thumbHalfWidth), Tables.scrollEnds[1] - thumbHalfHeight, Graphics.TOP | Graphics.LEFT);
										
										// Moves the indicator in proportion to top; a travel of
										// 100 with top 3 and maxTop 6 puts it 50 px below the
										// track start.
										final int indicatorY = scrollTrackY + thumbTravel * top / maxTop;
										graphics.setClip(0, 0, 240, 320);
										graphics.drawImage(scrollIndicatorImage, scrollIndicatorX, indicatorY, Graphics.TOP | Graphics.LEFT);
									}
									
									canvas.drawDigits();
									canvas.flushGraphics();
								}
								
								canvas.waitForNextFrame();
							}
							while (!exit);
							
							MainCanvas.setDigitSlot(0, true);
							canvas.waitForKey(false);
							canvas.beginFrame();
						}
						
						// The help menu never ends the loop.
						result = -1;
					}
					else if (menuState == 5)
					{
						if (result == -2)
						{
							showMenu(0);
							selectedIndex = pop();
						}
						else if (result > -1)
						{
							// showMenu(5) resets the selection after the score table, so the
							// pushed index is popped back.
							push(selectedIndex);
							showScores(result);
							showMenu(5);
							selectedIndex = pop();
						}
						
						result = -1;
					}
				}
				
				lastKeys = keyStates;
			}
			
			// blinkPhase flips every 50 frames.
			if (--blinkTimer < 1)
			{
				blinkTimer = 50;
				blinkPhase = 1 - blinkPhase;
			}
			
			// Drawing stops once a result is set, so no menu frame follows the final choice.
			if (result == -1 && canvas.isFrameLate())
			{
				graphics.setClip(0, 0, 240, 320);
				canvas.drawBackground();
				
				graphics.drawImage(titleImage, 17, 5, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(bannerImage, 27, 68, Graphics.TOP | Graphics.LEFT);
				
				int y = 117;
				
				for (int item = 0; item < itemCount; item++)
				{
					// Even items use the left column of the selector sheet and odd ones the right
					// column, shifted 4 px right; the selected item uses the lower row.
					final int tileX = 53 + (item % 2 == 0 ? 0 : 4);
					final int offsetY = selectedIndex == item ? selectorHalfHeight : 0;
					final int offsetX = item % 2 == 0 ? 0 : selectorHalfWidth;
					graphics.setClip(tileX, y, selectorHalfWidth, selectorHalfHeight);
					graphics.drawImage(selectorImage, tileX - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
					
					renderer.drawIndices(graphics, itemOffsets[item], y + 15, currentItems[item]);
					y += 37;
				}
				
				canvas.drawDigits();
				canvas.flushGraphics();
			}
			
			canvas.waitForNextFrame();
		}
		while (result == -1);
		
		// Maps the leave request to 4, the same value as the quit item.
		if (result == -2)
			result = 4;
		
		canvas.waitForKey(false);
		
		MainCanvas.animationThread.releasePlayers();
		
		return result;
	}
	
	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so any Throwable passes through unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(ex).
		throw (T) thrown;
	}
}

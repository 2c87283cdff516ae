/*
 * Opens both Help entries in the text viewer, which MainCanvas.leftDigit marks as -1 against 0 for
 * the menu. In the first text, DOWN must scroll and change the back buffer. The second text's
 * lines must contain the game.version property rendered in glyphs.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HelpTest {
    private static void openViewer(int item) throws Exception {
        Phone.choose(item);
        Phone.await("the viewer", () -> Phone.intOf("MainCanvas", "leftDigit") == -1);
    }

    @Test
    public void bothTextsOpenInTheViewerWhichScrollsAndTheAboutTextShowsTheVersion() throws Exception {
        Phone.startToTitle(true);
        Phone.choose(2);
        Phone.awaitMenu("helpMenuItems");
        openViewer(0);
        int[] top = Phone.screen();
        Phone.tap(Phone.DOWN);
        assertFalse("the text scrolled", Arrays.equals(top, Phone.screen()));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("the help menu", () -> Phone.intOf("MainCanvas", "leftDigit") == 0);

        openViewer(1);
        String text = "";
        for (int[] line : (int[][]) Phone.get("TitleScreen", "versionTexts")) {
            text += Arrays.toString(line);
        }
        int[] version = (int[]) Phone.call(Phone.get("MainCanvas", "textRenderer"), "mapText", System.getProperty("game.version"));
        String shown = Arrays.toString(version);
        // With its brackets stripped, the version's glyphs match as a run inside a longer line, as
        // "7, 8" does in "[1, 7, 8]".
        assertTrue(text.contains(shown.substring(1, shown.length() - 1)));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("the help menu", () -> Phone.intOf("MainCanvas", "leftDigit") == 0);
    }
}

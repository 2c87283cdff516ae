/*
 * Shortens level 1 and plays it from Story until the round ends cleared (state 104). It then
 * checks the cutscene: walking mode 0 with frames from the game archive, and a layout line equal
 * to the rendered score. Fire at the score prompt must return to the level menu and drop the
 * layout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CutsceneTest {
    @Test
    public void aLevelClearedWithTheGoldenEggPlaysItsCutsceneAndScorePrompt() throws Exception {
        Phone.startToTitle(true);
        // Level 1: two white eggs to catch, and the golden one.
        Phone.level(0, 1, 2, 1, 12, 0, 2, 0, 0, 0, 0, 1, 2);
        Phone.story();
        Phone.awaitLevelMenu();
        Phone.playRound();
        Phone.catchUntil(() -> Phone.intOf("Game", "screenState") != 100);
        assertEquals(104, Phone.intOf("Game", "screenState"));
        assertTrue((Boolean) Phone.get("MainCanvas", "levelCleared"));
        assertEquals(2, Phone.intOf("Game", "hitCount"));
        Phone.await("the cutscene", () -> Phone.get("Cutscene", "layout") != null);
        assertEquals(0, Phone.intOf("Cutscene", "mode"));
        assertTrue("the walking strip comes from the game archive", Phone.intOf("Cutscene", "frameWidth") > 0);
        int[] score = (int[]) Phone.call(Phone.get("MainCanvas", "textRenderer"), "mapText", "2");
        boolean shown = false;
        for (int[] line : (int[][]) Phone.get("Cutscene", "layout")) {
            shown |= Arrays.equals(score, line);
        }
        assertTrue("the prompt shows the score", shown);
        Phone.await("the score prompt", () -> Phone.intOf("Cutscene", "scrollX") > 240);
        Phone.tap(Phone.FIRE);
        Phone.awaitLevelMenu();
        assertNull(Phone.get("Cutscene", "layout"));
    }
}

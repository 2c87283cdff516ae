/*
 * Continues a second-level run holding two keys and picks the level menu's second option to enter
 * the bonus round (gameType 2). It shortens the round through Game fields and plays it with
 * Phone.catchUntil. It then checks the end state and the results' score line, and that the bonus
 * option and the saved keys are gone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BonusTest {
    @Test
    public void aHeldKeyOpensItsBonusRoundWhichEndsInResultsAndUsesTheKey() throws Exception {
        Phone.startToTitle(true);
        Phone.continueRun(1, 0, 0, 2, 1, 0, 5);
        assertEquals(2, Phone.intOf("MenuScreen", "optionCount"));
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.await("the bonus round", () -> Phone.intOf("Game", "screenState") == 100 && Phone.intOf("Game", "gameType") == 2);
        // A shorter round: eight drops, two catches to pass.
        Phone.set("Game", "remainingTargets", 8);
        Phone.set("Game", "targetCount", 2);
        Phone.catchUntil(() -> Phone.intOf("Game", "screenState") != 100);
        int state = Phone.intOf("Game", "screenState");
        // 107 needs targetProgress to reach the two catches set above, else 108; catching depends
        // on timing, so either is accepted.
        assertEquals(Phone.intOf("Game", "targetProgress") >= 2 ? 107 : 108, state);
        // Misses, hits, wrong kinds, a blank line and the score.
        Phone.await("the results", () -> ((int[][]) Phone.get("Game", "textLines")).length == 5
                && ((int[][]) Phone.get("Game", "textLines"))[4] != null);
        // For example, 3 misses, 2 hits and 1 wrong kind give 3 + 4 - 1 = 6.
        int score = Phone.intOf("Game", "missCount") + 2 * Phone.intOf("Game", "hitTotal") - Phone.intOf("Game", "wrongCount");
        String label = (String) Phone.call(Phone.call("TextTable", "load", "/text.uts"), "getString", 93);
        assertArrayEquals((int[]) Phone.call(Phone.get("MainCanvas", "textRenderer"), "mapText", label + " " + score),
                ((int[][]) Phone.get("Game", "textLines"))[4]);
        Phone.tap(Phone.FIRE);
        Phone.awaitLevelMenu();
        assertEquals(1, Phone.intOf("MenuScreen", "optionCount"));
        // Slot 3 of the save holds the keys.
        assertEquals(0, Phone.record("NP.SETUP", 7)[3]);
    }
}

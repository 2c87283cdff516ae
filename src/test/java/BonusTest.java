import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        assertEquals(Phone.intOf("Game", "targetProgress") >= 2 ? 107 : 108, state);
        Phone.await("the results", () -> ((int[][]) Phone.get("Game", "textLines")).length == 5);
        int[][] results = (int[][]) Phone.get("Game", "textLines");
        for (int[] line : results) {
            assertNotNull(line);
        }
        Phone.tap(Phone.FIRE);
        Phone.awaitLevelMenu();
        assertEquals(1, Phone.intOf("MenuScreen", "optionCount"));
        assertEquals(0, Phone.record("NP.SETUP", 7)[3]);
    }
}

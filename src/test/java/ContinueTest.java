/*
 * Continue loads save slots 6, 5 and 3 into lives, hitCount and keysHeld, and a held key adds the
 * bonus option to the level menu. After leaving through the right-soft prompt, New Game followed
 * by a left-soft press starts at five lives with no score, no keys, one option and save slot 0
 * cleared.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueResumesTheSavedRunAndNewGameStartsOver() throws Exception {
        Phone.startToTitle(true);
        // A run saved on the fourth level: keys 2, score 7, four lives.
        Phone.continueRun(3, 0, 0, 2, 3, 7, 4);
        assertEquals(4, Phone.intOf("Game", "lives"));
        assertEquals(7, Phone.intOf("Game", "hitCount"));
        assertEquals(2, Phone.intOf("Game", "keysHeld"));
        // The level with its one bonus round.
        assertEquals(2, Phone.intOf("MenuScreen", "optionCount"));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.awaitMenu("mainMenuItems");

        Phone.story();
        Phone.awaitMenu("playMenuItems");
        Phone.choose(1);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.awaitLevelMenu();
        assertEquals(5, Phone.intOf("Game", "lives"));
        assertEquals(0, Phone.intOf("Game", "hitCount"));
        assertEquals(0, Phone.intOf("Game", "keysHeld"));
        assertEquals(1, Phone.intOf("MenuScreen", "optionCount"));
        assertEquals(0, Phone.record("NP.SETUP", 7)[0]);
    }
}

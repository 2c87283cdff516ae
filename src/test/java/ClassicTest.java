/*
 * Marks scenes 0 to 2 as reached, opens the second Play option's setup screen, changes its choices
 * with the arrow keys and starts a classic round (gameType 0). No keys are pressed during play, so
 * the test waits for game over (state 102), after which fire returns to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClassicTest {
    @Test
    public void setupPicksAReachedSceneAndRowsThenPlaysUntilLivesRunOut() throws Exception {
        Phone.startToTitle(true);
        // Scenes 0 to 2 reached.
        Phone.save(2, 0, 0, 0, 0, 0, 0);
        Phone.choose(0);
        Phone.awaitMenu("settingsMenuItems");
        Phone.choose(1);
        Phone.await("the setup screen", () -> Phone.get("GameAssets", "main") != null);
        for (int key : new int[] {Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.RIGHT}) {
            Phone.tap(key);
        }
        // The taps above leave save slots 1 and 2 at 1, and starting the round writes both to
        // NP.SETUP.
        int[] save = (int[]) Phone.get("MainCanvas", "saveData");
        assertEquals(1, save[1]);
        assertEquals(1, save[2]);
        Phone.tap(Phone.FIRE);
        Phone.await("the classic round", () -> Phone.intOf("Game", "screenState") == 100);
        assertEquals(1, Phone.record("NP.SETUP", 7)[1]);
        assertEquals(1, Phone.record("NP.SETUP", 7)[2]);
        assertEquals(1, Phone.intOf("Game", "setting"));
        assertEquals(3, Phone.intOf("Game", "rowCount"));
        assertEquals(0, Phone.intOf("Game", "gameType"));
        Phone.await("game over", () -> Phone.intOf("Game", "screenState") == 102);
        Phone.tap(Phone.FIRE);
        Phone.awaitMenu("mainMenuItems");
    }
}

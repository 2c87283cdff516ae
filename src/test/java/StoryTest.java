import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StoryTest {
    @Test
    public void clearingALevelSavesTheRunAndGameOverResetsIt() throws Exception {
        Phone.startToTitle(true);
        // Level 1: three rows, three white eggs, all three to catch. Level 2: twelve eggs.
        Phone.level(0, 3, 2, 1, 12, 0, 3, 0, 0, 0, 0, 0, 3);
        Phone.level(1, 3, 2, 1, 5, 0, 12, 0, 0, 0, 0, 0, 12);
        Phone.story();
        Phone.awaitLevelMenu();
        Phone.playRound();
        // Catches every egg until the round leaves state 100.
        Phone.catchUntil(() -> Phone.intOf("Game", "screenState") != 100);
        assertEquals(104, Phone.intOf("Game", "screenState"));
        assertEquals(3, Phone.intOf("Game", "hitCount"));
        Phone.awaitLevelMenu();
        // Slots: level id, classic scene and rows, keys, next level, score, lives.
        assertArrayEquals(new int[] {1, 0, 0, 0, 1, 3, 5}, Phone.record("NP.SETUP", 7));

        // Nothing is caught this round, so every life goes and the game ends.
        Phone.playRound();
        // Kept to tell the game-over overlay apart from the one used in play.
        final Object playOverlay = Phone.get("Game", "catcherOverlay");
        Phone.await("game over", () -> Phone.intOf("Game", "screenState") == 102);
        assertEquals(0, Phone.intOf("Game", "lives"));
        // Game over loads the scene's overlay sprite anew, drawn over the blinking catcher.
        Phone.await("the game-over overlay", () -> Phone.get("Game", "catcherOverlay") != null && Phone.get("Game", "catcherOverlay") != playOverlay);
        Object overlay = Phone.get("Game", "catcherOverlay");
        assertNotNull(Phone.field(overlay.getClass(), "image").get(overlay));
        Phone.tap(Phone.FIRE);
        Phone.awaitMenu("mainMenuItems");
        // Game over keeps only the level id and zeroes the rest of the saved run.
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0}, Phone.record("NP.SETUP", 7));
    }
}

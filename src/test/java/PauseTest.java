/*
 * Slows level 0's drops so a story round stays in play, then uses the pause menu that right soft
 * opens. Fire resumes and the second item turns sound off. The third item, with left soft, leaves
 * to the title without changing the save, and the fourth, with left soft, destroys the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    private static void awaitPlay() throws Exception {
        // Play is state 100 with rightDigit -1; the pause menu sets rightDigit to 1.
        Phone.await("play", () -> Phone.intOf("Game", "screenState") == 100 && Phone.intOf("MainCanvas", "rightDigit") == -1);
    }

    private static void pause() throws Exception {
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", () -> Phone.intOf("MainCanvas", "rightDigit") == 1);
    }

    @Test
    public void pauseMenuResumesTogglesSoundLeavesAndQuits() throws Exception {
        Phone.startToTitle(true);
        // A drop every 200 frames, so the round does not end while the menu is used.
        ((int[]) Phone.get("Tables", "levelData"))[4] = 200;
        Phone.story();
        Phone.awaitLevelMenu();
        int[] saved = Phone.record("NP.SETUP", 7);
        Phone.tap(Phone.FIRE);
        awaitPlay();
        pause();
        Phone.tap(Phone.FIRE);
        awaitPlay();
        pause();
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        // Sound started on, so one toggle leaves 0.
        assertEquals(0, Phone.intOf("Eggz", "sound"));
        Phone.tap(Phone.SOFT_RIGHT);
        awaitPlay();
        pause();
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.SOFT_LEFT);
        // Leaving a story round ends the run at the title; its score of 0 makes no table.
        Phone.awaitMenu("mainMenuItems");
        assertEquals(106, Phone.intOf("Game", "screenState"));
        assertArrayEquals(saved, Phone.record("NP.SETUP", 7));
        Phone.story();
        Phone.awaitLevelMenu();
        Phone.tap(Phone.FIRE);
        awaitPlay();
        pause();
        for (int i = 0; i < 3; i++) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("the MIDlet destroyed", Phone::destroyed);
    }
}

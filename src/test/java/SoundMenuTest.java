/*
 * Checks that the sound menu toggles sound off, that its reset deletes the stores named by
 * Tables.modeNames, and that a play after the music thread releases its players leaves that thread
 * running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundMenuTest {
    @Test
    public void soundTogglesAndResetDeletesTheThreeTables() throws Exception {
        Phone.startToTitle(true);
        assertEquals(1, Phone.intOf("Eggz", "sound"));
        String[] tables = (String[]) Phone.get("Tables", "modeNames");
        for (String name : tables) {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // A one-byte record gives each store content, so its absence later shows the reset
            // ran.
            store.addRecord(new byte[] {1}, 0, 1);
            store.closeRecordStore();
        }
        Phone.choose(1);
        Phone.awaitMenu("soundMenuItems");
        Phone.tap(Phone.FIRE);
        assertEquals(0, Phone.intOf("Eggz", "sound"));
        // Compares by reference: after the toggle, the first menu row must be the first entry of
        // soundOptions itself.
        assertSame(((int[][]) Phone.get("TitleScreen", "soundOptions"))[0], ((int[][]) Phone.get("TitleScreen", "soundMenuItems"))[0]);
        Phone.choose(1);
        Phone.tap(Phone.SOFT_LEFT);
        // rightDigit going to -1 marks the done prompt, after which the stores are checked.
        Phone.await("the done prompt", () -> Phone.intOf("MainCanvas", "rightDigit") == -1);
        for (String name : tables) {
            assertFalse(name, Arrays.asList(Phone.stores()).contains(name));
        }
        Phone.tap(Phone.SOFT_LEFT);
        Phone.awaitMenu("soundMenuItems");
        // A play that comes after the music is released, as the game thread's can while the music
        // thread works, leaves the music thread running.
        Thread music = (Thread) Phone.get("MainCanvas", "animationThread");
        Phone.call(music, "releasePlayers");
        Phone.call(music, "play", 0, -1, 1);
        Thread.sleep(300);
        assertTrue(music.isAlive());
    }
}

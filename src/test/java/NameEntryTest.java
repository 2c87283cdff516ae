/*
 * Continues a second-level run with one life and a score of 45, presses nothing during play, and
 * lets game over lead to the name grid, where the taps spell AW. The test then checks that the
 * story table screen highlights the new row. It also reads NP.STORYMODE's first record as five
 * name and score pairs.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NameEntryTest {
    @Test
    public void aScoreThatMakesTheTableIsStoredUnderTheTypedName() throws Exception {
        Phone.startToTitle(true);
        // The second level with score 45 and one life left; any miss ends the run.
        Phone.level(1, 1, 2, 1, 5, 0, 20, 0, 0, 0, 0, 0, 20);
        Phone.continueRun(1, 0, 0, 0, 1, 45, 1);
        Phone.tap(Phone.FIRE);
        Phone.await("game over", () -> Phone.intOf("Game", "screenState") == 102);
        // Read back rather than assumed to be 45, so the checks below hold for whatever score the
        // round ended with.
        final int score = Phone.intOf("Game", "hitCount");
        Phone.tap(Phone.FIRE);
        Phone.await("the name grid", () -> Phone.get("HighScoreScreen", "typed") != null);
        // A, B, backspace (the last glyph, four rows down), then W.
        for (int key : new int[] {Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN,
                Phone.FIRE, Phone.UP, Phone.FIRE, Phone.SOFT_LEFT}) {
            Phone.tap(key);
        }
        Phone.await("the story table", () -> Phone.intOf("MainCanvas", "leftDigit") == -1 && Phone.intOf("MainCanvas", "rightDigit") == 1);
        // The default table is 50, 40, 30, 20, 10; the new entry goes above the first lower score.
        int rank = score > 50 ? 0 : 1;
        assertEquals(2, Phone.intOf("TitleScreen", "lastMenuIndex"));
        assertEquals(rank, Phone.intOf("TitleScreen", "lastItemIndex"));

        RecordStore store = RecordStore.openRecordStore("NP.STORYMODE", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        String table = "";
        for (int i = 0; i < 5; i++) {
            table += in.readUTF() + "=" + in.readInt() + ";";
        }
        String entry = "AW=" + score + ";";
        // The new entry pushes the fifth default score, 10, off the table.
        assertEquals((rank == 0 ? entry + "Player 1=50;" : "Player 1=50;" + entry) + "Player 2=40;Player 3=30;Player 4=20;", table);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.awaitMenu("mainMenuItems");
    }
}

/*
 * Seeds one score store, opens three score tables in turn and checks each row's right-aligned
 * width in pixels: table 1 shows the stored scores, while tables 0 and 2 show the default 50 to
 * 10.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoresTest {
    /** Opens table k from the score menu and checks the widths of the right-aligned scores on screen. */
    private static void showTable(int table, int... scores) throws Exception {
        Phone.choose(table);
        Phone.await("the table", () -> Phone.intOf("MainCanvas", "leftDigit") == -1);
        Object font = Phone.get("MainCanvas", "textRenderer");
        int h = (Integer) Phone.call(font, "getMaxHeight");
        int y = 20 + 2 * h;
        // Centres the ten-line block of five rows under the heading; with h of 10, y goes from 40
        // to 130.
        y += (320 - y - 10 * h) / 2;
        int[] screen = Phone.screen();
        // Takes the text colour from x 20 on the first row's middle line.
        int ink = screen[(y + h / 2) * 240 + 20];
        for (int row = 0; row < 5; row++, y += 2 * h) {
            int left = 220;
            // Scans right to left so the last match is the leftmost inked pixel; if no pixel
            // matches, the width stays 0.
            for (int x = 219; x >= 120; x--) {
                if (screen[(y + h / 2) * 240 + x] == ink) {
                    left = x;
                }
            }
            Object glyphs = Phone.call(font, "mapText", Integer.toString(scores[row]));
            assertEquals("row " + row, Phone.call(font, "measureWidth", glyphs), 220 - left);
        }
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.awaitMenu("extraMenuItems");
    }

    @Test
    public void eachTableShowsItsStoreOrTheDefaultTable() throws Exception {
        Phone.startToTitle(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each entry is a name written with writeUTF, followed by an int score.
        for (int score : new int[] {9000, 800, 70, 6, 5}) {
            out.writeUTF("AB");
            out.writeInt(score);
        }
        RecordStore store = RecordStore.openRecordStore("NP.CLASSIC6", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Phone.choose(3);
        Phone.awaitMenu("extraMenuItems");
        showTable(0, 50, 40, 30, 20, 10);
        showTable(1, 9000, 800, 70, 6, 5);
        showTable(2, 50, 40, 30, 20, 10);
    }
}

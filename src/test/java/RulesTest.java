/*
 * Runs checks through reflection: the font's mapping, measuring and wrapping, high-score ranks,
 * the save record, drop sequences, slot bands, launch spacing, round ends and the wrong-kind
 * penalty. Game methods are called as static, so tests share Game's fields. Most tests build a
 * Game with newGame and then set the fields they need.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called in the running MIDlet while it waits at the sound prompt. */
public class RulesTest {
    private static Object font;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        font = Phone.get("MainCanvas", "textRenderer");
    }

    private static int[] map(String text) throws Exception {
        return (int[]) Phone.call(font, "mapText", text);
    }

    private static int width(String text) throws Exception {
        return (Integer) Phone.call(font, "measureWidth", (Object) map(text));
    }

    /**
     * Joins wrapLines' lines as "[..]|" strings, so two lines of AA read "[a, a]|[a, a]|" with a
     * as A's glyph index.
     */
    private static String wrap(String text, int width) throws Exception {
        String lines = "";
        for (int[] line : (int[][]) Phone.call(font, "wrapLines", map(text), width, true)) {
            lines += Arrays.toString(line) + "|";
        }
        return lines;
    }

    @Test
    public void fontMapsMeasuresAndWraps() throws Exception {
        String charset = (String) Phone.field(font.getClass(), "charset").get(font);
        int a = charset.indexOf('A');
        int b = charset.indexOf('B');
        // A glyph is its character's index in charset; space and ~ give -1, and CR and LF give
        // their negated codes.
        assertArrayEquals(new int[] {a, -1, b, -13, -10, -1}, map("A B\r\n~"));
        assertNull(map(""));
        int glyph = width("A");
        // space is the width "A A" has beyond two glyphs and one pixel; with a glyph 5 wide, "AB"
        // measures 2 * 5 + 1 = 11.
        int space = width("A A") - 2 * glyph - 1;
        assertEquals(2 * glyph + 1, width("AB"));
        assertEquals(width("AB"), width("AB "));
        assertEquals(2 * glyph + space + 1, width("A B"));
        // A word that does not fit moves to the next line; a break forces one; a word wider than
        // the line is split.
        int[] aa = map("AA");
        String two = Arrays.toString(aa) + "|";
        // The width fits "AA" and a space but not the second word, which starts a new line; the
        // first line keeps no trailing space.
        assertEquals(two + two, wrap("AA AA", 2 * glyph + 1 + space));
        // The CR LF pair makes one break, with no empty line between.
        assertEquals(Arrays.toString(new int[] {a}) + "|" + Arrays.toString(new int[] {b}) + "|", wrap("A\r\nB", 100));
        // 2 * glyph + 2 holds AA (2 * glyph + 1) but not AAA (3 * glyph + 2), so the word splits
        // after two glyphs.
        assertEquals(two + Arrays.toString(new int[] {a}) + "|", wrap("AAA", 2 * glyph + 2));
    }

    @Test
    public void aScoreRanksAboveTheFirstLowerEntryAndATieDoesNotBeatIt() throws Exception {
        // The default table: 50, 40, 30, 20, 10.
        assertEquals(0, Phone.call("HighScoreScreen", "findRank", 0, 51, false));
        assertEquals(1, Phone.call("HighScoreScreen", "findRank", 0, 50, false));
        assertEquals(4, Phone.call("HighScoreScreen", "findRank", 0, 11, false));
        assertEquals(-1, Phone.call("HighScoreScreen", "findRank", 0, 10, false));
    }

    @Test
    public void theSaveRecordHoldsTheSevenSlotsInOrder() throws Exception {
        // Between the two saves only slot 4 changes, from 5 to 0, and hasProgress follows it.
        Phone.save(1, 2, 3, 4, 5, 6, 7);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7}, Phone.record("NP.SETUP", 7));
        assertTrue((Boolean) Phone.get("MainCanvas", "hasProgress"));
        Phone.save(1, 2, 3, 4, 0, 6, 7);
        assertFalse((Boolean) Phone.get("MainCanvas", "hasProgress"));
    }

    private static void newGame(int rowCount, int spread) throws Exception {
        // Builds a Game through its first public constructor, with the row count second, the
        // spread fourth and the rest fixed.
        Phone.type("Game").getConstructors()[0].newInstance(0, rowCount, 2, spread, 20, false);
    }

    @Test
    public void sequencesPackEachKindsCountInOrder() throws Exception {
        newGame(2, 1);
        // Six counts for kinds 0 to 5 come first, then the target: two of kind 0 and one of kind 1
        // give [0, 0, 1] in kind order, and 7 becomes sequenceTarget.
        Phone.call("Game", "buildSequence", 2, 1, 0, 0, 0, 0, 7);
        assertArrayEquals(new int[] {0, 0, 1}, (int[]) Phone.get("Game", "sequence"));
        assertEquals(7, Phone.intOf("Game", "sequenceTarget"));
        // The fifth count fills kind 4 and the sixth kind 5; 65536 + n shuffles n markers.
        Phone.call("Game", "buildSequence", 3, 1, 65538, 0, 1, 2, 5);
        // 65538 is 65536 + 2, so two kind-2 entries; the order is shuffled, so kinds are counted
        // rather than compared: 3 + 1 + 2 + 1 + 2 gives nine.
        int[] counts = new int[6];
        for (int kind : (int[]) Phone.get("Game", "sequence")) {
            counts[kind]++;
        }
        assertArrayEquals(new int[] {3, 1, 2, 0, 1, 2}, counts);
    }

    private static String slots(int mole, int hit, int bonus) throws Exception {
        Phone.call("Game", "layoutSlots", mole, hit, bonus);
        String bands = Phone.intOf("Game", "slotTotal") + ":";
        for (String band : new String[] {"Bonus", "Hit", "Mole"}) {
            bands += " " + Phone.intOf("Game", "slot" + band + "Start") + "-" + Phone.intOf("Game", "slot" + band + "End");
        }
        return bands;
    }

    @Test
    public void slotBandsRunBonusHitMoleAndPadTo100() throws Exception {
        // Bands run bonus, hit, mole, each as long as its count, and the total is at least 100. So
        // 10 + 10 + 10 pads to 100, an empty bonus band reads -1--1, and 50 + 30 + 30 stays 110.
        assertEquals("100: 0-9 10-19 20-29", slots(10, 10, 10));
        assertEquals("100: -1--1 0-44 45-89", slots(45, 45, 0));
        assertEquals("110: 0-29 30-59 60-109", slots(50, 30, 30));
    }

    @Test
    public void eachLaunchIsWithinTheSpreadOfTheLastAndNeverTheSameSlot() throws Exception {
        newGame(3, 1);
        Phone.call("Game", "startClassic");
        Phone.set("Game", "screenState", 100);
        int last = 0;
        Phone.set("Game", "activeSlot", last);
        for (int launch = 0; launch < 60; launch++) {
            // A high idleTicks before each call makes a launch due, so activeSlot moves each time.
            Phone.set("Game", "idleTicks", 1000);
            Phone.call("Game", "spawnTargets");
            int slot = Phone.intOf("Game", "activeSlot");
            // slot % 2 is the side and slot / 2 the row; 0 to 1 or 0 to 2 is distance 1 and
            // passes, while 0 to 3 is distance 2 and fails.
            int distance = (slot % 2 != last % 2 ? 1 : 0) + Math.abs(slot / 2 - last / 2);
            assertTrue(last + " to " + slot, slot != last && distance <= 1);
            last = slot;
        }
    }

    private static int targetRoundEnd(String check, int progress) throws Exception {
        Phone.call("Game", "startMode", 2);
        Phone.set("Game", "screenState", 100);
        Phone.set("Game", "targetCount", 3);
        Phone.set("Game", "targetProgress", progress);
        Phone.set("Game", "remainingTargets", 0);
        Phone.set("Game", "pendingCount", 0);
        Phone.set("Game", "idleTicks", 1000);
        // Nothing is left to drop or pending; effectTimer is -1 for the spawnTargets check and 0
        // for updateShake.
        Phone.set("Game", "effectTimer", check.equals("spawnTargets") ? -1 : 0);
        Phone.call("Game", check);
        return Phone.intOf("Game", "screenState");
    }

    @Test
    public void roundsPassOnceTheTargetIsMetWhicheverWayTheyEnd() throws Exception {
        newGame(2, 1);
        for (String check : new String[] {"spawnTargets", "updateShake"}) {
            // With a target of 3, progress 3 passes (107) and 2 fails (108) through either check.
            assertEquals(check, 107, targetRoundEnd(check, 3));
            assertEquals(check, 108, targetRoundEnd(check, 2));
        }
        Phone.call("Game", "buildSequence", 1, 0, 0, 0, 0, 0, 3);
        // sequenceIndex 1 is past the one-entry sequence, so spawnTargets ends the round: 3 hits
        // against a target of 3 clears it (104), and 2 does not (105).
        Phone.set("Game", "sequenceIndex", 1);
        Phone.set("Game", "screenState", 100);
        Phone.set("Game", "effectTimer", -1);
        Phone.set("Game", "pendingCount", 0);
        Phone.set("Game", "sequenceHits", 3);
        Phone.set("Game", "idleTicks", 1000);
        Phone.call("Game", "spawnTargets");
        assertEquals(104, Phone.intOf("Game", "screenState"));
        Phone.set("Game", "screenState", 100);
        Phone.set("Game", "sequenceHits", 2);
        Phone.set("Game", "idleTicks", 1000);
        Phone.call("Game", "spawnTargets");
        assertEquals(105, Phone.intOf("Game", "screenState"));
    }

    @Test
    public void aWrongKindNeverTakesTheScoreBelowZero() throws Exception {
        newGame(2, 1);
        Phone.call("Game", "startMode", 4);
        Phone.set("Game", "targetKind", 0);
        Phone.set("Game", "screenState", 100);
        Phone.set("Game", "hoverSlot", 0);
        Phone.set("Game", "hitCount", 1);
        // Every marker busy, so the catch itself scores nothing.
        Arrays.fill((int[]) Phone.get("Game", "hitTimer"), 3);
        ((int[]) Phone.get("Game", "moleKind"))[0] = 1;
        ((int[]) Phone.get("Game", "moleSlot"))[0] = 0;
        ((int[]) Phone.get("Game", "moleAge"))[0] = 5;
        // Kind 1 at the catcher's slot is not targetKind 0, so the catch is wrong: hitCount goes
        // from 1 to 0 and wrongCount to 1.
        Phone.call("Game", "updateCollisions");
        assertEquals(0, Phone.intOf("Game", "hitCount"));
        assertEquals(1, Phone.intOf("Game", "wrongCount"));
    }
}

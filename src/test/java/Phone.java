import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host on the large device, presses
 * keys as the phone does, and reads the game's static state through the MIDlet's class loader.
 */
final class Phone {
    /**
     * Negative codes are the game and soft keys. The digit keys use their character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The digit keys that jump to slots 0 to 5: 1, 3, 4, 6, 7, 9. */
    static final int[] SLOT_KEYS = {49, 51, 52, 54, 55, 57};

    static MIDlet midlet;

    interface Check {
        boolean ok() throws Exception;
    }

    /** Starts the MIDlet and waits for its sound prompt. */
    static void start() throws Exception {
        // The JAD carries game.version as MIDlet-Version, which HelpTest looks for in the about
        // text.
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Game, , Eggz\nMIDlet-Name: Game\nMIDlet-Vendor: Game\nMIDlet-Version: "
                + System.getProperty("game.version") + "\n");
        out.close();
        // The game's classes load from target/classes in the MIDlet's own class loader. That is
        // why type() goes through that loader.
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--propertiesjad", jad.getPath(),
                "--appclasspath", new File("target/classes").getAbsolutePath(), "Eggz"});
        await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Eggz"));
        midlet = MIDletBridge.getCurrentMIDlet();
        // rightDigit 1 with the font loaded is taken as the sound prompt being up.
        await("the sound prompt", () -> get("MainCanvas", "textRenderer") != null && intOf("MainCanvas", "rightDigit") == 1);
    }

    /** Answers the sound prompt and waits through logo and splash until the title menu is live. */
    static void startToTitle(boolean sound) throws Exception {
        start();
        tap(sound ? SOFT_LEFT : SOFT_RIGHT);
        await("the splash", () -> get("TitleScreen", "mainMenuItems") != null && !(Boolean) get("TitleScreen", "showSplash"));
        press(FIRE);
        awaitMenu("mainMenuItems");
    }

    static void await(String what, Check check) throws Exception {
        // Each wait gives up after 90 seconds and polls every 10 ms. An exception thrown by the
        // check ends it at once.
        long end = System.currentTimeMillis() + 90000L;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the title shows the named item list. */
    static void awaitMenu(String items) throws Exception {
        // This compares identity: the current list must be the very array of the named one. The
        // null check stops an unloaded list from matching a null current one.
        await(items, () -> get("TitleScreen", "currentItems") != null && get("TitleScreen", "currentItems") == get("TitleScreen", items));
    }

    /** Moves the title's selection to an item and selects it with fire. */
    static void choose(int item) throws Exception {
        // Each tap moves one step and the index is read again. An item the menu cannot reach keeps
        // this loop tapping forever.
        while (intOf("TitleScreen", "selectedIndex") != item) {
            tap(intOf("TitleScreen", "selectedIndex") < item ? DOWN : UP);
        }
        tap(FIRE);
    }

    /** Chooses Play, then Story, from the title menu. */
    static void story() throws Exception {
        choose(0);
        awaitMenu("settingsMenuItems");
        choose(0);
    }

    /** Stores a saved run with the given slots and continues it from the title to its level menu. */
    static void continueRun(int... slots) throws Exception {
        save(slots);
        story();
        awaitMenu("playMenuItems");
        choose(0);
        awaitLevelMenu();
    }

    /**
     * Shortens a level: its row of Tables.levelData from rows, speed, spread, drop gap and repeat
     * flag through the counts of each kind and the catches needed.
     */
    static void level(int level, int... row) throws Exception {
        // Each level has 13 ints, and column 0, the scene id, is left alone. For example, level 9
        // with 12 values fills indexes 118 to 129.
        System.arraycopy(row, 0, (int[]) get("Tables", "levelData"), level * 13 + 1, row.length);
    }

    /** Starts the level menu's round and waits for play. */
    static void playRound() throws Exception {
        tap(FIRE);
        await("the round", () -> intOf("Game", "screenState") == 100);
    }

    static void awaitLevelMenu() throws Exception {
        await("the level menu", () -> get("MenuScreen", "main") != null && intOf("MainCanvas", "rightDigit") == 1);
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Field field(Class<?> type, String name) throws Exception {
        // Superclasses are searched so that inherited fields are found too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(String type, String name) throws Exception {
        return field(type(type), name).get(null);
    }

    static int intOf(String type, String name) throws Exception {
        // Reading through Number lets byte, short, int or long fields all come back as int.
        return ((Number) get(type, name)).intValue();
    }

    static void set(String type, String name, Object value) throws Exception {
        field(type(type), name).set(null, value);
    }

    /** Calls a method of the game by name; a String target names a class for a static call. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // The first method with a matching name and argument count wins. Overloads of the same
        // count are not told apart.
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Presses and releases a key once the screen's frame loop runs: every screen first waits for
     * all keys up, so a press that comes before its loop is not read.
     */
    static void tap(int code) throws Exception {
        // The first change may land partway through a frame, so two changes make sure a whole
        // frame has run since the call.
        for (int frames = 0; frames < 2; frames++) {
            final long start = frameTime();
            await("a frame", () -> frameTime() != start);
        }
        press(code);
    }

    /** Presses and releases a key, holding it long enough for a few frames to see it. */
    static void press(int code) throws Exception {
        display().keyPressed(code);
        // 250 ms is long enough for several frames to see the key held.
        Thread.sleep(250);
        display().keyReleased(code);
    }

    private static long frameTime() throws Exception {
        // lastFrameTime is an instance field, read from the Eggz.main object.
        return field(type("GameScreen"), "lastFrameTime").getLong(get("Eggz", "main"));
    }

    /** Writes the seven save slots as a saved run and stores them with the game's own save. */
    static void save(int... slots) throws Exception {
        int[] saveData = (int[]) get("MainCanvas", "saveData");
        // Exactly seven slots are copied. Fewer arguments make arraycopy throw.
        System.arraycopy(slots, 0, saveData, 0, 7);
        call("MainCanvas", "saveSetup");
    }

    /** The ints of a record store's record; null when the store is empty or missing. */
    static int[] record(String store, int count) throws Exception {
        // openRecordStore with false throws on a missing store, so the list is checked first.
        if (!Arrays.asList(stores()).contains(store)) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            if (rs.getNumRecords() == 0) {
                return null;
            }
            // Only record 1 is read. count must not exceed the ints it holds, or readInt throws.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = in.readInt();
            }
            return values;
        } finally {
            rs.closeRecordStore();
        }
    }

    static String[] stores() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists.
        return names == null ? new String[0] : names;
    }

    static boolean destroyed() throws Exception {
        // Both must hold, since midletState alone can read 0 before the canvas is dropped.
        return intOf("Eggz", "midletState") == 0 && get("Eggz", "main") == null;
    }

    /** The canvas's back buffer, read until two reads agree so a frame half drawn is not taken. */
    static int[] screen() throws Exception {
        Image buffer = (Image) field(type("GameScreen"), "offscreenBuffer").get(get("Eggz", "main"));
        int[] last = null;
        while (true) {
            // This assumes a 240 by 320 buffer. getRGB throws if the image is smaller.
            int[] pixels = new int[240 * 320];
            buffer.getRGB(pixels, 0, 240, 0, 0, 240, 320);
            // last starts null, so it always takes at least two reads.
            if (Arrays.equals(pixels, last)) {
                return pixels;
            }
            last = pixels;
            Thread.sleep(40);
        }
    }

    /** Plays the round until done, moving the catcher under the next egg of a kind in 0..2 or 5. */
    static void catchUntil(Check done) throws Exception {
        int moves = 0;
        while (!done.ok()) {
            int slot = nextSlot();
            if (slot < 0 || slot == intOf("Game", "hoverSlot")) {
                Thread.sleep(10);
            } else if (moves++ % 2 == 0) {
                tap(SLOT_KEYS[slot]);
            } else {
                // The direction keys: left or right picks the side, up and down step the row.
                int hover = intOf("Game", "hoverSlot");
                // A slot's parity is its side and slot / 2 its row. The side is fixed first, then
                // one UP or DOWN per row.
                if (slot % 2 != hover % 2) {
                    tap(slot % 2 == 0 ? LEFT : RIGHT);
                }
                for (int row = hover / 2; row != slot / 2; row += row < slot / 2 ? 1 : -1) {
                    tap(row < slot / 2 ? DOWN : UP);
                }
            }
        }
    }

    private static int nextSlot() throws Exception {
        int[] kind = (int[]) get("Game", "moleKind"), age = (int[]) get("Game", "moleAge"), fallSlot = (int[]) get("Game", "moleSlot");
        int[] state = (int[]) get("Game", "moleState"), progress = (int[]) get("Game", "moleProgress"), lane = (int[]) get("Game", "moleLane");
        int slot = -1;
        int best = -1;
        for (int i = 0; i < kind.length; i++) {
            // A falling egg up to age 8 ranks as age + 100, so it beats a lane target unless that
            // lane's progress is higher.
            if (wanted(kind[i]) && age[i] <= 8 && age[i] + 100 > best) {
                best = age[i] + 100;
                slot = fallSlot[i];
            }
        }
        for (int i = 0; i < state.length; i++) {
            if (wanted(state[i]) && progress[i] > best) {
                best = progress[i];
                slot = lane[i];
            }
        }
        return slot;
    }

    private static boolean wanted(int kind) {
        return (kind >= 0 && kind <= 2) || kind == 5;
    }
}

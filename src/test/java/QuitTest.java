/*
 * Quit, the fifth title item, asks first. Right soft cancels, and the title still reads keys with
 * the MIDlet alive, while left soft destroys it.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitAsksFirstAndCancelKeepsTheTitle() throws Exception {
        Phone.startToTitle(true);
        Phone.choose(4);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.awaitMenu("mainMenuItems");
        Phone.tap(Phone.UP);
        Phone.await("the title reading keys", () -> Phone.intOf("TitleScreen", "selectedIndex") == 3);
        assertFalse(Phone.destroyed());
        Phone.choose(4);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("the MIDlet destroyed", Phone::destroyed);
    }
}

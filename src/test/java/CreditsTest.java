/*
 * Plays a continued run's tenth level, shortened to two needed catches. Clearing it must bring
 * credits that scroll up by over 20 pixels, and fire then returns to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreditsTest {
    @Test
    public void clearingTheTenthLevelShowsTheScrollingCredits() throws Exception {
        Phone.startToTitle(true);
        // The tenth level, shortened to two eggs.
        Phone.level(9, 1, 2, 1, 12, 0, 2, 0, 0, 0, 0, 0, 2);
        Phone.continueRun(4, 0, 0, 0, 9, 0, 5);
        Phone.playRound();
        Phone.catchUntil(() -> Phone.intOf("Game", "screenState") != 100);
        // scrollY under 300 marks the credits as started; the first value read is the mark the
        // scroll is measured from.
        Phone.await("the credits", () -> Phone.get("AboutScreen", "lines") != null && Phone.intOf("AboutScreen", "scrollY") < 300);
        final int top = Phone.intOf("AboutScreen", "scrollY");
        Phone.await("the credits scrolling", () -> Phone.intOf("AboutScreen", "scrollY") < top - 20);
        Phone.tap(Phone.FIRE);
        Phone.awaitMenu("mainMenuItems");
        // The finished run is not offered for Continue.
        assertEquals(0, Phone.record("NP.SETUP", 7)[4]);
    }
}

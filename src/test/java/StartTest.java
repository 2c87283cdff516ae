/*
 * Starts with sound declined, checks it stays off, then checks that DOWN moves the title menu
 * selection to index 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptLogoSplashThenTheTitleMenu() throws Exception {
        Phone.startToTitle(false);
        assertEquals(0, Phone.intOf("Eggz", "sound"));
        Phone.tap(Phone.DOWN);
        assertEquals(1, Phone.intOf("TitleScreen", "selectedIndex"));
    }
}

/*
 * Right soft on the level menu asks first: a second right soft cancels back to a live level menu,
 * while left soft confirms the return to the title.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LevelMenuTest {
    @Test
    public void rightSoftAsksThenGoesBackToTheTitle() throws Exception {
        Phone.startToTitle(true);
        Phone.story();
        Phone.awaitLevelMenu();
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.awaitLevelMenu();
        Phone.tap(Phone.DOWN);
        assertNotNull(Phone.get("MenuScreen", "main"));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.awaitMenu("mainMenuItems");
    }
}

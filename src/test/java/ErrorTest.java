import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class ErrorTest {
    @Test
    public void anErrorInTheGameThreadShowsTheAlertAndDismissingItEndsTheMIDlet() throws Exception {
        Phone.startToTitle(true);
        // A scene id past the scene tables makes the round fail as it is built.
        ((int[]) Phone.get("Tables", "levelData"))[0] = 7;
        Phone.story();
        Phone.awaitLevelMenu();
        Phone.tap(Phone.FIRE);
        // The failure happens on the game thread, so it shows only as the Alert on the display.
        Phone.await("the error alert", () -> Phone.display().getCurrent() instanceof Alert);
        Phone.display().commandAction(Alert.DISMISS_COMMAND, Phone.display().getCurrent());
        Phone.await("the MIDlet destroyed", Phone::destroyed);
    }
}

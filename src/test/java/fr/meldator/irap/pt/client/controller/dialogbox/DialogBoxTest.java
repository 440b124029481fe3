package fr.meldator.irap.pt.client.controller.dialogbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.pt.client.TestFx;

import org.junit.jupiter.api.Test;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Opens an error dialog and closes it from its OK button, all inside one FX-thread call.
 * DialogBox.error must return while its window is showing, because the test finds that window
 * among Window.getWindows() by its "Error" title. It then checks the #msg label and clicks #okBtn.
 */
class DialogBoxTest {

	@Test
	void errorDialogShowsMessageAndOkClosesIt() throws Exception {
		TestFx.run(() -> {
			// The text given here is the one expected back from the #msg label.
			DialogBox.error("Server is down");
			// Every open window is cast to Stage before its title is compared. A window of another
			// type would make the cast throw.
			final Stage dialog = (Stage) Window.getWindows().stream()
					.filter(window -> "Error".equals(((Stage) window).getTitle())).findFirst().get();
			assertTrue(dialog.isShowing());
			assertEquals("Server is down", ((Label) dialog.getScene().lookup("#msg")).getText());

			final Button ok = (Button) dialog.getScene().lookup("#okBtn");
			// A synthetic MOUSE_CLICKED event with the primary button, click count 1 and
			// primary-button-down set is delivered straight to the button, so the button does not
			// need to be laid out under a real pointer.
			Event.fireEvent(ok, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, true, false, false, null));
			// The dialog must already be closed when the event dispatch returns, since there is no
			// wait in between.
			assertFalse(dialog.isShowing());
		});
	}
}

/*
 * Drives a TimestampController on the FX thread through TestFx.run. It checks both ways of
 * entering a value: text typed into the date picker's field, and a day picked in its calendar.
 * Each must update the start-time property as an ISO date-time string and keep the result-date
 * property equal to getStartDate.
 */
package fr.meldator.irap.pt.client.controller.timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.pt.client.TestFx;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import javafx.scene.control.DatePicker;

class TimestampControllerTest {

	@Test
	void pickedDateAndTimeBecomeStartAndResultTime() throws Exception {
		TestFx.run(() -> {
			final TimestampController timestamp = new TimestampController();

			// typing a date and time, then Enter
			timestamp.datePicker.getTextField().setText("2024-03-05T10:20:30");
			// Firing an ActionEvent on the text field plays the part of pressing Enter, and the
			// assertions below rely on it to commit the typed text.
			timestamp.datePicker.getTextField().fireEvent(new javafx.event.ActionEvent());
			assertEquals("2024-03-05T10:20:30", timestamp.getStartTimeProperty().get());
			assertEquals(timestamp.getStartDate(), timestamp.getResultDateProperty().get());

			// picking another day in the calendar keeps the time of day
			((DatePicker) timestamp.datePicker.lookup(".date-picker")).setValue(LocalDate.of(2024, 3, 7));
			assertEquals("2024-03-07T10:20:30", timestamp.getStartTimeProperty().get());
			assertEquals(timestamp.getStartDate(), timestamp.getResultDateProperty().get());
		});
	}
}

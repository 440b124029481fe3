package fr.meldator.irap.pt.client.controller.tools.fitParameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.fit.FitPoint;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;

import java.util.GregorianCalendar;
import java.util.List;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class FitParameterComponentTest {

	@Test
	void clickFitShowsTheErrorsOfItsMinimumAndCatalogueFitItsImages() throws Exception {
		TestServer.start();
		TestFx.run(() -> {
			FitParameterComponent component = new FitParameterComponent();
			// error grid [beta - 1][speed - 201] as the J-map click fit computes it: its minimum at
			// beta 60 and 400 km/s, twice the minimum 4 degrees and 60 km/s away
			double[][] error = new double[180][2800];
			for (int beta = 0; beta < 180; beta++) {
				for (int speed = 0; speed < 2800; speed++) {
					error[beta][speed] = 1 + Math.abs(beta - 59) / 4.0 + Math.abs(speed - 199) / 60.0;
				}
			}
			List<FitPoint> points = List.of(new FitPoint(0L, 10.0), new FitPoint(3600000L, 12.0));
			component.setFitParam(60.0, 400.0, points, points, error);
			assertEquals("60", ((TextField) component.lookup("#betaField")).getText());
			assertEquals("60.0", ((TextField) component.lookup("#deltaVField")).getText());
			assertEquals("4.0", ((TextField) component.lookup("#deltaBetaField")).getText());
			// a failed fit at the grid point drawn first (the grid is flipped: last row on top)
			error[179][0] = Double.NaN;
			component.setFitParam(60.0, 400.0, points, points, error);
			assertEquals("60.0", ((TextField) component.lookup("#deltaVField")).getText());
			assertEquals("4.0", ((TextField) component.lookup("#deltaBetaField")).getText());

			Fit fit = new Fit();
			fit.setSunTime(new GregorianCalendar(2015, 5, 1));
			fit.setBeta(45.0);
			fit.setSpeed(700.0);
			fit.setBetaError(2.0);
			fit.setSpeedError(30.0);
			component.setFitParam("STEREO-A", fit);
			assertEquals("30", ((TextField) component.lookup("#deltaVField")).getText());
			assertEquals(270, component.imageViewFitPlot.getImage().getWidth());
			assertEquals(255, component.imageViewErrorPlot.getImage().getHeight());
		});
	}

}

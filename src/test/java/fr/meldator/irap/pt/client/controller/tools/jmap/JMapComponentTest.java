package fr.meldator.irap.pt.client.controller.tools.jmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.map.JMap;
import fr.meldator.irap.map.JMapHeader;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Probe;

import java.util.Date;

import javafx.scene.image.Image;

import org.junit.jupiter.api.Test;

class JMapComponentTest {

	@Test
	void jMapOfTheStartDateDecodesIntoItsImageWithTheHeaderAxes() throws Exception {
		TestServer.start();
		Date date = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z
		SpaceElementCollection.getPositions(date, date);
		// the request the J-map panel makes for its default observer, start date +-10 days
		JMapPosition position = new JMapPosition();
		position.setDates(date);
		Probe observer = position.getPositionObserver("STEREO-A");
		JMap jMap = ServiceFactory.getJMapService().getJMap(observer, "REAL", position.getT1(), position.getT2());
		JMapHeader header = jMap.getHeader();

		TestFx.run(() -> {
			JMapComponent component = new JMapComponent();
			component.jMapModel.reset();
			assertTrue(component.updateImage(jMap));

			Image image = component.jmapImg.getImage();
			assertEquals(header.getWidth(), image.getWidth());
			assertEquals(header.getHeight(), image.getHeight());
			// unsigned bytes drawn as grey levels, row by row
			int col = header.getWidth() / 3, row = header.getHeight() / 2;
			int level = jMap.dataCompressed[col + row * header.getWidth()] & 0xFF;
			assertEquals(0xFF000000 | level << 16 | level << 8 | level, image.getPixelReader().getArgb(col, row));

			assertEquals(position.getT1().getTime(), header.getStartDate().getTime());
			assertEquals(header.getStartDate().getTime(), component.xAxis.getLowerBound());
			assertEquals(header.getEndDate().getTime(), component.xAxis.getUpperBound());
			assertEquals(header.getMinElongation(), component.yAxis.getLowerBound());
			assertEquals(header.getMaxElongation(), component.yAxis.getUpperBound());
			// every overlay chart follows the image's axes
			assertEquals(header.getMaxElongation(), ((javafx.scene.chart.NumberAxis) component.fitChart.getYAxis()).getUpperBound());
		});
	}
}

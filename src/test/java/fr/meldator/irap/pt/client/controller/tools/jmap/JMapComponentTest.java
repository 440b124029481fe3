/*
 * Checks how JMapComponent turns a server J-map into its image and axes, and how a zoom between P1
 * and P2 crops the image and a tool change undoes it. loadJMap fetches one J-map for STEREO-A
 * once, outside the FX thread, between the JMapPosition dates of DATE. Each test builds a fresh
 * component on the FX thread and resets its model before passing it the map.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.meldator.irap.map.JMap;
import fr.meldator.irap.map.JMapHeader;
import fr.meldator.irap.pt.client.TestFx;
import fr.meldator.irap.pt.client.TestServer;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Probe;

import java.util.Date;

import javafx.scene.chart.NumberAxis;
import javafx.scene.image.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JMapComponentTest {

	static final Date DATE = new Date(1_433_160_000_000L); // 2015-06-01T12:00Z

	/**
	 * Filled once in loadJMap and only read by the tests, so both components start from the same
	 * map.
	 */
	static JMapPosition position;
	static JMap jMap;

	/**
	 * The request the J-map panel makes for its default observer, start date +-10 days.
	 */
	@BeforeAll
	static void loadJMap() {
		TestServer.start();
		SpaceElementCollection.getPositions(DATE, DATE);
		position = new JMapPosition();
		position.setDates(DATE);
		Probe observer = position.getPositionObserver("STEREO-A");
		jMap = ServiceFactory.getJMapService().getJMap(observer, "REAL", position.getT1(), position.getT2());
	}

	@Test
	void jMapOfTheStartDateDecodesIntoItsImageWithTheHeaderAxes() throws Exception {
		JMapHeader header = jMap.getHeader();

		TestFx.run(() -> {
			JMapComponent component = new JMapComponent();
			// The model is reset before updateImage in both tests; updateImage returning true
			// means the map was accepted.
			component.jMapModel.reset();
			assertTrue(component.updateImage(jMap));

			Image image = component.jmapImg.getImage();
			assertEquals(header.getWidth(), image.getWidth());
			assertEquals(header.getHeight(), image.getHeight());
			// unsigned bytes drawn as grey levels, row by row
			int col = header.getWidth() / 3, row = header.getHeight() / 2;
			int level = jMap.dataCompressed[col + row * header.getWidth()] & 0xFF;
			// Expected opaque ARGB grey with the level in red, green and blue, e.g. level 0x80
			// gives 0xFF808080; & 0xFF turns the signed byte into 0..255.
			assertEquals(0xFF000000 | level << 16 | level << 8 | level, image.getPixelReader().getArgb(col, row));

			// The map starts exactly at the requested T1, and the x axis uses the header dates in
			// epoch milliseconds.
			assertEquals(position.getT1().getTime(), header.getStartDate().getTime());
			assertEquals(header.getStartDate().getTime(), component.xAxis.getLowerBound());
			assertEquals(header.getEndDate().getTime(), component.xAxis.getUpperBound());
			assertEquals(header.getMinElongation(), component.yAxis.getLowerBound());
			assertEquals(header.getMaxElongation(), component.yAxis.getUpperBound());
			// every overlay chart follows the image's axes
			assertEquals(header.getMaxElongation(), ((NumberAxis) component.fitChart.getYAxis()).getUpperBound());
		});
	}

	@Test
	void zoomCropsTheImageBetweenP1AndP2AndAChangeOfToolUndoesIt() throws Exception {
		JMapHeader header = jMap.getHeader();
		long day = 24 * 3600_000L;
		TestFx.run(() -> {
			JMapComponent component = new JMapComponent();
			component.jMapModel.reset();
			component.initComponent(position);
			// initComponent and initMenu run before updateImage, so the zoom and tool switch below
			// act on a fully set-up component.
			component.initMenu(null, IToolController.JMapTool.INSITU, IToolController.Tool.RADIAL);
			component.updateImage(jMap);

			// P1 and P2 as the right clicks set them, 5 days apart, 20 to 40 degrees
			component.selectedP1.setTime(header.getStartDate().getTime() + 5 * day);
			component.selectedP1.setElongation(40.0);
			// zoomP1 and zoomP2 read selectedP1 and selectedP2, so each point is set just before
			// its call; the checks follow both calls.
			component.zoomP1();
			component.selectedP2.setTime(header.getStartDate().getTime() + 10 * day);
			component.selectedP2.setElongation(20.0);
			component.zoomP2();
			assertEquals(header.getStartDate().getTime() + 5 * day, component.xAxis.getLowerBound());
			// The lower bound is the smaller elongation, 20 from P2, even though P1 carried 40.
			assertEquals(20.0, component.yAxis.getLowerBound());
			assertEquals(40.0, component.yAxis.getUpperBound());
			// 5 of the map's days wide, 20 of its degrees high
			double columnsPerDay = header.getWidth() / ((header.getEndDate().getTime() - header.getStartDate().getTime()) / (double) day);
			assertEquals(5 * columnsPerDay, component.jmapImg.getImage().getWidth(), 1);
			// Rows for 20 degrees = 20 * height / elongation span; the tolerance of 1 allows for
			// rounding to whole pixels.
			assertEquals(20 * header.getHeight() / (header.getMaxElongation() - header.getMinElongation()),
					component.jmapImg.getImage().getHeight(), 1);

			// Switching to CLICK restores the full extent: both axes go back to the header bounds
			// and the image to its full width.
			component.setJMapTool(IToolController.JMapTool.CLICK, IToolController.Tool.RADIAL);
			assertEquals(header.getStartDate().getTime(), component.xAxis.getLowerBound());
			assertEquals(header.getMaxElongation(), component.yAxis.getUpperBound());
			assertEquals(header.getWidth(), component.jmapImg.getImage().getWidth());
		});
	}
}

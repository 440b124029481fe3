/*
 * Checks that UcarColorTable spreads a value range over the rows of a named table. The ends of the
 * range give the first and last colours, and values outside are clamped. NaN gives a transparent
 * colour, invertColors reverses the order, and the MPL tables come out as 0..255 components.
 */
package fr.meldator.irap.pt.client.controller.tools.color;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class UcarColorTableTest {

	@Test
	void tablesParseAfterTheirHeaderAndScaleValuesOntoTheirRows() {
		// rainbow: 188 rows, violet to red
		UcarColorTable rainbow = new UcarColorTable(0, 187, UcarColorTableType.rainbow);
		// A range of 0..187 over 188 rows puts each integer on its own row, so getColor(1) reads
		// the second row and 187 the last.
		assertEquals(new Color(84, 0, 159), rainbow.getColor(0));
		assertEquals(new Color(84, 0, 163), rainbow.getColor(1));
		assertEquals(new Color(255, 0, 0), rainbow.getColor(187));
		// out of range values are clamped, NaN is transparent
		assertEquals(new Color(84, 0, 159), rainbow.getColor(-50));
		assertEquals(new Color(255, 0, 0), rainbow.getColor(1000));
		assertEquals(0, rainbow.getColor(Double.NaN).getAlpha());
		rainbow.invertColors(true);
		assertEquals(new Color(255, 0, 0), rainbow.getColor(0));

		// the MPL tables are converted to 0..255 integers
		UcarColorTable greys = new UcarColorTable(0, 127, UcarColorTableType.MPL_Greys);
		assertEquals(new Color(255, 255, 255), greys.getColor(0));
		assertEquals(new Color(0, 0, 0), greys.getColor(127));
		UcarColorTable mplRainbow = new UcarColorTable(0, 127, UcarColorTableType.MPL_rainbow);
		assertEquals(new Color(126, 3, 255), mplRainbow.getColor(0));
		assertEquals(new Color(255, 0, 0), mplRainbow.getColor(127));
	}
}

package fr.meldator.irap.pt.client.controller.tools.common;

import fr.meldator.irap.pt.client.controller.tools.color.UcarColorTable;
import fr.meldator.irap.pt.client.controller.tools.color.UcarColorTableType;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Turns raw pixel arrays into RGB images. Pixels are row-major: pixel (row i, col j) is at
 * j + i * width, and row 0 is the top of the image.
 */
public class ImageHelper {

	/**
	 * 256 colours read from the "rainbow" colour table, from index 0 (violet) to 255 (red).
	 */
	public static Color[] rainbowColorMap = createColorMap(UcarColorTableType.rainbow);

	private static Color[] createColorMap(UcarColorTableType type) {
		UcarColorTable colorTable = new UcarColorTable(0, 255, type);
		Color[] colorMap = new Color[256];
		for (int i = 0; i < colorMap.length; i++) {
			colorMap[i] = colorTable.getColor(i);
		}
		return colorMap;
	}

	/**
	 * Each byte is an unsigned level 0..255. A null colour table gives grey levels; otherwise the
	 * level is spread over the table, so level 0 takes its first colour and 255 its last.
	 */
	public static BufferedImage createBufferedImage(byte[] image, int width, int height, Color[] colorTable) {
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int level = image[j + i * width] & 0xFF;
				if (colorTable == null) {
					out.setRGB(j, i, new Color(level, level, level).getRGB());
				} else {
					out.setRGB(j, i, colorTable[level * (colorTable.length - 1) / 255].getRGB());
				}
			}
		}
		return out;
	}

	/**
	 * The floats are scaled to levels 0..255, then drawn like bytes. The image type code chooses
	 * the scale: 1 and 6 (magnetic maps) are signed and centred on zero, from -m to +m where m is
	 * the largest absolute value, so zero is mid grey; any other code (2, intensities) runs from
	 * the smallest to the largest value. NaN and infinite values are left out of the range and
	 * drawn at level 0.
	 */
	public static BufferedImage createBufferedImage(float[] image, int width, int height, int imageType, Color[] colorTable) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (float value : image) {
			if (Float.isFinite(value)) {
				min = Math.min(min, value);
				max = Math.max(max, value);
			}
		}
		if (imageType == 1 || imageType == 6) {
			max = Math.max(Math.abs(min), Math.abs(max));
			min = -max;
		}
		byte[] levels = new byte[width * height];
		for (int k = 0; k < levels.length; k++) {
			// A flat image (max equal to min) is drawn at level 0.
			if (Float.isFinite(image[k]) && max > min) {
				levels[k] = (byte) Math.round((image[k] - min) * 255 / (max - min));
			}
		}
		return createBufferedImage(levels, width, height, colorTable);
	}
}

package fr.meldator.irap.pt.client.controller.tools.common;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

/**
 * Turns raw pixel arrays into JavaFX images by going through an in-memory PNG.
 */
public class FXImageHelper {

	/**
	 * Create a JavaFX image from an array of bytes, encoded in memory as PNG.
	 * @param image
	 * @param width
	 * @param height
	 * @param colorTable
	 */
	public static Image createImage(byte[] image, int width, int height, Color[] colorTable) throws IOException {
		Image out = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			BufferedImage buffImg = ImageHelper.createBufferedImage(image, width, height, colorTable);
			// The AWT image reaches JavaFX only as PNG bytes. Encoding and decoding them back
			// converts the image without copying pixels by hand.
			ImageIO.write(buffImg, "png", baos);
			baos.flush();
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			out = new Image(bais);
		} catch (IOException e) {
			// Encoding errors reach the caller unchanged, so out is never returned as null.
			throw e;
		}
		return out;
	}

	
	/**
	 * Create a JavaFX image from an array of floats, encoded in memory as PNG.
	 * @param image
	 * @param width
	 * @param height
	 * @param imageType
	 * @param colorTable
	 */
	public static Image createImage(float image[], int width, int height, int imageType, Color[] colorTable) throws IOException {
		Image out = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// imageType is passed through to ImageHelper, which turns the floats into pixel values.
			BufferedImage buffImg = ImageHelper.createBufferedImage(image, width, height, imageType, colorTable);
			ImageIO.write(buffImg, "png", baos);
			baos.flush();
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			out = new Image(bais);
		} catch (IOException e) {
			throw e;
		}
		return out;
	}

}

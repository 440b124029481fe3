/*
 * Builds a JavaFX round arc that draws one camera's field of view as a translucent sector around a
 * source element. The constructors fill the fields with defaults. The camera constructor also
 * takes its orientation from the camera and its center and color from the probe. Both then create
 * the arc, whose first update copies these fields onto it. The setters (setOrientation, setCenter,
 * updateSource) change fields only, so their effect reaches the arc on the next update() call.
 */
package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.spaceElement.Camera;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.utils.CoordConverter;

import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;

public class DrawingFOV {

	private Arc arc;
	private Color color;
	private double longStart;
	private double startAngle;
	private double extent;
	private double radiusInKm;
	private double centerX;
	private double centerY;

	final static String className = "FOV";
	private static double DEFAULT_RADIUS = 170000000;
	private static double FOV_TRANSPARENCY;

	static {
		FOV_TRANSPARENCY = 0.2;
	}

	public DrawingFOV() {
		this.color = Color.RED;
		this.longStart = 0;
		this.startAngle = 0;
		this.extent = 90;
		this.centerX = 0;
		this.centerY = 0;
		this.radiusInKm = DEFAULT_RADIUS;

		createFOVArc();
		arc.setId(className);
	}

	public DrawingFOV(Probe probe, Camera camera, boolean isOrientationReversed) {
		this.color = Color.RED;
		this.longStart = 0;
		this.startAngle = 0;
		this.extent = 90;
		this.centerX = 0;
		this.centerY = 0;
		this.radiusInKm = DEFAULT_RADIUS;

		// The start is the camera angle minus half the extent, so the sector is centred on
		// getAngleFov: angle 30 with extent 20 gives start 20 and length 20, covering 20 to 40.
		setOrientation(camera.getAngleFov() - camera.getExtentFov() / 2, camera.getExtentFov(), isOrientationReversed);
		updateSource(probe);

		createFOVArc();
		arc.setId(className + probe.getName() + camera.getName());
	}

	public void update() {
		double r = getRadius();
		arc.setRadiusX(r);
		arc.setRadiusY(r);
		arc.setCenterX(centerX);
		arc.setCenterY(centerY);

		// The arc start is the source's own longitude plus the start angle relative to it.
		double startLong = CoordConverter.normalizeLongitude(longStart + startAngle);
		arc.setStartAngle(startLong);
		arc.setLength(extent);

		arc.setStroke(color);

		if (color != null) {
			// The fill becomes the stroke color at alpha 0.2, replacing the transparent fill set
			// in createFOVArc.
			arc.setFill(new Color(color.getRed(), color.getGreen(), color.getBlue(), FOV_TRANSPARENCY));
		}

	}

	/**
	 * Takes color, center and starting longitude from the given source element.
	 * 
	 * @param source the element the field of view originates from
	 */
	public void updateSource(final SpaceElement source) {
		this.color = Color.web(source.getColor());
		this.centerX = source.getDisplayX();
		this.centerY = source.getDisplayY();
		// Negating y and adding π turns the direction of the source into the direction from the
		// source toward the display origin. For a source at (100, 0) this gives 180 degrees,
		// pointing left toward the origin.
		this.longStart = CoordConverter.normalizeLongitude(Math.toDegrees(Math.atan2(-centerY, centerX) + Math.PI));
	}

	private void createFOVArc() {
		this.arc = new Arc();
		this.arc.setType(ArcType.ROUND);
		this.arc.setFill(Color.TRANSPARENT);
		// This runs before the constructors call setId, because the arc does not exist until this
		// line.
		update();
	}

	public Arc getArc() {
		return arc;
	}

	public void setArc(Arc arc) {
		this.arc = arc;
	}

	private double getRadius() {
		// The radius is recomputed from the current DrawHelper scale on each update, so a zoom
		// change resizes the sector only when update() is called again.
		return CoordConverter.toEcliptic(radiusInKm * DrawHelper.INIT_SCALE * DrawHelper.getScale());
	}

	public void show() {
		// A disabled arc stays hidden even when show() is called.
		if (!arc.isDisable()) {
			this.arc.setVisible(true);
		}
	}

	public void hide() {
		this.arc.setVisible(false);
	}

	public boolean isVisible() {
		return this.arc.isVisible();
	}

	public void setOrientation(double angleView, double frustum, boolean isOrientationReversed) {
		this.extent = frustum;
		if (isOrientationReversed) {
			// Mirrors the sector across the zero direction while keeping its length: angle 20 with
			// frustum 20 gives start -40, covering -40 to -20 instead of 20 to 40.
			this.startAngle = -(angleView + frustum);
		} else {
			this.startAngle = angleView;
		}
	}

	public void setCenter(double centerX, double centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public void setDisable(boolean disable) {
		arc.setDisable(disable);
	}

	public boolean isDisable() {
		// A null arc, as after setArc(null), is reported as disabled.
		if (arc != null) {
			return arc.isDisable();
		}
		return true;
	}

}

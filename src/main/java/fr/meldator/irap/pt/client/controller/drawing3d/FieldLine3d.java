/*
 * Wraps a magnetic field line as a ribbon shape inside an Xform group that can be added to a 3D
 * scene. The constructor and setNewPoints both turn a FieldLine's points into a PolyLine3D and put
 * it in the group as its only child. The static getParkerFieldLine computes a Parker spiral from
 * the Sun to a space element's position, which callers can then pass to the constructor. Width,
 * color and solar-wind speed are stored on the instance, but only setNewPoints and the constructor
 * use them to rebuild the shape.
 */
package fr.meldator.irap.pt.client.controller.drawing3d;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldPoint;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import org.fxyz3d.geometry.Point3D;
import org.fxyz3d.shapes.composites.PolyLine3D;

public class FieldLine3d {
	private Xform     tg;
	private PolyLine3D shape;
	private Color color;
	private float        lineWidth = 100;
	private int lineWidthNb = 1;
	/**
	 * Stored but not read by any method here; -1 is its initial value until setLineWidthReference
	 * is called.
	 */
	private float lineWidthReference = -1;
	private double solarWindSpeed = 400d;
	private SpaceElement spaceElement = null;

	public FieldLine3d(FieldLine fieldLine, double solarWindSpeed, float lineWidth
			, Color color) {
		super();
		this.solarWindSpeed = solarWindSpeed;
		this.lineWidth = lineWidth;
		this.color = color;
		tg = new Xform();

		shape = generateShape(fieldLine, lineWidth, color);
		// Setting the user data to this lets code that picks the shape in the scene get back to
		// its FieldLine3d.
		shape.setUserData(this);
		tg.getChildren().add(shape);

	}

	private PolyLine3D generateShape(FieldLine fieldLine, float lineWidth, Color color) {
		List<Point3D> points = new ArrayList<>();
		for (FieldPoint fieldPoint : fieldLine.getPoints()) {
			// Field point coordinates are narrowed to float because fxyz3d's Point3D holds floats.
			points.add(new Point3D((float) fieldPoint.getX(), (float) fieldPoint.getY(), (float) fieldPoint.getZ()));
		}
		return new PolyLine3D(points, lineWidth, color, PolyLine3D.LineType.RIBBON);
	}

	/**
	 * Rebuilds the shape from scratch with the stored color, so a prior setColor only shows up
	 * after this call; the returned group is the same Xform instance every time.
	 */
	public Xform setNewPoints(FieldLine fieldLine, float lineWidth) {
		this.lineWidth = lineWidth;
		tg.getChildren().clear();
		shape = generateShape(fieldLine, lineWidth, color);
		shape.setUserData(this);
		tg.getChildren().add(shape);
		return tg;
	 }

	/**
	 * Static, so it uses the solarWindSpeed argument and never the instance field of the same
	 * name.
	 */
	public static FieldLine getParkerFieldLine(SpaceElement sp, double solarWindSpeed) {
		final double RADIUS_OF_SUN = 696340d;
		// The radial step equals one solar radius, so points are one radius apart.
		double dRadius = RADIUS_OF_SUN;
		// solar angular rotation rate (rad/s) for a rotation period of 25.38 days
		final double ROTATION_RATE = 2.8653290845717256e-06;
		FieldLine ans = new FieldLine();
		Position pos = sp.getPosition();
		// Attitude of the Sun at the current start date; att[0] and att[1] are later subtracted
		// from longitude and latitude to rotate the spiral into that frame.
		double[] att = ServiceFactory.getPositionService().getPositionElement(SpaceElementCollection.getSpaceElementWrapper().getSun(), SpaceElementCollection.getCurrentStartDate()).getAttitude();

		double[] sph = CoordConverter.toSpheric(pos.getX(), pos.getY(), pos.getZ());
		double sunEarthDist = sp.getPosition().length();

		double longValue = Math.toRadians(sph[0]);
		double latValue = Math.toRadians(sph[1]);
		// longitude of the footpoint on the photosphere, shifted by the solar rotation during propagation
		longValue += (ROTATION_RATE * (sunEarthDist - RADIUS_OF_SUN) / solarWindSpeed);

		List<FieldPoint> dataArray  = new ArrayList<>();
		// Runs only while the radius is below the element's distance, so the element's own
		// position is not a point and a distance at or below one solar radius gives an empty line;
		// with a distance of 3.5 radii the points sit at 1, 2 and 3 radii.
		for (double currentRadius = RADIUS_OF_SUN; currentRadius < sunEarthDist; currentRadius += dRadius) {
			// At the Sun's surface this gives the shifted footpoint longitude, and the shift
			// shrinks as the radius grows, so the spiral bends back toward the element's own
			// longitude.
			double longDegrees = Math.toDegrees(longValue - ROTATION_RATE * (currentRadius - RADIUS_OF_SUN) / solarWindSpeed);
			double latDegrees = Math.toDegrees(latValue);
			double[] res = CoordConverter.toCartesian(longDegrees - att[0], latDegrees - att[1], currentRadius);
			dataArray.add(new FieldPoint(res[0], res[1], res[2], 0, 0, 0));
		}
		// Reversing the list makes the returned line start at the outermost point and end at the
		// Sun, so the example above is returned as 3, 2, 1 radii.
		for (int i = dataArray.size()-1 ; i >=0; i--) {
			ans.getPoints().add(dataArray.get(i));
		}
		return ans;

	}

	/** sets the visibility of the field line */
	public void setVisible(boolean b) {
		// Guards against a missing shape; the constructor always sets one, so this matters only if
		// generation left it null.
		if (shape == null)
			return;
		shape.setVisible(b);
	}

	/** gets the visibility of the field line */
	public boolean isVisible() {
		if (shape == null)
			return false;
		return shape.isVisible();
	}


	public Color getColor() {
		return color;
	}


	public void setColor(Color color) {
		this.color = color;
	}

	public double getSolarWindSpeed() {
		return solarWindSpeed;
	}

	public void setSolarWindSpeed(double solarWindSpeed) {
		this.solarWindSpeed = solarWindSpeed;
	}

	public SpaceElement getSpaceElement() {
		return spaceElement;
	}

	public void setSpaceElement(SpaceElement spaceElement) {
		this.spaceElement = spaceElement;
	}

	/**
	 * @return the transform group holding the shape
	 */
	public Xform getTg() {
		return tg;
	}

	public float getLineWidth() {
		return lineWidth;

	}



	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getLineWidthNb() {
		return lineWidthNb;
	}

	public void setLineWidthNb(int lineWidthNb) {
		this.lineWidthNb = lineWidthNb;
	}

	public float getLineWidthReference() {
		return lineWidthReference;
	}

	public void setLineWidthReference(float lineWidthReference) {
		this.lineWidthReference = lineWidthReference;
	}

}

/*
 * Draws magnetic field lines in a JavaFX Group, using four shapes per line. These are a dashed
 * path, a solid path, a circle at the first point and a small square at the line's pfss index
 * point. updateLine reaches these shapes by position (0 to 3), so that order is fixed by
 * createPathLines. setLines replaces the lines and the sun attitude, rebuilds the shapes and the
 * group, and then drawLines projects every point and shows the shapes. getPositions converts each
 * point from Carrington to HAE angles using the sun attitude, then projects it through the first
 * planet's display methods and the current scale.
 */
package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldPoint;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;
import fr.meldator.irap.utils.CoordConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrawingFieldLines {
	protected static final Logger log = LoggerFactory.getLogger(DrawingFieldLines.class);

	private List<FieldLine> fieldLines;

	/**
	 * Holds one list of four shapes per field line, at the same index as fieldLines.
	 */
	private List<List<Shape>> fieldLinesPathes;

	private Group nodes;

	protected final static String className = "FieldLine";

	private boolean isValid;
	
	/**
	 * Sun attitude passed to CarringtonToHAE; it stays at zeros until setLines or setSunAtt
	 * changes it.
	 */
	private double[] sunAtt = {0d,0d};

	public DrawingFieldLines() {
		this(new ArrayList<FieldLine>());
	}

	public DrawingFieldLines(List<FieldLine> flist) {
		isValid = true;
		nodes = new Group();
		nodes.setId(className);
		fieldLines = flist;
		// The shapes are built here without positions, and both paths start empty and hidden. They
		// get points only from drawLines or updateLine.
		fieldLinesPathes = createPathLines(fieldLines);

		for (List<Shape> ls : fieldLinesPathes) {
			nodes.getChildren().addAll(ls);
		}
	}

	public List<double[]> getPositions(final FieldLine fl) {
		List<double[]> liste = new ArrayList<>();
		SpaceElementWrapper element = SpaceElementCollection.getSpaceElementWrapper();
		// Returns an empty list when there is no wrapper, the line has no points, or sunAtt is
		// null. updateLine then clears both paths and leaves the markers where they were.
		if (element != null && !fl.getPoints().isEmpty() && sunAtt != null) {
			for (FieldPoint fieldPoint : fl.getPoints()) {
				double[] spheric = CoordConverter.toSpheric(fieldPoint.getX(), fieldPoint.getY(), fieldPoint.getZ());
				// convert the Carrington coordinates to HAE
				double[] conv = CoordConverter.CarringtonToHAE(spheric, sunAtt);
				// Only the two angles change frame; the radius spheric[2] is kept as it was.
				double[] cart = CoordConverter.toCartesian(conv[0], conv[1], spheric[2]);
				// The first planet provides the projection into display coordinates, so the
				// wrapper must hold at least one planet.
				SpaceElement earth = element.getPlanets().get(0);
				// The scale factors are applied at call time, so after a zoom change the positions
				// are stale until updateLine runs again.
				double x = earth.computeDisplayXCoordinate(cart[0], cart[1]) * DrawHelper.INIT_SCALE * DrawHelper.getScale();
				double y = earth.computeDisplayYCoordinate(cart[0], cart[1]) * DrawHelper.INIT_SCALE * DrawHelper.getScale();
				double z = earth.computeDisplayZCoordinate(cart[2]) * DrawHelper.INIT_SCALE * DrawHelper.getScale();
				liste.add(new double[] { x, y, z });
			}
		}

		return liste;
	}

	protected void drawLines() {
		for (int i = 0; i < fieldLinesPathes.size() && i < fieldLines.size(); ++i) {
			updateLine(i);
		}
		show(true);
	}

	protected void clearLines() {
		// Only empties the list; the shapes stay in the Group.
		fieldLinesPathes.clear();
	}

	public void show(boolean isVisible) {
		for (List<Shape> l : fieldLinesPathes) {
			for (Shape s : l) {
				s.setVisible(isVisible);
			}
		}
	}

	public void hide() {
		show(false);
	}

	public void setLines(List<FieldLine> fieldLineList, double[] sunAtt) {
		log.debug("Setting drawing ecliptic plane fieldLines " + fieldLineList);
		this.fieldLines = fieldLineList;
		this.sunAtt = sunAtt;
		// A null list becomes empty, so the rebuild yields no shapes and drawLines is skipped.
		if (fieldLines == null) {
			fieldLines = new ArrayList<>();
		}
		fieldLinesPathes.clear();
		// Old shapes must leave the group before the new ones are added, or each call would stack
		// another set.
		nodes.getChildren().clear();
		fieldLinesPathes = createPathLines(fieldLines);
		for (List<Shape> ls : fieldLinesPathes) {
			nodes.getChildren().addAll(ls);
		}
		if (fieldLineList != null && !fieldLineList.isEmpty()) {
			drawLines();
		}
	}

	public Group getNodes() {
		return nodes;
	}

	/**
	 * Generates a collection of {@link List} of {@link Shape} which are used to
	 * display points of each {@link FieldLine} passed on parameters.
	 * 
	 * @param fieldLineList the {@link FieldLine} list
	 * 
	 * @return a {@link List} of {@link List} of {@link Shape}
	 */
	private static List<List<Shape>> createPathLines(List<FieldLine> fieldLineList) {

		List<List<Shape>> fLineList = new ArrayList<>();

		for (FieldLine fl : fieldLineList) {
			Color c = Color.web(fl.getColor());
			// A white-to-line-color gradient shared by the start circle and the pfss square.
			RadialGradient GRADIENT_OK = new RadialGradient(0, 0, .2, .3, 1, true, CycleMethod.NO_CYCLE,
					new Stop(0, Color.rgb(250, 250, 255)), new Stop(1, c));

			List<Shape> shapes = new ArrayList<>();

			Path pathLine = new Path();
			pathLine.setStroke(Color.web(fl.getColor()));
			pathLine.setStrokeWidth(2);
			pathLine.setStrokeLineCap(StrokeLineCap.ROUND);
			// A single entry repeats, giving dashes of 4 separated by gaps of 4.
			pathLine.getStrokeDashArray().addAll(4d);
			pathLine.setId("FLine");
			pathLine.setVisible(false);
			shapes.add(pathLine);

			Path pathLinePfss = new Path();
			pathLinePfss.setStroke(Color.web(fl.getColor()));
			pathLinePfss.setStrokeWidth(2);
			pathLinePfss.setStrokeLineCap(StrokeLineCap.ROUND);
			pathLinePfss.setId("FLinepfss");
			pathLinePfss.setVisible(false);
			shapes.add(pathLinePfss);

			Circle sub = new Circle(8, GRADIENT_OK);
			sub.setId("FieldLineSubPoint");
			shapes.add(sub);

			// Square is 8 by 8, which is why updateLine offsets it by 4 to centre it on the point.
			Rectangle trans = new Rectangle(8, 8, GRADIENT_OK);
			trans.setId("FieldLineTransPoint");
			shapes.add(trans);

			fLineList.add(shapes);
		}

		return fLineList;
	}

	public void updateLine(int i) {
		double[] old = null;
		List<Shape> item = fieldLinesPathes.get(i);

		List<double[]> position = getPositions(fieldLines.get(i));

		FieldLine fl = fieldLines.get(i);

		((Path) item.get(0)).getElements().clear();
		((Path) item.get(1)).getElements().clear();
		// Points before pfssIdx go to the dashed path and the rest to the solid path. With pfssIdx
		// 3 and six points, points 0 to 2 are dashed, point 3 closes the dashed path and starts
		// the solid one, and points 4 and 5 extend it. A negative pfssIdx makes the whole line
		// solid, and an index past the end makes it all dashed; in both cases the square is not
		// moved.
		for (int j = 0; j < position.size(); ++j) {
			double[] d = position.get(j);

			if (j == 0) {
				((Circle) item.get(2)).setCenterX(d[0]);
				((Circle) item.get(2)).setCenterY(d[1]);
			}

			if (fl.getPfssIdx() == j) {
				((Rectangle) item.get(3)).setX(d[0] - 4);
				((Rectangle) item.get(3)).setY(d[1] - 4);
				// Clearing old forces a MoveTo at the pfss point, so the solid path starts there
				// rather than drawing a segment from the previous point.
				old = null;
			}

			Path p = (Path) item.get(0);
			if (fl.getPfssIdx() <= j) {
				p = (Path) item.get(1);
			}

			if (old == null) {
				// The pfss point also ends the dashed path, joining it to the solid path.
				if (fl.getPfssIdx() == j && j > 0) {
					((Path) item.get(0)).getElements().add(new LineTo(d[0], d[1]));
				}
				p.getElements().add(new MoveTo(d[0], d[1]));
			} else {
				p.getElements().add(new LineTo(d[0], d[1]));
			}

			old = d;
		}
	}
	
	/**
	 * @return the sunAtt
	 */
	public double[] getSunAtt() {
		return sunAtt;
	}

	/**
	 * @param sunAtt the sunAtt to set
	 */
	public void setSunAtt(double[] sunAtt) {
		this.sunAtt = sunAtt;
	}
	

}

/*
 * Stand-in for the backend server: field line service.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.fieldLine.FieldLine;
import fr.meldator.irap.fieldLine.FieldLineWrapper;
import fr.meldator.irap.fieldLine.FieldPoint;
import fr.meldator.irap.fieldLine.Footpoint;
import fr.meldator.irap.fieldLine.Footpoints;
import fr.meldator.irap.fieldLine.IFieldLine;
import fr.meldator.irap.pos.Position;
import fr.meldator.irap.pos.PositionWrapper;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import jakarta.jws.WebService;

import java.util.Date;

/**
 * Stand-in for the backend server's field line service (not the real server). Below the source
 * surface (2.5 Rsun) lines follow the dipole of {@link CarringtonMapImpl}, above it a Parker
 * spiral. Points are in km in the Carrington frame, the field in G.
 */
@WebService(endpointInterface = "fr.meldator.irap.fieldLine.IFieldLine", serviceName = "FieldLineImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class FieldLineImpl implements IFieldLine {

	/**
	 * Source surface radius (Rsun)
	 */
	private static final double SOURCE_SURFACE = 2.5;
	private static final int PFSS_POINTS = 16;
	private static final int LOOP_POINTS = 40;
	private static final double ROTATION_PERIOD = 25.38;

	/**
	 * As the client calls it, radius carries the solar wind speed (km/s) and latitudes the Sun
	 * attitude [longitude, latitude] used to turn the element positions into the Carrington frame.
	 */
	@Override
	public FieldLineWrapper getPSPFSSFieldLine(SpaceElementWrapper spacecrafts, Date now, double radius,
			double[] latitudes) {
		double[][] frame = getDipoleFrame(now);
		FieldLineWrapper wrapper = new FieldLineWrapper();
		for (SpaceElement element : spacecrafts.getSpaceElements()) {
			wrapper.getFieldLines().add(computeElementLine(element, radius, latitudes, frame));
		}
		return wrapper;
	}

	/**
	 * Start points are Cartesian, in Rsun, in the Carrington frame: one line through each point for
	 * each date, grouped by date.
	 */
	@Override
	public FieldLineWrapper getPFSSGridFieldLine(PositionWrapper wrapper, Date[] dates) {
		FieldLineWrapper fieldLines = new FieldLineWrapper();
		for (Date date : dates) {
			double[][] frame = getDipoleFrame(date);
			for (Position position : wrapper.getPositions()) {
				double[] point = { position.getX(), position.getY(), position.getZ() };
				double radius = Math.sqrt(CarringtonMapImpl.dot(point, point));
				double[] local = toDipoleFrame(frame, point);
				double colatitude = Math.acos(local[2] / radius);
				double shell = radius / Math.max(Math.pow(Math.sin(colatitude), 2), 1e-9);
				FieldLine line = new FieldLine();
				if (shell <= SOURCE_SURFACE) {
					// Closed loop from one foot point to the other
					double foot = Math.asin(Math.sqrt(1.0 / shell));
					addDipolePoints(line, frame, shell, local, foot, Math.PI - foot, LOOP_POINTS);
					line.setColor("white");
				} else {
					addOpenPoints(line, frame, shell, local, colatitude);
				}
				fieldLines.getFieldLines().add(line);
			}
		}
		return fieldLines;
	}

	/**
	 * Footpoints given on the source surface (Carrington longitude, latitude) are traced down to
	 * the photosphere.
	 */
	@Override
	public Footpoints getEndFieldLineFP(Footpoints list, Date date, String parkerId, String pfssId) {
		double[][] frame = getDipoleFrame(date);
		Footpoints footpoints = new Footpoints();
		for (Footpoint footpoint : list.getFootpoints()) {
			double[] point = CoordConverter.toCartesian(footpoint.getLon(), footpoint.getLat(), SOURCE_SURFACE);
			double[] local = toDipoleFrame(frame, point);
			double colatitude = Math.acos(local[2] / SOURCE_SURFACE);
			FieldLine line = new FieldLine();
			addOpenPoints(line, frame, SOURCE_SURFACE / Math.max(Math.pow(Math.sin(colatitude), 2), 1e-9), local,
					colatitude);
			FieldPoint end = line.getPoints().get(line.getPoints().size() - 1);
			double[] spheric = CoordConverter.toSpheric(end.getX(), end.getY(), end.getZ());
			footpoints.getFootpoints().add(new Footpoint(spheric[0], spheric[1]));
		}
		return footpoints;
	}

	/**
	 * Parker spiral from the element down to the source surface (one point per solar radius), then
	 * the dipole line down to the photosphere, which starts at pfssIdx.
	 */
	private static FieldLine computeElementLine(SpaceElement element, double speed, double[] attitude,
			double[][] frame) {
		double omega = ToolHelper.getRotationFrequency(ROTATION_PERIOD);
		double sourceKm = CoordConverter.rsunToKm(SOURCE_SURFACE);
		double[] spheric = CoordConverter.toSpheric(element.getX(), element.getY(), element.getZ());
		double[] carrington = CoordConverter.HAEToCarrington(spheric, attitude);
		double distance = Math.max(spheric[2], sourceKm);
		double lat = Math.toRadians(carrington[1]);

		double sourceLon = carrington[0] + Math.toDegrees(omega * (distance - sourceKm) / speed);
		double[] sourcePoint = CoordConverter.toCartesian(sourceLon, carrington[1], SOURCE_SURFACE);
		double[] local = toDipoleFrame(frame, sourcePoint);
		double colatitude = Math.acos(local[2] / SOURCE_SURFACE);
		double sourceBr = CarringtonMapImpl.DIPOLE_FIELD * Math.cos(colatitude) / Math.pow(SOURCE_SURFACE, 3);

		FieldLine line = new FieldLine();
		for (double radius = distance; radius > sourceKm; radius -= CoordConverter.rSUN) {
			double lon = Math.toRadians(carrington[0]) + omega * (distance - radius) / speed;
			double[] radial = { Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat) };
			double[] east = { -Math.sin(lon), Math.cos(lon), 0 };
			double br = sourceBr * Math.pow(sourceKm / radius, 2);
			double bPhi = -br * omega * radius * Math.cos(lat) / speed;
			line.getPoints().add(new FieldPoint(radius * radial[0], radius * radial[1], radius * radial[2],
					br * radial[0] + bPhi * east[0], br * radial[1] + bPhi * east[1], br * radial[2]));
		}
		line.setPfssIdx(line.getPoints().size());
		addOpenPoints(line, frame, SOURCE_SURFACE / Math.max(Math.pow(Math.sin(colatitude), 2), 1e-9), local,
				colatitude);
		return line;
	}

	/**
	 * Open line of the given dipole shell, from the source surface down to the photosphere, on the
	 * side (north or south of the magnetic equator) of the point local.
	 */
	private static void addOpenPoints(FieldLine line, double[][] frame, double shell, double[] local,
			double colatitude) {
		double source = Math.asin(Math.sqrt(SOURCE_SURFACE / shell));
		double foot = Math.asin(Math.sqrt(1.0 / shell));
		if (colatitude > Math.PI / 2) {
			source = Math.PI - source;
			foot = Math.PI - foot;
		}
		addDipolePoints(line, frame, shell, local, source, foot, PFSS_POINTS);
		line.setColor(colatitude < Math.PI / 2 ? "red" : "blue");
	}

	/**
	 * Points of the dipole line r = shell * sin^2(colatitude) at the magnetic longitude of local,
	 * with colatitudes from first to last.
	 */
	private static void addDipolePoints(FieldLine line, double[][] frame, double shell, double[] local, double first,
			double last, int count) {
		double longitude = Math.atan2(local[1], local[0]);
		for (int i = 0; i < count; i++) {
			double colatitude = first + (last - first) * i / (count - 1);
			double radius = shell * Math.pow(Math.sin(colatitude), 2);
			double sin = Math.sin(colatitude);
			double cos = Math.cos(colatitude);
			double[] radial = { sin * Math.cos(longitude), sin * Math.sin(longitude), cos };
			double[] south = { cos * Math.cos(longitude), cos * Math.sin(longitude), -sin };
			double br = CarringtonMapImpl.DIPOLE_FIELD * cos / Math.pow(radius, 3);
			double bTheta = CarringtonMapImpl.DIPOLE_FIELD * sin / (2 * Math.pow(radius, 3));
			double[] position = fromDipoleFrame(frame, radial);
			double[] field = fromDipoleFrame(frame, new double[] { br * radial[0] + bTheta * south[0],
					br * radial[1] + bTheta * south[1], br * radial[2] + bTheta * south[2] });
			double km = CoordConverter.rsunToKm(radius);
			line.getPoints().add(new FieldPoint(km * position[0], km * position[1], km * position[2], field[0],
					field[1], field[2]));
		}
	}

	/**
	 * @return the axes {e1, e2, e3} of the dipole frame in the Carrington frame, e3 toward the
	 *         positive pole
	 */
	private static double[][] getDipoleFrame(Date date) {
		double[] e3 = CarringtonMapImpl.getDipoleAxis(date);
		double norm = Math.sqrt(e3[0] * e3[0] + e3[1] * e3[1]);
		double[] e1 = { -e3[1] / norm, e3[0] / norm, 0 };
		double[] e2 = { e3[1] * e1[2] - e3[2] * e1[1], e3[2] * e1[0] - e3[0] * e1[2], e3[0] * e1[1] - e3[1] * e1[0] };
		return new double[][] { e1, e2, e3 };
	}

	private static double[] toDipoleFrame(double[][] frame, double[] vector) {
		return new double[] { CarringtonMapImpl.dot(frame[0], vector), CarringtonMapImpl.dot(frame[1], vector),
				CarringtonMapImpl.dot(frame[2], vector) };
	}

	private static double[] fromDipoleFrame(double[][] frame, double[] vector) {
		double[] result = new double[3];
		for (int i = 0; i < 3; i++) {
			result[i] = vector[0] * frame[0][i] + vector[1] * frame[1][i] + vector[2] * frame[2][i];
		}
		return result;
	}
}

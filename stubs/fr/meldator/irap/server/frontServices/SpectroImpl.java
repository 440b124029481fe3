/*
 * Stand-in for the backend server: particle and radio spectrograms. Solar events laid out from the
 * dates inject particles that reach the detector along its Parker spiral (ToolHelper's spiral
 * length and propagation time), and electron beams whose radio emission drifts down the plasma
 * frequency of the Leblanc density model.
 */
package fr.meldator.irap.server.frontServices;

import fr.meldator.irap.spectro.ISpectro;
import fr.meldator.irap.spectro.Spectro;
import fr.meldator.irap.spectro.SpectroWrapper;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.utils.CoordConverter;
import fr.meldator.irap.utils.ToolHelper;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@WebService(endpointInterface = "fr.meldator.irap.spectro.ISpectro", serviceName = "SpectroImplService",
		targetNamespace = "http://frontServices.server.irap.meldator.fr/")
public class SpectroImpl implements ISpectro {

	private static final long HOUR = 3600000L;
	private static final long PARTICLE_EVENT_PERIOD = 4 * PositionImpl.DAY;
	private static final long BURST_PERIOD = 3 * HOUR;
	private static final double SOLAR_WIND_SPEED = 400;
	/**
	 * speed of the electron beams (km/s), a third of the speed of light
	 */
	private static final double BEAM_SPEED = 1e5;

	/**
	 * Flux per energy band (MeV) of particles from the solar events between the two dates, at
	 * the detector: the more so when its spiral footpoint is near the event.
	 */
	@Override
	public SpectroWrapper fetchSpectro(Date start, Date stop, String detector, Sep.Particle particle) {
		boolean proton = particle != Sep.Particle.electron;
		List<Float[]> energies = bands(proton ? 1.8 : 0.045, proton ? 100 : 4, proton ? 8 : 6);
		String body = PositionImpl.position(detector, 0) == null ? "EARTH" : detector;
		List<Long> events = StandInServer.eventTimes(start.getTime() - 3 * PositionImpl.DAY, stop.getTime(),
				PARTICLE_EVENT_PERIOD, 5);
		// per event: sunward longitude of the event, connection of the detector, spiral length (AU)
		double[][] geometry = new double[events.size()][];
		for (int event = 0; event < events.size(); event++) {
			long time = events.get(event);
			double[] position = PositionImpl.position(body, time);
			double footpoint = PositionImpl.longitude(position) + Math.toDegrees(ToolHelper.getRotationFrequency(
					PositionImpl.SIDEREAL_ROTATION)) * (Math.hypot(position[0], position[1]) - ToolHelper.getRadiusSun()) / SOLAR_WIND_SPEED;
			double source = PositionImpl.longitude(PositionImpl.position("EARTH", time))
					+ 160 * (StandInServer.random(time) - 0.5);
			double separation = CoordConverter.normalizeLatitude(footpoint - source);
			geometry[event] = new double[] { Math.pow(10, 1 + 2 * StandInServer.random(time + 1))
					* Math.exp(-separation * separation / (45 * 45)),
					ToolHelper.computeSpiralLength(SOLAR_WIND_SPEED, CoordConverter.toAU(PositionImpl.length(position)),
							PositionImpl.SIDEREAL_ROTATION) };
		}
		List<Spectro> spectra = new ArrayList<>();
		for (long time : times(start, stop, 400)) {
			List<Float> fluxes = new ArrayList<>();
			for (Float[] band : energies) {
				double energy = Math.sqrt(band[0] * band[1]);
				double flux = (proton ? 1e-3 : 1e-1) / (energy * energy);
				double decay = 6 * HOUR * Math.pow(energy / (proton ? 10 : 0.5), -0.3);
				for (int event = 0; event < events.size(); event++) {
					double onset = events.get(event) + 60000 * ToolHelper.computePropagationTime(energy,
							proton ? Sep.Particle.proton : Sep.Particle.electron, geometry[event][1]);
					if (time > onset) {
						double x = (time - onset) / decay;
						flux += geometry[event][0] / (energy * energy) * x * Math.exp(1 - x);
					}
				}
				fluxes.add((float) flux);
			}
			spectra.add(spectro(time, fluxes));
		}
		SpectroWrapper wrapper = new SpectroWrapper(energies, spectra);
		wrapper.setSplitIndexBetweenRad1Rad2(energies.size());
		return wrapper;
	}

	/**
	 * Radio spectrum per frequency band (Hz) seen by the source between the two dates: type III
	 * bursts, each beam emitting at the plasma frequency of the distance it reached. WIND gives a
	 * power spectral density (V2/Hz) on its two receivers, the others solar flux units.
	 */
	@Override
	public SpectroWrapper fetchRadioSpectro(Date start, Date stop, String detector) {
		boolean wind = "WIND".equals(detector);
		List<Float[]> frequencies;
		if (wind) {
			frequencies = bands(20e3, 1040e3, 32);
			frequencies.addAll(bands(1075e3, 13825e3, 32));
		} else if ("PSP".equals(detector)) {
			frequencies = bands(10.5e3, 19.2e6, 64);
		} else {
			frequencies = bands(2.5e3, 16e6, 64);
		}
		double[] observer = PositionImpl.position(wind ? "EARTH" : detector, start.getTime());
		double observerLongitude = observer == null ? 0 : PositionImpl.longitude(observer);
		List<Long> bursts = StandInServer.eventTimes(start.getTime() - HOUR, stop.getTime(), BURST_PERIOD, 6);
		// per burst: its strength as seen by the observer, fainter when it leaves the Sun away
		// from the observer
		double[] strengths = new double[bursts.size()];
		for (int burst = 0; burst < bursts.size(); burst++) {
			long burstTime = bursts.get(burst);
			double direction = CoordConverter.normalizeLatitude(observerLongitude
					- PositionImpl.longitude(PositionImpl.position("EARTH", burstTime))
					- 180 * (StandInServer.random(burstTime) - 0.5));
			strengths[burst] = 10 * Math.pow(10, 2 * StandInServer.random(burstTime + 1))
					* (0.2 + 0.8 * Math.pow(Math.cos(Math.toRadians(direction) / 2), 2));
		}
		List<Long> times = times(start, stop, 500);
		long step = times.size() > 1 ? times.get(1) - times.get(0) : 60000;
		// per band: background, delay (ms) for a beam to reach the distance where the plasma
		// frequency is that of the band, decay time (ms)
		double[][] bandModels = new double[frequencies.size()][];
		for (int band = 0; band < frequencies.size(); band++) {
			double frequency = Math.sqrt(frequencies.get(band)[0] * frequencies.get(band)[1]);
			bandModels[band] = new double[] { 1 + Math.sqrt(1e6 / frequency),
					1000 * (leblancDistance(frequency) - 1) * CoordConverter.rSUN / BEAM_SPEED,
					Math.max(60000 * Math.pow(1e6 / frequency, 0.7), step) };
		}
		List<Spectro> spectra = new ArrayList<>();
		for (long time : times) {
			List<Float> values = new ArrayList<>();
			for (double[] bandModel : bandModels) {
				double value = bandModel[0];
				for (int burst = 0; burst < bursts.size(); burst++) {
					double arrival = bursts.get(burst) + bandModel[1];
					if (time > arrival - step) {
						value += strengths[burst] * Math.exp(-Math.abs(time - arrival) / bandModel[2]);
					}
				}
				values.add((float) (wind ? value * 1e-16 : value * 100));
			}
			spectra.add(spectro(time, values));
		}
		SpectroWrapper wrapper = new SpectroWrapper(frequencies, spectra);
		wrapper.setSplitIndexBetweenRad1Rad2(wind ? 32 : frequencies.size());
		return wrapper;
	}

	/**
	 * Distance (solar radii) where the Leblanc electron density has the plasma frequency (Hz).
	 */
	private static double leblancDistance(double frequency) {
		double low = 1;
		double high = 400;
		for (int i = 0; i < 60; i++) {
			double r = (low + high) / 2;
			double density = 3.3e5 * Math.pow(r, -2) + 4.1e6 * Math.pow(r, -4) + 8e7 * Math.pow(r, -6);
			if (8.98e3 * Math.sqrt(density) > frequency) {
				low = r;
			} else {
				high = r;
			}
		}
		return low;
	}

	/**
	 * count ascending bands [min, max] evenly spread in log between low and high.
	 */
	private static List<Float[]> bands(double low, double high, int count) {
		List<Float[]> bands = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			bands.add(new Float[] { (float) (low * Math.pow(high / low, (double) i / count)),
					(float) (low * Math.pow(high / low, (double) (i + 1) / count)) });
		}
		return bands;
	}

	/**
	 * Sample times (ms) between the dates, whole minutes apart, about count of them.
	 */
	private static List<Long> times(Date start, Date stop, int count) {
		long step = Math.max((stop.getTime() - start.getTime()) / count / 60000, 1) * 60000;
		List<Long> times = new ArrayList<>();
		for (long time = start.getTime(); time <= stop.getTime(); time += step) {
			times.add(time);
		}
		return times;
	}

	private static Spectro spectro(long time, List<Float> values) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(time);
		Spectro spectro = new Spectro();
		spectro.setEventTime(calendar);
		spectro.setFlux(values);
		return spectro;
	}
}

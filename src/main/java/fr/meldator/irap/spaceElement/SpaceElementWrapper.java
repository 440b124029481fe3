package fr.meldator.irap.spaceElement;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wrap all SpaceElement objects.
 * 
 *
 */
@XmlRootElement
public class SpaceElementWrapper {

	/**
	 * List of Probe
	 */
	private List<Probe> probes = new ArrayList<>();

	/**
	 * List of Planet
	 */
	private List<Planet> planets = new ArrayList<>();

	/**
	 * List of Comet
	 */
	private List<Comet> comets = new ArrayList<>();

	/**
	 * Sun Object
	 */
	private Sun sun;

	/*
	 * Getters and Setters
	 */

	/**
	 * get list of {@link SpaceElement}
	 *
	 * @return the list of {@link SpaceElement}
	 */
	@XmlElement
	public List<SpaceElement> getSpaceElements() {
		// Builds a fresh list on each call, in the order sun, planets, probes, comets. Edits to it
		// do not reach the stored lists, and the sun is left out while unset.
		List<SpaceElement> elements = new ArrayList<>();
		if (sun != null) {
			elements.add(sun);
		}
		elements.addAll(planets);
		elements.addAll(probes);
		elements.addAll(comets);
		return elements;
	}

	/**
	 * get {@link SpaceElementWrapper#probes}
	 *
	 * @return the probes
	 */
	@XmlElement
	public List<Probe> getProbes() {
		return probes;
	}

	/**
	 * set {@link SpaceElementWrapper#probes}
	 *
	 * @param probes the probes to set
	 */
	public void setProbes(List<Probe> probes) {
		this.probes = probes;
	}

	/**
	 * get {@link SpaceElementWrapper#planets}
	 *
	 * @return the planets
	 */
	@XmlElement
	public List<Planet> getPlanets() {
		return planets;
	}

	/**
	 * set {@link SpaceElementWrapper#planets}
	 *
	 * @param planets the planets to set
	 */
	public void setPlanets(List<Planet> planets) {
		this.planets = planets;
	}

	/**
	 * get {@link SpaceElementWrapper#comets}
	 *
	 * @return the comets
	 */
	@XmlElement
	public List<Comet> getComets() {
		return comets;
	}

	/**
	 * set {@link SpaceElementWrapper#comets}
	 *
	 * @param comets the comets to set
	 */
	public void setComets(List<Comet> comets) {
		this.comets = comets;
	}

	/**
	 * get {@link SpaceElementWrapper#sun}
	 *
	 * @return the sun
	 */
	public Sun getSun() {
		return sun;
	}

	/**
	 * set {@link SpaceElementWrapper#sun}
	 *
	 * @param sun the sun to set
	 */
	public void setSun(Sun sun) {
		this.sun = sun;
	}

	/*
	 * other functions
	 */

	/**
	 * Search {@link Probe} object with a contains name
	 * 
	 * @param name name of the {@link Probe} we seek
	 * @return the associate {@link Probe}
	 */
	public Probe getProbe(String name) {
		for (Probe probe : probes) {
			// Uses a case-sensitive substring match, and the first probe in list order whose name
			// contains the text wins. A short text can therefore match several probes, and every
			// probe name must be non-null.
			if (probe.getName().contains(name))
				return probe;
		}
		return null;
	}

	/**
	 * Search {@link Probe} object with its id
	 * 
	 * @param id id of the {@link Probe} we seek
	 * @return the associate {@link Probe}
	 */
	public Probe getProbe(int id) {
		// Returns the first probe with that id, or null if there is none.
		for (Probe probe : probes) {
			if (probe.getId() == id)
				return probe;
		}
		return null;
	}

	/**
	 * Search {@link Planet} object with a contains name
	 * 
	 * @param name name of the {@link Planet} we seek
	 * @return the associate {@link Planet}
	 */
	public Planet getPlanet(String name) {
		for (Planet planet : planets) {
			// Uses the same first-match substring rule as getProbe(String).
			if (planet.getName().contains(name))
				return planet;

		}
		return null;
	}

	/**
	 * Search {@link Comet} object with a contains name
	 * 
	 * @param name name of the {@link Comet} we seek
	 * @return the associate {@link Comet}
	 */
	public Comet getComet(String name) {
		for (Comet comet : comets) {
			// Uses the same first-match substring rule as getProbe(String).
			if (comet.getName().contains(name))
				return comet;
		}
		return null;
	}

	/**
	 * Search {@link Comet} object with its id
	 * 
	 * @param id id of the {@link Comet} we seek
	 * @return the associate {@link Comet}
	 */
	public Comet getComet(int id) {
		for (Comet comet : comets) {
			if (comet.getId() == id)
				return comet;
		}
		return null;
	}
}

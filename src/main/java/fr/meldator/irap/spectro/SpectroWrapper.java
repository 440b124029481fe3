/*
 * Holds a spectrogram for transfer as XML: one shared list of energy or frequency bands plus
 * time-stamped flux rows (Spectro) whose values line up with those bands. The wrapper keeps a
 * cached minimum and maximum over the strictly positive fluxes. These are recomputed whenever the
 * rows are supplied through the two-argument constructor or setTimedFluxes, and again on read
 * while they still hold their sentinels. getNearestFromTime picks the row whose time is closest to
 * a requested instant.
 */
package fr.meldator.irap.spectro;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@XmlRootElement
public class SpectroWrapper {

	private List<Float[]> energyList;
	private List<Spectro> timedFluxes;
	private Float minValue = Float.MAX_VALUE;
	private Float maxValue = Float.MIN_VALUE;
	/**
	 * Index in energyList of the first band of the second receiver (WIND RAD2)
	 */
	private int splitIndexBetweenRad1Rad2;

	public SpectroWrapper() {
		energyList = new ArrayList<>();
		timedFluxes = new ArrayList<>();
	}

	public SpectroWrapper(final List<Float[]> energyList, final List<Spectro> timedFluxes) {
		this.energyList = energyList;
		this.timedFluxes = timedFluxes;
		computeMinMax();
	}

	/**
	 * Zero, negative and null flux lists are skipped. If no positive value exists, both fields
	 * keep their sentinels: minValue stays Float.MAX_VALUE, and maxValue stays Float.MIN_VALUE,
	 * the smallest positive float.
	 */
	private void computeMinMax() {
		minValue = Float.MAX_VALUE;
		maxValue = Float.MIN_VALUE;
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;

		for (Spectro e : timedFluxes) {
			if (e.getFlux() != null) {
				for (Float f : e.getFlux()) {
					if (f > 0) {
						if (f > max) {
							max = f;
						}

						if (f < min) {
							min = f;
						}
					}
				}
			}
		}

		maxValue = max;
		minValue = min;
	}

	/**
	 * Assumes the rows are in ascending time order. It stops at the first row later than toFind
	 * and compares that row with the row just before it. An empty list returns null. If every row
	 * is at or before toFind, the last row is returned. Example: with times 10, 20 and 30 and
	 * toFind 22, prec is 20 and next is 30; the differences are 2 and 8, so the method returns 20.
	 * On an equal distance, next wins.
	 */
	public Spectro getNearestFromTime(final Calendar toFind) {
		Spectro prec = timedFluxes.isEmpty() ? null : timedFluxes.get(0);
		Spectro next = null;
		for (Spectro s : timedFluxes) {
			if (s.getEventTime().after(toFind)) {
				next = s;
				break;
			}
			prec = s;
		}

		if (next == null) {
			return prec;
		}
		final Long precDiff = Math.abs(prec.getEventTime().getTimeInMillis() - toFind.getTimeInMillis());
		final Long nextDiff = Math.abs(next.getEventTime().getTimeInMillis() - toFind.getTimeInMillis());

		if (precDiff < nextDiff) {
			return prec;
		}

		return next;
	}

	@XmlElement
	public List<Float[]> getEnergyList() {
		return energyList;
	}

	public void setEnergyList(List<Float[]> energyList) {
		this.energyList = energyList;
	}

	@XmlElement
	public List<Spectro> getTimedFluxes() {
		return timedFluxes;
	}

	public void setTimedFluxes(List<Spectro> timedFluxes) {
		this.timedFluxes = timedFluxes;
		computeMinMax();
	}

	@XmlElement
	public Float getMinValue() {
		// A value still equal to the sentinel means the rows were never scanned or held no
		// positive flux, so the scan is run again before returning.
		if (minValue == Float.MAX_VALUE) {
			computeMinMax();
		}
		return minValue;
	}


	@XmlElement
	public Float getMaxValue() {
		if (maxValue == Float.MIN_VALUE) {
			computeMinMax();
		}
		return maxValue;
	}

	public int getSplitIndexBetweenRad1Rad2() {
		return splitIndexBetweenRad1Rad2;
	}

	public void setSplitIndexBetweenRad1Rad2(int splitIndexBetweenRad1Rad2) {
		this.splitIndexBetweenRad1Rad2 = splitIndexBetweenRad1Rad2;
	}

}

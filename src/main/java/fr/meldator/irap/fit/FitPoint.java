/*
 * Serializable sample pairing a Long time with a Double elongation; both stay null under the
 * no-arg constructor.
 */
package fr.meldator.irap.fit;

import java.io.Serializable;

public class FitPoint implements Serializable{

	private static final long serialVersionUID = 1L;
	private Long time;
	private Double elongation;
	
	public FitPoint(){
		
	}
	
	/**
	 * Stores both boxed values as given, null included.
	 */
	public FitPoint(Long time, Double elongation){
		this.setTime(time);
		this.setElongation(elongation);
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Double getElongation() {
		return elongation;
	}

	public void setElongation(Double elongation) {
		this.elongation = elongation;
	}
}

/*
 * Connects JavaFX string properties of a view to a JMapCompute instance and moves values between
 * them and Radial objects. update parses the speed and beta text into jMapCompute, while
 * updateView and updateViewFromFit push computed values back as one-decimal strings. updateRadial
 * and updateViewFrom copy settings to and from a Radial. The tool chosen through setJMapTool
 * decides whether updateRadial writes speed, start time and the SSE extent.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.fit.Fit;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.Radial;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMapRadialModel {
	protected final static Logger log = LoggerFactory.getLogger(JMapRadialModel.class);
	
	/**
	 * Extent written to the radial and shown in the view whenever the CME type is SSE.
	 */
	private static double EXTENT_SSE = 60.0;

	/**
	 * Public and shared. The JMapPosition holding the observer and start date is reached through
	 * it.
	 */
	public JMapCompute jMapCompute = new JMapCompute();

	// View properties
	private StringProperty cmeType = new SimpleStringProperty();
	private StringProperty speed = new SimpleStringProperty();
	private StringProperty extent = new SimpleStringProperty();
	private StringProperty beta = new SimpleStringProperty();
	private StringProperty southPa = new SimpleStringProperty();
	private StringProperty northPa = new SimpleStringProperty();
	private StringProperty centralPa = new SimpleStringProperty();
	
	private IToolController.JMapTool jMapTool;

	
	// To update jmap Compute from view
	public void update() {
		// Speed and beta are stored before updateLongStart, so the start longitude is recomputed
		// after both inputs change.
		jMapCompute.setSpeedSolarWind(Formatter.toDouble(speed.getValue()));
		jMapCompute.setBetaStart(Formatter.toDouble(beta.getValue()));
		jMapCompute.updateLongStart();
	}
	
	public void clearView() {
		// Only speed and beta are cleared. Extent, CME type and position angles keep their text.
		setSpeed(null);
		setBeta(null);
	}
	
	
	public void updateRadial(Radial radial) {
		radial.setLinkcatMode(jMapCompute.isLinkcatMode());
		// Requires the JMapPosition to have an in-situ observer, since its name is read directly.
		radial.setObs(jMapCompute.getJMapPosition().getObsInSitu().getName());
		radial.setCmeType(jMapCompute.getCmeType());
		radial.setLongStartT(jMapCompute.getLongStart());

		// In INSITU mode only linkcat mode, observer, CME type and start longitude are copied. A
		// null tool counts as not INSITU.
		if(jMapTool != IToolController.JMapTool.INSITU) {
			radial.setSpeedSolarWind(jMapCompute.getSpeedSolarWind());
			radial.setStartTime(jMapCompute.getJMapPosition().getStartTime());

			if (jMapCompute.getCmeType().equals(CMEType.SSE)) {
	    		radial.setExtentCME(EXTENT_SSE);
	    	}
		}
	}
	
	/**
	 * Update view from radial
	 */
	public void updateViewFrom(Radial radial) {
		// Copies the times into the existing Date objects in place, so holders of getSunTime or
		// getStartTime see the radial's values.
		jMapCompute.getSunTime().setTime(radial.getSunTime().getTimeInMillis());
		jMapCompute.getJMapPosition().getStartTime().setTime(radial.getStartTime().getTimeInMillis());
		jMapCompute.setLongStart(radial.getLongStartT());
		jMapCompute.setSpeedSolarWind(radial.getSpeedSolarWind());
		
		// A radial without a drag model clears any drag model left in jMapCompute.
		if(radial.isDragModel()) {
			jMapCompute.setDragModel(radial.getInnerDragModel());
		}
		else {
			jMapCompute.setDragModel(null);
		}
		
		setSpeed(Formatter.toDecimal1D(radial.getSpeedSolarWind()));
		setExtent(radial.getExtentCME().doubleValue());
	}
	

	/**
	 * A negative index means no fit is selected and leaves the position angles as they were.
	 * Otherwise the fit catalog is read at that index.
	 */
	public void updateViewFromFit(int selectedFitIndex) {
		updateView();
		if (jMapCompute.getCmeType().equals(CMEType.SSE)) {
			setExtent(EXTENT_SSE);
		}
		
		if(selectedFitIndex >= 0) {
			Fit fit = jMapCompute.getFitCatalog().get(selectedFitIndex);
			setCentralPa(fit.getCentralPa());
			setNorthPa(fit.getNorthPa());
			setSouthPa(fit.getSouthPa());
		}
	}
	
	public void updateView() {
		setCmeType(jMapCompute.getCmeType().getName());
		setBeta(jMapCompute.getBetaStart());
		setSpeed(jMapCompute.getSpeedSolarWind());
		
		// Recomputes the start longitude and unbinds the start date each time the view is
		// refreshed from the computation.
		jMapCompute.updateLongStart();
		jMapCompute.getJMapPosition().unbindStartDate();
	}
	
	public void updateViewInSitu() {
		setCmeType(jMapCompute.getCmeType().getName());
		// Beta is shown only once a computation exists. The CME type is always shown.
		if(jMapCompute.isComputed()) {
			setBeta(jMapCompute.getBetaStart());
		}
	}
	
	
	public StringProperty getExtent() {
		return extent;
	}

	public void setExtent(String extent) {
		this.extent.set(extent);
	}
	
	public void setExtent(double extent) {
		this.extent.set(Formatter.toDecimal1D(extent));
	}
	

	public StringProperty getSpeed() {
		return speed;
	}
	
	public void setSpeed(String speed) {
		this.speed.set(speed);
	}

	public void setSpeed(double speed) {
		this.speed.set(Formatter.toDecimal1D(speed));;
	}

	public StringProperty getBeta() {
		return beta;
	}

	
	public void setBeta(String beta) {
		this.beta.set(beta);
	}
	
	public void setBeta(double beta) {
		this.beta.set(Formatter.toDecimal1D(beta));;
	}

	public IToolController.JMapTool getJMapTool() {
		return jMapTool;
	}

	public void setJMapTool(IToolController.JMapTool jMapTool) {
		this.jMapTool = jMapTool;
		
		// Switching tools resets only the displayed CME type, not the type held in jMapCompute.
		setCmeType(CMEType.FIXED_POINT.getName());
	}

	public StringProperty getCmeType() {
		return cmeType;
	}
	



	public void setCmeType(String cmeType) {
		this.cmeType.set(cmeType);
	}

	public StringProperty getSouthPa() {
		return southPa;
	}
	
	public void setSouthPa(double angle) {
		this.southPa.set(Formatter.toDecimal1D(angle));
	}
	
	public StringProperty getNorthPa() {
		return northPa;
	}
	
	public void setNorthPa(double angle) {
		this.northPa.set(Formatter.toDecimal1D(angle));
	}
	
	public StringProperty getCentralPa() {
		return centralPa;
	}
	
	public void setCentralPa(double angle) {
		this.centralPa.set(Formatter.toDecimal1D(angle));
	}

}

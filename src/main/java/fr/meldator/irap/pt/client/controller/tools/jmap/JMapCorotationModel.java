/*
 * Holds the text properties a view binds to for speed, rotation period, blob interval and beta,
 * and moves values between them, the JMapCompute instance it owns and a Corotation object. update
 * parses the fields into the computation, updateView writes computed values back, and
 * updateCorotation and updateViewFrom copy values to and from a Corotation.
 */
package fr.meldator.irap.pt.client.controller.tools.jmap;

import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.tools.IToolController;
import fr.meldator.irap.tool.corotation.Corotation;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMapCorotationModel {
	protected final static Logger log = LoggerFactory.getLogger(JMapCorotationModel.class);
	
	public JMapCompute jMapCompute = new JMapCompute();

	private StringProperty speed = new SimpleStringProperty();
	private StringProperty rotPeriod = new SimpleStringProperty();//rotation period
	private StringProperty blobsTimeInterval = new SimpleStringProperty();
	private StringProperty beta = new SimpleStringProperty();
	private IToolController.JMapTool jMapTool;
	
	//region updateView methods
    //update inputs
	public void update() {
		jMapCompute.setSpeedSolarWind(Formatter.toDouble(speed.getValue()));
		jMapCompute.setBetaStart(Formatter.toDouble(beta.getValue()));
		// The value is converted to a Double and truncated by intValue, so 7.9 hours becomes 7.
		jMapCompute.setBlobsInterval(Formatter.toDouble(blobsTimeInterval.getValue()).intValue());
		// Must come after setBetaStart, because the start longitude is derived from the beta just
		// set.
		jMapCompute.updateLongStart();
	}
	
	public void updateBlobsInt() {
		jMapCompute.setBlobsInterval(Formatter.toDouble(blobsTimeInterval.getValue()).intValue());
	}
	
	public void clearView() {
        setSpeed(null);
        setBeta(null);
    }

    public void updateCorotation(Corotation corotation) {
        // Initialize corotation
        corotation.setLongStartT(jMapCompute.getLongStart());
        
        // The start longitude is always copied; speed and start time only when the tool is not
        // INSITU.
        if (jMapTool != IToolController.JMapTool.INSITU) {
            corotation.setSpeedSolarWind(jMapCompute.getSpeedSolarWind());
            corotation.setStartTime(jMapCompute.getJMapPosition().getStartTime());
        }
    }
    
    public void updateViewFrom(Corotation corotation) {
    	// The times are written into the existing Date objects rather than replacing them, so
    	// every holder of those objects sees the change.
    	jMapCompute.getSunTime().setTime(corotation.getSunTime().getTimeInMillis());
 		jMapCompute.getJMapPosition().getStartTime().setTime(corotation.getStartTime().getTimeInMillis());
 		jMapCompute.setLongStart(corotation.getLongStartT());
 		jMapCompute.setSpeedSolarWind(corotation.getSpeedSolarWind());
 		jMapCompute.setRotationPeriod(corotation.getRotationPeriod());
 		jMapCompute.setDistStart(corotation.getRadialDistanceStart());
 		//update view fields
 		setSpeed(Formatter.toDecimal1D(corotation.getSpeedSolarWind()));
 		setRotPeriod(corotation.getRotationPeriod());
    }
    
	//regions updatesView methods depending on the current tool
	public void updateView() {
		// Recomputes the start longitude from the current beta before the beta and speed fields
		// are rewritten.
		jMapCompute.updateLongStart();
		jMapCompute.getJMapPosition().unbindStartDate();
		setBeta(jMapCompute.getBetaStart());
		setSpeed(jMapCompute.getSpeedSolarWind());
	}
	
	public void updateViewInSitu() {
		// The beta field changes only while isComputed is true, otherwise the last text stays.
		if (jMapCompute.isComputed())
			setBeta(jMapCompute.getBetaStart());
	}
	
	//region getters and setters
	public StringProperty getRotPeriod() {	return rotPeriod; }

	public void setRotPeriod(String rotPeriod) { this.rotPeriod.set(rotPeriod); }
	
	/**
	 * Uses Formatter.toDecimal, unlike the other numeric setters, which use toDecimal1D.
	 */
	public void setRotPeriod(double rotPeriod) { this.rotPeriod.set(Formatter.toDecimal(rotPeriod)); }

	public StringProperty getBlobsTimeInterval() {return blobsTimeInterval;}

	public void setBlobsTimeInterval(String hours) {this.blobsTimeInterval.set(hours);}
	
	public void setBlobsTimeInterval(double hours) {this.blobsTimeInterval.set(Formatter.toDecimal1D(hours));}

	public StringProperty getSpeed() {return speed;	}

	public void setSpeed(String speed) {this.speed.set(speed);}
	
	public void setSpeed(double speed) {this.speed.set(Formatter.toDecimal1D(speed));}
	
	public StringProperty getBeta() {return beta;}

	public void setBeta(String beta) {this.beta.set(beta);}
	
	public void setBeta(double beta) {this.beta.set(Formatter.toDecimal1D(beta));}
	
	public IToolController.JMapTool getJMapTool() {
		return jMapTool;
	}
	
	public void setJMapTool(IToolController.JMapTool jMapTool) {
		this.jMapTool = jMapTool;
	}
}

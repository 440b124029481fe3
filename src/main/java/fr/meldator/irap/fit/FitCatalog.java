/*
 * XML-bindable list of Fit records with a lookup that finds the fit nearest in time.
 */
package fr.meldator.irap.fit;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@XmlRootElement
public class FitCatalog{
	
	private List<Fit> fits;
	
	public FitCatalog(){
		fits = new ArrayList<>();
	}

	public FitCatalog(List<Fit> fits){
		this.fits = fits;
	}

	@XmlElement(name = "fits")
	public List<Fit> getFits() {
		return fits;
	}

	public void setFits(List<Fit> fits) {
		this.fits = fits;
	}

	/**
	 * Assumes the fits are sorted by sunTime: before ends as the last fit not after the query and
	 * after as the first one past it, and a tie goes to after. Example: with fits at 10:00 and
	 * 11:00 and a query at 10:40, the gaps are 40 and 20 minutes, so 11:00 is returned. An empty
	 * list gives null, and a query past every fit gives the last fit.
	 */
	public Fit getNearestFromTime(Calendar calendar) {
		
		Fit before = fits.isEmpty() ? null : fits.get(0);
		Fit after = null;
		for(Fit f:fits){
			if(f.getSunTime().after(calendar)){
				after = f;
				break;
			}
			before = f;
		}
		if(after == null) {
			return before;
		}
		Long m1 = Math.abs(before.getSunTime().getTimeInMillis()-calendar.getTimeInMillis());
		Long m2 = Math.abs(after.getSunTime().getTimeInMillis()-calendar.getTimeInMillis());
		return m1 < m2 ? before : after;
	}
}

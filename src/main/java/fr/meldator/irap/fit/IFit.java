/*
 * SOAP web service contract in RPC style: two operations fetch a FitCatalog for a time window, one
 * filtered by a flag, a CMEType and an instrument and the other by a spacecraft; two more fetch
 * FitImages for a date.
 */
package fr.meldator.irap.fit;

import fr.meldator.irap.tool.radial.CMEType;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IFit {

	@WebMethod
	FitCatalog fetchFitsCME(Date startTime, Date stopTime, boolean toI, 
			CMEType type, String instrument);
	
	@WebMethod
	FitCatalog fetchFitsCIR(Date startTime, Date stopTime, String spacecraft);
	
	@WebMethod
	FitImages fetchImagesCME(Date date, String instrument);
	
	@WebMethod
	FitImages fetchImagesCIR(Date date, String spacecraft);
	
}

/*
 * SOAP web service contract in RPC style. Two operations return flares for a date range, one of
 * them also filtered by CME type and observer, and a third returns a flux series for a spacecraft
 * and instrument.
 */
package fr.meldator.irap.flare;

import fr.meldator.irap.tool.radial.CMEType;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IFlare {
	
	
	@WebMethod
	public FlareWrapper fetchFlares(Date startDate, Date stopDate);
	
	@WebMethod
	public FlareWrapper fetchLinkcatFlares(
		Date startDate, Date endDate,CMEType cmeType, String observer
	);
	
	@WebMethod
    public FlareFluxWrapper getFlux(String spacecraft, String instrument, Date startDate, Date endDate);
}

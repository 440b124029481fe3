/*
 * SOAP RPC-style contract whose two operations take identical probe, instrument and date-range
 * arguments and both return a JMap. The caller picks the behaviour only by which operation it
 * calls.
 */
package fr.meldator.irap.map;

import fr.meldator.irap.spaceElement.Probe;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService()
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IJMap {
	
	@WebMethod
	public JMap getJMap(Probe probe, String instrument, Date startDate, Date endDate);
	
	@WebMethod
	public JMap getDefaultJMap(Probe probe, String instrument, Date startDate, Date endDate);
}

/*
 * SOAP RPC-style contract for fetching a map by date and type, the catalog of available types, and
 * a footpoint line for a date.
 */
package fr.meldator.irap.map;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface ICarringtonMap {
	
	@WebMethod
	public CarringtonMap getCarringtonMap(Date date, CarringtonMapType carringtonMapType);
	
	@WebMethod
	public CarringtonMapCatalog getCarringtonMapCatalog();
	
	@WebMethod
	public HCSLine getHCSLine(Date date);
	
}

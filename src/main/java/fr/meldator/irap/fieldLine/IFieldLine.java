/*
 * SOAP web service contract in RPC style: two operations return a FieldLineWrapper, built either
 * from spacecraft, a date, a radius and latitudes or from a position and dates; a third takes a
 * Footpoints list, a date and two ids and returns Footpoints.
 */
package fr.meldator.irap.fieldLine;

import fr.meldator.irap.pos.PositionWrapper;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IFieldLine {
	
	@WebMethod
	FieldLineWrapper getPSPFSSFieldLine(SpaceElementWrapper spacecrafts, Date now, double radius, double[] latitudes);
	
	
	@WebMethod
	FieldLineWrapper getPFSSGridFieldLine(PositionWrapper wrapper, Date[] dates);


	@WebMethod
	Footpoints getEndFieldLineFP(Footpoints list, Date date, String parkerId, String pfssId);

}

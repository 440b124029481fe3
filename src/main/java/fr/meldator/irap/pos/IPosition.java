/*
 * Declares the SOAP web service contract, in RPC style, that the client calls for positions and
 * orbits of space elements at a date, for comets available over a time window, and for a probe's
 * instruments by numeric id.
 */
package fr.meldator.irap.pos;

import fr.meldator.irap.spaceElement.Instruments;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService
@SOAPBinding(style=SOAPBinding.Style.RPC)
public interface IPosition {
	
	
	@WebMethod
	public SpaceElement getPositionElement(SpaceElement el, Date d);
	
	@WebMethod
	public SpaceElement getHEEQPositionElement(SpaceElement el, Date d);
	
	/**
	 * Unlike getPositionElement, this takes no date, so the element passed in has to carry
	 * whatever the service needs.
	 */
	@WebMethod
	public SpaceElement getPositionsElement(SpaceElement el);

	@WebMethod
	public SpaceElementWrapper getOrbits(Date deltaT);
	
	@WebMethod
	public SpaceElementWrapper getOrbitElements(SpaceElementWrapper el, Date deltaT);
	
	@WebMethod
	public SpaceElementWrapper getAvailableComets(final Date start, final Date end, SpaceElement dataset, long stepTime);
	
	@WebMethod
	public Instruments getProbeInstruments(final int spaceObsId);
}

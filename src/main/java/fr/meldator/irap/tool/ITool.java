/*
 * Declares the RPC-style SOAP service for the propagation tools. Three methods take one Radial,
 * Corotation or Sep input plus an observing SpaceElement and return the matching *End result.
 * Three catalog queries return radial or corotation catalogs for a date range and observer,
 * filtered by a dead-time limit. Two further calls report a version string and a date.
 */
package fr.meldator.irap.tool;

import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationCatalog;
import fr.meldator.irap.tool.corotation.CorotationEnd;
import fr.meldator.irap.tool.radial.CMEType;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialCatalog;
import fr.meldator.irap.tool.radial.RadialEnd;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.SepEnd;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface ITool {

	@WebMethod
	public RadialEnd computeRadial(Radial radial, SpaceElement observer);

	@WebMethod
	public CorotationEnd computeCorotation(Corotation corotation, SpaceElement observer);

	@WebMethod
	public SepEnd computeSep(Sep sep, SpaceElement observer);

	@WebMethod
	public RadialCatalog getRadialCatalog(Date start, Date end, int expansionModel, CMEType cme, String observer, double maxDeadTime);

	@WebMethod
	public RadialCatalog getLinkcatCatalog(Date startDate, Date endDate, CMEType cme, String observer,
			double maxDeadTime);

	@WebMethod
	public CorotationCatalog getCorotationCatalog(Date start, Date end, int expansionModel, String observer,
			double maxDeadTime);

	@WebMethod
	public String getVersion();

	@WebMethod
	public Date getDate();

}

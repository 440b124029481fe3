package fr.meldator.irap.shock;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

/**
 * This interface define the shock webservice
 *
 */
@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IShock {

	/**
	 * fetch a list of ShockWave
	 * 
	 * @param startTime
	 * @param endTime
	 */
	@WebMethod
	public ShockWrapper fetchShocks(Date startTime, Date endTime);

	/**
	 * fetch the list of 3D shockwave events
	 */
	@WebMethod
	public Shockwave3dEvents fetchShockwaves3dList();

	/**
	 * fetch Shockwave by its time
	 * 
	 * @param time
	 */
	@WebMethod
	public Shockwave3dEvent fetchShockwave3d(Date time);
}

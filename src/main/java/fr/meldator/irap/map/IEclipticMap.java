/*
 * SOAP RPC-style contract offering one date-and-mode query in two forms: an EclipticMap with
 * header and data, or an AWT Image.
 */
package fr.meldator.irap.map;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.awt.Image;
import java.util.Date;

@WebService()
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IEclipticMap {
	
	@WebMethod
	public EclipticMap getEclipticMap(Date date, String mode);
	
	@WebMethod
	public Image getEclipticImage(Date date, String mode);
}

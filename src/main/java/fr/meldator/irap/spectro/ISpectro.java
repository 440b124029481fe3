/*
 * Declares the RPC-style SOAP service that returns spectrogram data as a SpectroWrapper for a time
 * window and detector, with an optional particle filter.
 */
package fr.meldator.irap.spectro;

import fr.meldator.irap.tool.sep.Sep;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface ISpectro {
	
	@WebMethod
	public SpectroWrapper fetchSpectro(Date start, Date stop, String detector, Sep.Particle particle);

	public SpectroWrapper fetchRadioSpectro(Date start, Date stop, String detector);

}

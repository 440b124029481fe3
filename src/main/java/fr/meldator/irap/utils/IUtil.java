package fr.meldator.irap.utils;

import fr.meldator.irap.vplot.DateRangeWrapper;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

/**
 * WebService interface for utility requests (data coverage). <br>
 * 
 */
@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IUtil {
	
	/**
	 * Takes parameter ids as one string and returns their date coverage.
	 */
	@WebMethod
	DateRangeWrapper getCoverage(String paramIds);
}

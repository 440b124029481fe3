/*
 * Declares two RPC-style SOAP operations, each taking a start and end date: one returns solar
 * speeds for a station, the other date ranges, both in wrapper objects.
 */
package fr.meldator.irap.vplot;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import java.util.Date;

/**
 * Web Service Interface
 */

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IVPlot {
    @WebMethod
    public SolarSpeedWrapper fetchSolarSpeeds(Date start, Date end, String station);
    @WebMethod
    public DateRangeWrapper fetchDateRanges(Date start, Date end, String windowString, String instrument, String outputType);
}

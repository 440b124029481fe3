/*
 * Stand-in: small replacement for the EPN-TAP client library's connection class, which no package
 * registry serves. Written from its callers in this project; it offers only the members they use.
 */
package eu.omp.irap.vespa.epntapclient;

import eu.omp.irap.vespa.epntapclient.granule.Granule;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sends ADQL queries to the synchronous endpoint of a TAP service and reads the VOTable answer.
 */
public class EpnTapConnection {

	/**
	 * Send a query to {@code <tapUrl>/sync} and read the granules of its answer
	 * @param tapUrl base URL of the TAP service
	 * @param adql the ADQL query
	 * @return one granule per row of the answer's table
	 * @throws Exception if the service cannot be reached, answers with an HTTP error, reports a
	 *         query error or sends no VOTable
	 */
	public List<Granule> sendADQLQuery(String tapUrl, String adql) throws Exception {
		String query = "REQUEST=doQuery&LANG=ADQL&FORMAT=votable&QUERY="
				+ URLEncoder.encode(adql, StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(tapUrl + "/sync").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(query.getBytes(StandardCharsets.UTF_8));
		Document votable;
		int code;
		try {
			code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("TAP service answered HTTP " + code);
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			votable = factory.newDocumentBuilder().parse(in);
		} finally {
			connection.disconnect();
		}
		checkStatus(votable);
		if (code >= 400) {
			throw new IOException("TAP service answered HTTP " + code);
		}
		return readGranules(votable);
	}

	/**
	 * A TAP service reports a failed query by an INFO QUERY_STATUS=ERROR in the answer's RESOURCE.
	 */
	private static void checkStatus(Document votable) throws IOException {
		NodeList infos = votable.getElementsByTagNameNS("*", "INFO");
		for (int i = 0; i < infos.getLength(); i++) {
			Element info = (Element) infos.item(i);
			if ("QUERY_STATUS".equals(info.getAttribute("name")) && "ERROR".equals(info.getAttribute("value"))) {
				throw new IOException("TAP query error: " + info.getTextContent().trim());
			}
		}
	}

	private static List<Granule> readGranules(Document votable) {
		List<Granule> granules = new ArrayList<>();
		NodeList tables = votable.getElementsByTagNameNS("*", "TABLE");
		if (tables.getLength() == 0) {
			return granules;
		}
		Element table = (Element) tables.item(0);
		NodeList fields = table.getElementsByTagNameNS("*", "FIELD");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < fields.getLength(); i++) {
			names.add(((Element) fields.item(i)).getAttribute("name"));
		}
		NodeList rows = table.getElementsByTagNameNS("*", "TR");
		for (int i = 0; i < rows.getLength(); i++) {
			NodeList cells = ((Element) rows.item(i)).getElementsByTagNameNS("*", "TD");
			Map<String, String> columns = new HashMap<>();
			for (int j = 0; j < cells.getLength() && j < names.size(); j++) {
				columns.put(names.get(j), cells.item(j).getTextContent());
			}
			granules.add(new Granule(columns));
		}
		return granules;
	}
}

package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import velriria.impex.v0.EnumMission;
import velriria.impex.v0.MethodsAMDA;

import eu.omp.irap.vespa.epntapclient.EpnTapConnection;
import eu.omp.irap.vespa.epntapclient.granule.Granule;
import eu.schudt.javafx.controls.calendar.DatePicker;

import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.common.DesktopBrowser;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.pt.client.services.constant.CONFIG;

import jakarta.xml.ws.Holder;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.scene.control.ChoiceBox;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to call external services (MEDOC, AMDA, APIS)
 */
public class ExternalLinks {


	private static final Logger log = LoggerFactory.getLogger(ExternalLinks.class);

	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); 	

	private static final SimpleDateFormat dateFormatNoZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
	
	// Time out in ms of request on AMDA
	private static long timeOut = 30000;
	
	// Wait in ms between two status requests on AMDA
	private static long waitStep = 1000;
	
	// Julian date of January 1st 1970
	private static double DURATION_JDto70 = 2440587.5;
	
	// Number of milliseconds in a day
	private static long DAYS2MILLI = 86400000; //24 * 60 * 60 * 1000

	
	/**
	 * Open in the browser an AMDA plot centered on the given date
	 *  @param dateTime Center date of the plot
	 *  @param duration Duration of the plot in seconds
	 *  @param mission AMDA mission
	 *  @param dataTree Not used
	 *  @return true if a plot URL was opened
	 */
	public static boolean callAmda(Date dateTime, long duration, String mission, String dataTree) throws Exception {

		Date startTime = new Date();
		// The window is centred on dateTime. Integer division drops an odd second, e.g. duration
		// 3601 gives 1800 s on each side.
		startTime.setTime(dateTime.getTime() - ((duration / 2) * 1000));
		Date endTime = new Date();
		endTime.setTime(dateTime.getTime() + ((duration / 2) * 1000));

		String url = getAmdaPlot(startTime, endTime, mission);

		if (url != null) {
			DesktopBrowser.open(url);
			return true;
		}
		return false;


	}
	
	/**
	 * Request a plot from the AMDA server and wait for its URL
	 *  @return URL of the plot, or null on error or timeout
	 */
	private static String getAmdaPlot(Date startTime, Date endTime, String mission) throws InterruptedException {
		
		String target = null;
		String format=null;

		Holder<Boolean> error = new Holder<>();
		Holder<String> status = new Holder<>();
		Holder<String> requestID = new Holder<>();
		Holder<String> resultUrl = new Holder<>();
		MethodsAMDA amda = ServiceFactory.getAmdaService();
		
		try {
			log.info("Request AMDA getPlot service : " + EnumMission.fromValue(mission));
			amda.getPlot(sdf.format(startTime), sdf.format(endTime), EnumMission.fromValue(mission), target, format, error, status, requestID, resultUrl);
			// Here error.value being true means the request succeeded. Only the "done" and
			// "in_progress" statuses are then handled.
			if (error.value) {
				if (status.value.equals("done")) {
					log.info("URL file : " + resultUrl.value);
					return resultUrl.value;
				} else if (status.value.equals("in_progress")) {
					
					// Poll the request status until it succeeds or times out
					long time = System.currentTimeMillis();
					Holder<List<String>> errorState = new Holder<>();
					// Polls every waitStep (1 s) for up to timeOut (30 s), about 30 status calls.
					// It returns as soon as the flag is true.
					while (System.currentTimeMillis() - time < timeOut) {
						amda.getStatus(requestID.value, error, errorState, resultUrl, status);
						if (error.value) {	
							log.info("URL file : " + resultUrl.value);
							return resultUrl.value;
						} else {
							log.info("wait"); 
						}
						Thread.sleep(waitStep);
					}
					log.info("expired timeout");
				} 
				else {
					
					log.info("expired timeout");
				}
			} else {
				log.warn("AMDA getPlot returned error: " + error.value + " " + status.value);
			}
			// Null covers a failed call, a timeout and any status other than "done" or
			// "in_progress".
			return null;
		} catch (Exception e) {
			log.warn(e.getMessage());
			return null;
		}
		
	}
	
	public static List<Granule> getApisGranules(String name, Date dateTime, long duration, int processLevel) throws Exception {

		Date startTime = new Date();
		// Unlike callAmda, the full duration is applied on each side, so the window spans 2 *
		// duration.
		startTime.setTime(dateTime.getTime() - ((duration) * 1000));
		Date endTime = new Date();
		endTime.setTime(dateTime.getTime() + ((duration) * 1000));

		try {
			log.info("Get URLs of APIS images using VESPA EPNTAP service with parameters : (" + name + ", " + startTime + ", " + endTime + ", " + processLevel + ")");
			EpnTapConnection epnTapClient = new EpnTapConnection();
			// Escape quotes so the name stays a single ADQL string literal
			String escapedName = String.valueOf(name).replace("'", "''");
			// At most 50 rows are returned. Level 3 is accepted in any format, other levels only
			// as PDF, and granules with a null time bound match any window.
			String query ="SELECT TOP 50 * FROM apis.epn_core where UPPER(target_name) = UPPER('"+ escapedName +"') AND UPPER(dataproduct_type) = UPPER('im') AND processing_level = " + processLevel + " AND (access_format = 'application/pdf' OR processing_level = 3) AND ((time_min>" + getJDNFromDate(startTime) + " AND time_max<" + getJDNFromDate(endTime) + ") OR (time_min is NULL or time_max is NULL)) ORDER BY time_min OFFSET 0";
			log.info("Call ADQL with query : " + query);
			return epnTapClient.sendADQLQuery(CONFIG.EPNCOREV2_URL, query);
		} catch (Exception e) {
			log.warn(e.getMessage());
			throw e;
		}
		
	}



	
	/**
	 * Open the MEDOC web interface in the browser
	 *  @param dateTime Date to display on the MEDOC web interface
	 *  @param firstCam Add this camera in 1st position on the MEDOC web interface 
	 *  @param secondCam Add this camera in 2nd position on the MEDOC web interface 
	 *  @param thirdCam Add this camera in 3rd position on the MEDOC web interface 
	 *  @param middleCam Add this camera on the middle of UI to display a big window with the camera
	 */
	public static void callMedocHttp(Date dateTime, String firstCam, String secondCam, String thirdCam, String middleCam)  {
		
		try {
			middleCam = middleCam.replace(" ", "-").toLowerCase();
			// Only middleCam is normalised, e.g. "AB 12" becomes "ab-12". The other cameras are
			// inserted as given.
			String url = CONFIG.MEDOC_URL + "/index.php?date=" + dateFormat.format(dateTime) + "&imageScale=5000;&imageLayers=[" + firstCam + ","+  secondCam + "," + thirdCam + "," + middleCam + ",1,100]";
			log.info("Open browser with URL file : "+ url);
			DesktopBrowser.open(url);
		} catch (Exception e) {
			e.printStackTrace();
			DialogBox.error(" Error while calling MEDOC interface.\n" + e.getMessage());
		}

	}

	/**
	 * Launch the locally installed JHelioviewer with a request file
	 *  @param dateTime Start date of the request
	 *  @param duration Duration of the request in seconds
	 *  @param cadence Cadence of the images
	 *  @param observer Observatory of the request
	 *  @param badgePosition Position part of the dataset name
	 *  @param badgeFirstCam First camera of the dataset
	 *  @param badgeMiddleCam Camera added to the dataset when it differs from the first one
	 */
	public static void callMedocApi(Date dateTime, long duration, long cadence, String observer, String badgePosition, String badgeFirstCam, String badgeMiddleCam) throws Exception {
		
		String startDate = dateFormatNoZ.format(dateTime);
		Date endTime = new Date();
		endTime.setTime(dateTime.getTime() + ((duration ) * 1000));
		String endDate = dateFormatNoZ.format(endTime);
	
		// Runs the JRE bundled with JHelioviewer rather than the JVM running this client.
		String javaCommand = getJavaJREinJHelioPackage().toString().replace(".exe", "");
		
		CommandLine cmdLine = new CommandLine(javaCommand);
		log.info("Java JRE get from JH package :"+javaCommand);
		// These exports give JHelioviewer access to the sun.awt and sun.swing internals of the
		// java.desktop module.
		cmdLine.addArgument("--add-exports", false);
		cmdLine.addArgument("java.desktop/sun.awt=ALL-UNNAMED", false);
		cmdLine.addArgument("--add-exports", false);
		cmdLine.addArgument("java.desktop/sun.swing=ALL-UNNAMED", false);
		cmdLine.addArgument("-cp", false);
	
		// The classpath is built in Windows form and wrapped in quotes. It is converted below for
		// other systems.
		String jhelioappath = "\"" + getJHelioJarFile().toString() + ";" ;
		jhelioappath += getJHelioJarFile().getParent() + "\\natives-linux.jar;";
		jhelioappath += getJHelioJarFile().getParent() + "\\natives-macos.jar;";
		jhelioappath += getJHelioJarFile().getParent() + "\\natives-windows.jar\"";
		

		// E.g. "a.jar;d\natives-linux.jar" becomes "a.jar:d/natives-linux.jar".
		if (!System.getProperty("os.name").startsWith("Windows")) {
			jhelioappath = jhelioappath.replace(";", ":").replace("\\", "/");
		}
	
		cmdLine.addArgument(jhelioappath, true);
		cmdLine.addArgument("org.helioviewer.jhv.JHelioviewer", false);
		cmdLine.addArgument("-request", false);

		File request = File.createTempFile("pt_medoc_request", ".json");
		request.deleteOnExit();
		
		String allBadgeFirstCam = badgeFirstCam;
		
		// E.g. first "A", middle "B", position "P" gives dataset "A B P". When first and middle
		// are equal it gives "A P".
		if (!badgeFirstCam.equals(badgeMiddleCam)) {
			allBadgeFirstCam += " " + badgeMiddleCam;
		}
		
		// The request file is always written as UTF-8, whatever the platform default charset.
		FileOutputStream fosRequest = new FileOutputStream(request);//Wrapper to FileOutputStream because it handles Char encoding
		BufferedWriter bwRequest = new BufferedWriter(new OutputStreamWriter(fosRequest, "UTF-8"));
		
		bwRequest.write("{\n");
		bwRequest.write("\t\"org.helioviewer.jhv.request.image\":  [\n");
		bwRequest.write("{\n");
		bwRequest.write("\t\"observatory\":\""	+ observer + "\",\n");
		
		bwRequest.write("\t\"startTime\":\"" + startDate + "\",\n");
		bwRequest.write("\t\"endTime\":\"" + endDate + "\",\n");
		
		bwRequest.write("\t\"cadence\": " + cadence + ",\n");
		
		bwRequest.write("\t\"dataset\":\""	+ allBadgeFirstCam + " " + badgePosition + "\"\n");

		bwRequest.write("}\n");

		bwRequest.write("\t]\n");
		bwRequest.write("}\n");

		bwRequest.close();
		String path =request.getAbsolutePath().replace('\\', '/');
		
		cmdLine.addArgument(path, false);

		try {
			log.info("Execute command : "+ cmdLine.toString());
			// A timeout of 0 sets no watchdog. execute blocks until JHelioviewer exits, so this
			// method returns only then.
			launchCommand(cmdLine, 0, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void launchCommand(CommandLine cmdLine, long timeout, boolean verbose) throws ExecuteException, IOException {

		ByteArrayOutputStream outputStream = null;

		Executor executor = new DefaultExecutor();
		// Any exit value other than 0 makes execute throw. That exception is caught and logged
		// below.
		executor.setExitValue(0);

		if (timeout > 0) { // setup watchdog before launching the job
			ExecuteWatchdog watchDog = new ExecuteWatchdog(timeout);
			executor.setWatchdog(watchDog);
		}
		
		try {
			int exitValue = executor.execute(cmdLine);
			log.info("Executing job has properly ended with exit value=" + exitValue);
		}
		catch (Exception e) {
			log.warn("Executing job has ended with Error");
			e.printStackTrace();
		}

	}

	/**
	 * Looks for the jar at a fixed install path for each OS. Throws FileNotFoundException if it is
	 * absent, or IllegalStateException on Windows when ProgramFiles is unset.
	 */
	private static File getJHelioJarFile() throws FileNotFoundException {

		File medoc = null;
		if (System.getProperty("os.name").startsWith("Windows")) {
			// Windows
			String programFiles = System.getenv("ProgramFiles");
			if (programFiles == null) {
				throw new IllegalStateException("ProgramFiles");
			}

			medoc = new File(programFiles, "/JHelioviewer/classes/" + CONFIG.MEDOC_API);

			if (!medoc.isFile()) {
				throw new FileNotFoundException(medoc.toString());
			}
		} else if (System.getProperty("os.name").startsWith("Mac OS")) {
			// Mac

			medoc = new File("/Applications/JHelioviewer.app/Contents/Resources/app/classes/" + CONFIG.MEDOC_API);
			if (!medoc.isFile()) {
				throw new FileNotFoundException(medoc.toString());
			}	
		} else {
			medoc = new File("/usr/share/JHelioviewer/classes/" + CONFIG.MEDOC_API);

			if (!medoc.isFile()) {
				throw new FileNotFoundException(medoc.toString());
			}

		}

		return medoc;
	}

	
	/**
	 * Same per-OS layout as getJHelioJarFile, with the same exceptions.
	 */
	private static File getJavaJREinJHelioPackage() throws FileNotFoundException {

		File javaCommand = null;
		if (System.getProperty("os.name").startsWith("Windows")) {
			String programFiles = System.getenv("ProgramFiles");
			if (programFiles == null) {
				throw new IllegalStateException("ProgramFiles");
			}

			javaCommand = new File(programFiles, "/JHelioviewer/jre/bin/java.exe");

			if (!javaCommand.isFile()) {
				throw new FileNotFoundException(javaCommand.toString());
			}
		} else if (System.getProperty("os.name").startsWith("Mac OS")) {
			javaCommand = new File("/Applications/JHelioviewer.app/Contents/Resources/jre.bundle/Contents/Home/bin/java");
			if (!javaCommand.isFile()) {
				throw new FileNotFoundException(javaCommand.toString());
			}
		} else {
			javaCommand = new File("/usr/share/JHelioviewer/jre/bin/java");
			if (!javaCommand.isFile()) {
				throw new FileNotFoundException(javaCommand.toString());
			}
		}
		
		return javaCommand;

	}

	/**
	 * E.g. (2, "hours") gives 7200. An unknown unit gives 0.
	 */
	public static long computeTimeInSeconds(long amount, String unit) {
		if (unit.equals("sec")) {
			return amount;
		}  else if(unit.equals("min")) {
			return amount * 60;
		} else if(unit.equals("hours")) {
			return amount *  60 * 60;
		} else if(unit.equals("days")) {
			return amount *  60 * 60 * 24;
		} 

		// Unknown unit
		return 0;
	}

	
	public static void setStyleDate(DatePicker d) {
		d.getTextField().setMaxWidth(350);
		d.getTextField().setPrefWidth(350);
		d.getTextField().setMaxHeight(20);
		d.getTextField().setPrefHeight(20);

		d.autosize();
	}
	

	/**
	 * These strings must match the units accepted by computeTimeInSeconds.
	 */
	public static void initUnitTime(ChoiceBox<String> choiceBox) {
		choiceBox.getItems().clear();
		choiceBox.getItems().add("sec");
		choiceBox.getItems().add("min");
		choiceBox.getItems().add("hours");
		choiceBox.getItems().add("days");
	}
	

	/**
	 * Convert a julian date (e.g. 2454877.029179) into a date.
	 * 
	 * @param jd : julian date (days)
	 * @return date time or null if jd is NaN.
	 */
	public static Date getDateFromJDN(double jd) {
		// E.g. jd 2440588.5 gives 86400000 ms, which is one day after the epoch. The cast
		// truncates toward zero.
		if (!Double.isNaN(jd))
			return new Date((long) (((jd) - (DURATION_JDto70)) * (DAYS2MILLI)));

		return null;
	}

	/**
	 * Convert a date into a julian date
	 * 
	 * @param date
	 * @return julian date, or 0 if date is null
	 */
	public static double getJDNFromDate(Date date) {
		// Inverse of getDateFromJDN, e.g. new Date(0) gives 2440587.5.
		if (date != null)
			return ((date.getTime() / ((double) DAYS2MILLI)) + DURATION_JDto70);

		return 0;
	}

}

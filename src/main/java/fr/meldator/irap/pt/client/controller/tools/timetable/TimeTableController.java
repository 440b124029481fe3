/*
 * Base for a timetable view: a grid set up as a custom component, whose table gets a context menu
 * to filter rows, export the table or send it over SAMP. Subclasses turn the table into an ASCII
 * or VOTable file and decide what each filter shows. This class sends those files on: the ASCII
 * file is opened on the desktop, and the VOTable file is either copied to a path the user picks or
 * sent over SAMP. Opening and sending run on a background thread. Meanwhile the grid is disabled
 * with a wait cursor, and a state listener turns it back on and reports any failure in a dialog.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.common.DesktopBrowser;
import fr.meldator.irap.pt.client.controller.tools.samp.JSampController;
import fr.meldator.irap.pt.client.services.constant.CONFIG;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TimeTableController extends GridPane implements ICustomComponent {
	
	protected static final Logger log = LoggerFactory.getLogger(TimeTableController.class);
	/**
	 * Project name and version line, kept here for subclasses to put at the top of exported files.
	 */
	protected static final String EXPORT_HDR = "Computation done by Example Lab Propagation Tool " + CONFIG.PROJECT_VERSION + " available at http://tool.example";
	/**
	 * Opens a VOTable 1.3 document and its root element without closing it, so the code that uses
	 * it must append the table body and the closing VOTABLE tag.
	 */
	protected static final String XML_HDR = "<?xml version=\"1.0\"?>\n"
			+ "<VOTABLE version=\"1.3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\"\n"
			+ "xmlns:stc=\"http://www.ivoa.net/xml/STC/v1.30\" >\n";
	
	/**
	 * Column widths for subclasses, in three sizes: 60, 90 and 160.
	 */
	protected static double WS_COL = 60;
	protected static double WM_COL = 90;
	protected static double WL_COL = 160;

	protected static final String UNIT_LONG = "(°)";
	protected static final String UNIT_TIME = "(hrs)";
	protected static final String UNIT_TIME_MIN = "(min)";
	protected static final String UNIT_DIST = "(AU)";
	protected static final String UNIT_ENERGY = "(Mev)";
	
	
	
	/**
	 * Both fields are filled from the component's FXML; loadMenu uses tableViewRoot.
	 */
	@FXML
	protected GridPane rootTimetable;
	@FXML
	protected TableView tableViewRoot;

	public TimeTableController() {
		// Must come before loadMenu, which dereferences tableViewRoot and needs the injected
		// fields to be set already.
		CustomComponent.initCustomComponent(this);
		loadMenu();
	}

	/**
	 * Each export builds the file it returns, and an IOException here ends in the export error
	 * dialog.
	 */
	protected abstract File tableToAscii() throws IOException;
	protected abstract File tableToXml() throws IOException;
	/**
	 * Called from the Filter menu; each subclass decides which rows stay visible.
	 */
	protected abstract void filterAll();
	protected abstract void filterImpacted();


	/**
	 * Undoes waitCursor; a null cursor falls back to the cursor inherited from the parent node.
	 */
	protected void endCursor() {
		rootTimetable.setDisable(false);
		rootTimetable.setCursor(null);
	}

	/**
	 * Disabling the grid blocks further menu actions while a background task is running.
	 */
	protected void waitCursor() {
		rootTimetable.setDisable(true);
		rootTimetable.setCursor(Cursor.WAIT);
	}
	
	/**
	 * Builds the context menu in three parts: a Filter submenu, an Export submenu with VOTABLE and
	 * ASCII, and a direct Send via SAMP item. Each item only forwards to a method, so what an
	 * action does lives in that method.
	 */
	private void loadMenu() {
		ContextMenu contextMenu = new ContextMenu();

		Menu filterMenu = new Menu("Filter");
		MenuItem filterAll = new MenuItem("All targets");
		MenuItem filterImpacted = new MenuItem("Impacted targets");
		Menu exportMenu = new Menu("Export");
		MenuItem exportXML = new MenuItem("VOTABLE");
		MenuItem exportAscii = new MenuItem("ASCII");

		MenuItem sendSamp = new MenuItem("Send via SAMP");

		filterAll.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				filterAll();
			}
		});
		
		filterImpacted.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				filterImpacted();
			}
		});

		filterMenu.getItems().addAll(filterAll, filterImpacted);
	
		contextMenu.getItems().add(filterMenu);
		exportXML.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				exportXml();
			}
		});


		exportAscii.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				exportAscii();				
			}
		});
		
		exportMenu.getItems().addAll(exportXML, exportAscii);
		contextMenu.getItems().add(exportMenu);
		
		
		

		sendSamp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				exportSamp();
			}
		});
		contextMenu.getItems().add(sendSamp);
		
		// The menu is attached to the table, not the grid, so it appears only when the table is
		// right-clicked.
		tableViewRoot.setContextMenu(contextMenu);
		
	}

	/**
	 * Catches any Exception, so an error from building the file or from starting the opener ends
	 * in one dialog and a log line.
	 */
	private void exportAscii() {
		try {
			openFile(tableToAscii());

		} catch (Exception e) {
			e.printStackTrace();
			log.warn(e.getMessage());
			DialogBox.error(" Error while exporting table of arrival times.\n");
		}

	}
	
	/**
	 * Catches only IOException, which covers both building the file and copying it; other runtime
	 * errors are not caught here.
	 */
	private void exportXml() {
		try {
			saveFile(tableToXml());

		} catch (IOException e) {
			e.printStackTrace();
			log.warn(e.getMessage());
			DialogBox.error(" Error while exporting table of arrival times.\n");
		}
	}
	
	/**
	 * The VOTable file is built on the FX thread, and only the send runs in the background.
	 */
	private void exportSamp() {
		try {
			sendToSamp(tableToXml());
		} catch (Exception e) {
			e.printStackTrace();
			log.warn(e.getMessage());
			DialogBox.error(" Error while exporting table of arrival times to SAMP.\n");

		}
	}
	
	/**
	 * Calls waitCursor after start. Task state changes reach the listener on the FX application
	 * thread, which is busy in this method, so endCursor cannot run before waitCursor.
	 */
	private void openFile(File file) {

		Task<Object> openFileWorker =  openFileWorker(file);
		openFileWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
					Worker.State newValue) {
				// SUCCEEDED, FAILED and CANCELLED are all final states; each of them turns the
				// grid back on, so it never stays disabled after the task ends.
				if (newValue == Worker.State.SUCCEEDED) {
					endCursor();

				} else if (    newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					endCursor();
					DialogBox.error(" Error while exporting table of arrival times.\n");
					if (openFileWorker.getException() !=null)
					log.warn(openFileWorker.getException().getMessage());
				}
			}
		});
		new Thread(openFileWorker).start();
		waitCursor();
	}
	/**
	 * The worker returns true if either opening path works. It only fails when the browser
	 * fallback also throws, which leads to FAILED and the error dialog.
	 */
	private Task<Object> openFileWorker(File file) {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				try {
					// Asks the desktop to open the file in its editor. Desktop can throw on
					// platforms without this support, which sends control to the fallback below.
					Desktop.getDesktop().edit(file);
				}
				catch (Exception e) {
					DesktopBrowser.openURL("File://" + file.getPath());	
				}
				return true;
			}
		};
	}
	

	/**
	 * The user sees a save dialog that starts in the home directory. If the dialog is cancelled it
	 * returns null and nothing is copied.
	 */
	private void saveFile(File xmlFile) throws IOException {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Choose file name");
		fileChooser.setInitialDirectory(
				new File(System.getProperty("user.home")));

		fileChooser.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("All files", "*.*"),
				new FileChooser.ExtensionFilter("XML", "*.xml")
				);
		File file = fileChooser.showSaveDialog(RootController.stage);
		if (file !=null) {
			// Adds .xml only when the chosen name has no dot: "times" becomes "times.xml", but
			// "times.v1" is kept as typed.
			if (!file.getName().contains(".")) {
				file = new File(file.getAbsolutePath() + ".xml");
			}
			// Copies the exported file to the chosen path; a copy error reaches exportXml as an
			// IOException.
			FileUtils.copyFile(xmlFile, file);
		}
	}

	/**
	 * Same pattern as openFile: the grid is disabled while the send runs, and it is turned back on
	 * in any final state.
	 */
	private void sendToSamp(File xmlFile) {

		Task<Object> sendToSampWorker = sendToSampWorker(xmlFile);
		sendToSampWorker.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue,
					Worker.State newValue) {
				if (newValue == Worker.State.SUCCEEDED) {
					endCursor();

				} else if (    newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					endCursor();
					DialogBox.error(" Error while exporting table of arrival times to SAMP.\n");
					if (sendToSampWorker.getException() !=null)
					log.warn(sendToSampWorker.getException().getMessage());
				}
			}
		});
		new Thread(sendToSampWorker).start();
		waitCursor();
	}
	
	private Task<Object> sendToSampWorker(File xmlFile) {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				JSampController.getJSampFrame().sendVOTable("File://" + xmlFile.getPath());
				return true;
			}
		};
	}
	
	
	
	
	
}

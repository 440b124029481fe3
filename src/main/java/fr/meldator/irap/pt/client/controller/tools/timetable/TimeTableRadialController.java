/*
 * Builds an eight-column JavaFX table of radial propagation results, fills it on a background
 * thread, and exports it as XML with VOTable elements or as tab-aligned text. updateModel stores a
 * Radial and marks it stale. updateView then calls fillTimeTable at most once per model, which
 * starts a Task that asks the tool service for the Sun, the defined probes, the planets and the
 * comets in that order, and queues each row onto the JavaFX thread. Two lists are kept: timeTable
 * is what the view shows, and timeTableRef holds the whole result so the filters can rebuild the
 * view.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.radial.RadialEnd;
import fr.meldator.irap.utils.CoordConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.paint.Color;
import javafx.util.Callback;

/**
 * <p>
 * Controller that manages specific time table view for a radial computing.
 * </p>
 *
 */
public class TimeTableRadialController extends TimeTableController {

	//Time Table view elements
	protected TableColumn<RadialProperty, String> targetCol;
	protected TableColumn<RadialProperty, String> tEndCol;
	protected TableColumn<RadialProperty, String> dvMinCol;
	protected TableColumn<RadialProperty, String> dvMaxCol;
	protected TableColumn<RadialProperty, String> deltaLongCol;
	protected TableColumn<RadialProperty, String> distSunCol;
	protected TableColumn<RadialProperty, String> longExtentCol;
	protected TableColumn<RadialProperty, String> longStartCol;

	/**
	 * The inherited tableViewRoot typed for RadialProperty rows, so that columns and items can be
	 * set without casts elsewhere.
	 */
	private TableView<RadialProperty> tableView;

	/**
	 * Shared by every column. It is set as a side effect when the target cell's value is read. Cell
	 * painters take the flag from their own row instead.
	 */
	boolean currentIsInsideCME = false;


	//Time Table model of this view
	private RadialTimeTable timeTable = new RadialTimeTable();
	/**
	 * Holds every row of the last run, unfiltered; filterAll and filterImpacted copy from it into
	 * timeTable, so each row is added to both lists.
	 */
	private RadialTimeTable timeTableRef = new RadialTimeTable();

	//Current radial model
	private Radial currentModel;

	//Thread executed for computing the time table.
	private Thread fillTimeThread;
	/**
	 * Written by the calling thread in fillTimeTable and read by the worker, hence volatile; the
	 * worker resets it to false once it holds the timeTable lock.
	 */
	private volatile boolean isCancelledThread;

	/**
	 * Cleared by updateModel and set by updateView as soon as a run has been started, not when it
	 * finishes, so repeated updateView calls on one model start no second run.
	 */
	private boolean isComputed;


	/**
	 * Constructor.
	 * Initialize tableview with columns and the time table model.
	 */
	public TimeTableRadialController() {

		// tableViewRoot is already set by the superclass constructor, which runs before this line.
		tableView = (TableView<RadialProperty>) tableViewRoot; //same that tableViewRoot, but inside this class

		buildColumns();
		// Fixes the display order; longStartCol comes before longExtentCol even though
		// buildColumns creates them the other way round.
		final TableColumn[] columns = {targetCol, tEndCol, dvMinCol, dvMaxCol, deltaLongCol, distSunCol, longStartCol, longExtentCol};

		tableView.getColumns().setAll(columns);

		//Add listener on columns list for make a reset of it if the content is replaced.
		tableView.getColumns().addListener(new ListChangeListener() {
			public boolean suspended;

			@Override
			public void onChanged(ListChangeListener.Change change) {
				change.next();
				if (change.wasReplaced() && !suspended) {
					// setAll fires this listener again, so the flag stops that nested call from
					// resetting the columns a second time.
					this.suspended = true;
					tableView.getColumns().setAll(columns);
					this.suspended = false;
				}
			}
		});

		// The view observes timeTable's list directly, so rows added later on the JavaFX thread
		// appear without further calls.
		tableView.setItems(timeTable.getProperties());
	}

	/**
	 * Updates the model to used.
	 *
	 * @param model
	 */
	public void updateModel(Radial model) {
		// Existing rows stay visible until updateView starts a new run, which clears them.
		currentModel = model;
		isComputed = false;
	}

	/**
	 * Updates with the current model.
	 * Computes the time table if it's not computed yet.
	 */
	public void updateView() {
		//Make the computing, except if it has been already done previously
		if(!isComputed) {
			// Runs asynchronously; the flag below is set before any row exists.
			fillTimeTable();
			isComputed = true;
		}
	}

	/**
	 * Reset the time table model and view.
	 */
	public void resetView() {
		// Does nothing when no model has been set yet.
		if(currentModel!=null) {
			timeTable.clearProperties();
			timeTableRef.clearProperties();
		}
	}

	/**
	 * Init the columns.
	 */
	private void buildColumns() {

		//Target column
		targetCol = new TableColumn("Target");
		targetCol.setMinWidth(WM_COL);
		targetCol.setSortable(false);
		targetCol.setResizable(true);
		// Every column uses the same coloring factory, so one row's cells share one text color.
		targetCol.setCellFactory(getCustomCellFactory()); //for colored cells
		targetCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							// Side effect; see currentIsInsideCME.
							currentIsInsideCME = p.getValue().getIsInsideCME();
							// The target name is both the shown text and the key for gray header
							// coloring in the cell factory.
							return new SimpleStringProperty(p.getValue().getTarget());
						} else {
							// A row with no item shows a placeholder instead of failing on a null
							// RadialProperty.
							return new SimpleStringProperty("<no name>");
						}
					}
				}
		);


		//Time_end column
		tEndCol = new TableColumn();
		tEndCol.setText("t'");
		tEndCol.setMinWidth(WL_COL);
		tEndCol.setSortable(false);
		tEndCol.setResizable(true);
		tEndCol.setCellFactory(getCustomCellFactory()); //for colored cells
		tEndCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							return new SimpleStringProperty(p.getValue().getEndTime());
						} else {
							return new SimpleStringProperty("<null>");
						}
					}
				}
		);



		//Delta-speed min column
		dvMinCol = new TableColumn();
		dvMinCol.setText("t'min(\u0394V)");
		dvMinCol.setMinWidth(WM_COL);
		dvMinCol.setSortable(false);
		dvMinCol.setResizable(true);
		dvMinCol.setCellFactory(getCustomCellFactory()); //for colored cells
		dvMinCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							return new SimpleStringProperty(p.getValue().getDeltaSpeedMin());
						} else {
							return new SimpleStringProperty("<null>");
						}
					}
				}
		);


		//Delta-speed max column
		dvMaxCol = new TableColumn();
		dvMaxCol.setText("t'max(\u0394V)");
		dvMaxCol.setMinWidth(WM_COL);
		dvMaxCol.setSortable(false);
		dvMaxCol.setResizable(true);
		dvMaxCol.setCellFactory(getCustomCellFactory()); //for colored cells
		dvMaxCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							return new SimpleStringProperty(p.getValue().getDeltaSpeedMax());
						} else {
							return new SimpleStringProperty("<null>");
						}
					}
				}
		);

		//Delta-longitude column
		deltaLongCol = new TableColumn();
		// The header text holds a line break, so this column header takes two lines.
		deltaLongCol.setText("\u03c6End(t')-\n\u03c6Start(t)");
		deltaLongCol.setMinWidth(WM_COL);
		deltaLongCol.setSortable(false);
		deltaLongCol.setResizable(true);
		deltaLongCol.setCellFactory(getCustomCellFactory()); //for colored cells
		deltaLongCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							return new SimpleStringProperty(p.getValue().getDeltaLong());
						} else {
							return new SimpleStringProperty("<null>");
						}
					}
				}
		);

		//Distance to Sun column
		distSunCol = new TableColumn();
		distSunCol.setText("r(End-Sun)");
		distSunCol.setMinWidth(WM_COL);
		distSunCol.setSortable(false);
		distSunCol.setResizable(true);
		distSunCol.setCellFactory(getCustomCellFactory()); //for colored cells
		distSunCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							return new SimpleStringProperty(p.getValue().getDistanceSun());
						} else {
							return new SimpleStringProperty("<null>");
						}
					}
				}
		);


		//CME longitude extent column
		longExtentCol = new TableColumn();
		longExtentCol.setText("\u0394\u03c6CME");
		longExtentCol.setMinWidth(WM_COL);
		longExtentCol.setSortable(false);
		longExtentCol.setResizable(true);
		longExtentCol.setCellFactory(getCustomCellFactory()); //for colored cells
		longExtentCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							return new SimpleStringProperty(p.getValue().getExtentCme());
						} else {
							return new SimpleStringProperty("<null>");
						}
					}
				}
		);

		//CME longitude start column
		longStartCol = new TableColumn();
		longStartCol.setText("\u03c6CME(t)");
		longStartCol.setMinWidth(WM_COL);
		longStartCol.setSortable(false);
		longStartCol.setResizable(true);
		longStartCol.setCellFactory(getCustomCellFactory()); //for colored cells
		longStartCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RadialProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RadialProperty, String> p) {
						if (p.getValue() != null) {
							return new SimpleStringProperty(p.getValue().getLongStart());
						} else {
							return new SimpleStringProperty("<null>");
						}
					}
				}
		);
	}

	/**
	 * Internal factory for apply a specific view on row items.
	 * @return Callback
	 */
	private Callback<TableColumn<RadialProperty, String>, TableCell<RadialProperty, String>> getCustomCellFactory() {
		// Each cell picks its color from its own text and row, never from currentIsInsideCME,
		// because cells are refreshed in any order and that shared flag holds whichever row's
		// target was read last.
		return new Callback<TableColumn<RadialProperty, String>, TableCell<RadialProperty, String>>() {
			@Override
			public TableCell<RadialProperty, String> call(TableColumn<RadialProperty, String> param) {
				final TableCell<RadialProperty, String> cell = new TableCell<RadialProperty, String>() {
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						setText(item);
						if (!empty && item != null) {
							// Group header rows, whose targets are "Planets", "Comets" or
							// "Probes", and values starting with "(" are drawn gray.
							if ( item.startsWith("Planets") || item.startsWith("Comets") || item.startsWith("Probes") || item.startsWith("(")) {
								setTextFill(Color.GRAY);
							} else {
								// The row can be absent while a cell is being reused, so the item
								// is read only if a row exists.
								Object row = getTableRow() != null ? getTableRow().getItem() : null;
								// A target inside the CME colors all its cells red; every other
								// data row is black.
								if(row instanceof RadialProperty && ((RadialProperty) row).getIsInsideCME()) {
									setTextFill(Color.RED);
								} else {
									setTextFill(Color.BLACK);
								}
							}
						}
					}
				};
				return cell;
			}
		};
	}


	/**
	 * Fill the time table.
	 */
	private void fillTimeTable() {
		// The task is built first so the state listener is attached before the thread starts.
		Task task = fillTimeTableWorker();

		// When task ends, cursor is set back to default.
		task.stateProperty().addListener(new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
				// All three terminal states restore the cursor, so a failed or cancelled run does
				// not leave the wait cursor on screen.
				if (newValue == Worker.State.SUCCEEDED || newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
					endCursor();
				}
			}
		});

		// The computing is done into a thread.
		if(fillTimeThread!=null && fillTimeThread.isAlive()) {
			//Interrupt current thread at the first opportunity
			isCancelledThread = true;
		}
		// A new thread starts even while an old one runs; it blocks on the timeTable lock in the
		// task until the old run returns after seeing the cancel flag.
		fillTimeThread = new Thread(task);
		fillTimeThread.start();

		waitCursor();
	}

	/**
	 * A task for render and modify the display timeTable.
	 *
	 * @return the generator of the renderer and modifier task
	 */
	private Task<Object> fillTimeTableWorker() {
		return new Task<Object>() {
			@Override
			protected Object call() throws Exception {
				// The lock serializes runs, so rows of an old run are never interleaved with those
				// of a new one.
				synchronized(timeTable) {
					isCancelledThread = false;
					// Queues the clearing of both lists and the unit row; it must come before any
					// row is queued.
					initTimeTable();

					// With no space element wrapper, the table ends with only the unit row.
					if (SpaceElementCollection.getSpaceElementWrapper() != null) {
						RadialProperty   radialProperty;

						//Sun
						//---
						log.info("Compute propagation for SUN");
						try {
							// A failing target is skipped by the catch. The cancel check sits
							// inside the try, so a cancellation is noticed only after a target
							// whose row was queued.
							RadialEnd newEnd = ServiceFactory.getToolService().computeRadial(currentModel, new Sun());
							radialProperty   = getRadialProperty(newEnd);
							fillTimeTable(radialProperty);
							if(isCancelledThread) {
								log.debug("Exit current interrupted thread");
								return true;
							}
						} catch(Exception e) {
							log.debug("Sun has not been computed");
						}


						//Probes
						//------
						log.info("Compute propagation for probes");
						// A header row carrying only a target name groups the probe rows below it;
						// it is added even when no probe yields a row.
						radialProperty = new RadialProperty("Probes");
						fillTimeTable(radialProperty);
						for (Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
							// Probes that are not defined get neither a row nor a log entry.
							if (probe.isDefined()) {
								try {
									RadialEnd newEnd = ServiceFactory.getToolService().computeRadial(currentModel, probe);
									radialProperty   = getRadialProperty(newEnd);
									fillTimeTable(radialProperty);
									if(isCancelledThread) {
										log.debug("Exit current interrupted thread");
										return true;
									}
								} catch(Exception e) {
									log.debug("Probe has not been computed : " + probe.getName());
								}
							}
						}


						//Planets
						//-------
						log.info("Compute propagation for planets");
						radialProperty = new RadialProperty("Planets");
						fillTimeTable(radialProperty);
						// Planets and comets are computed without a defined check, unlike probes.
						for (Planet planet : SpaceElementCollection.getPlanets()) {
							try {
								RadialEnd newEnd = ServiceFactory.getToolService().computeRadial(currentModel, planet);
								radialProperty   = getRadialProperty(newEnd);
								fillTimeTable(radialProperty);
								if(isCancelledThread) {
									log.debug("Exit current interrupted thread");
									return true;
								}
							} catch(Exception e) {
								log.debug("Planet has not been computed : " + planet.getName());
							}
						}


						//Comets
						//------
						log.info("Compute propagation for comets");
						radialProperty = new RadialProperty("Comets");
						fillTimeTable(radialProperty);
						for (Comet comet : SpaceElementCollection.getComets()) {
							try {
								RadialEnd newEnd = ServiceFactory.getToolService().computeRadial(currentModel, comet);
								radialProperty   = getRadialProperty(newEnd);
								fillTimeTable(radialProperty);
								if(isCancelledThread) {
									log.debug("Exit current interrupted thread");
									return true;
								}
							} catch(Exception e) {
								log.debug("Comet has not been computed : " + comet.getName());
							}
						}
					}

					// The returned value is unused; only the task's state matters, through the
					// listener in fillTimeTable.
					return true;
				}
			}
		};
	}


	/**
	 * Create and set with the default properties for the first item in timeTable
	 */
	private void initTimeTable() {
		//Init first line property with default column label
		RadialProperty tProp = new RadialProperty("");

		// The first row has empty target and end time, and the other columns carry unit labels;
		// exports skip it by starting at index 1, and filterImpacted keeps it because its end time
		// is empty.
		tProp.setTarget("");
		tProp.setEndTime("");
		tProp.setDeltaSpeedMin(UNIT_TIME);
		tProp.setDeltaSpeedMax(UNIT_TIME);
		tProp.setDeltaLong(UNIT_LONG);
		tProp.setDistanceSun(UNIT_DIST);
		tProp.setExtentCme(UNIT_LONG);
		tProp.setLongStart(UNIT_LONG);
		// Both lists are emptied on the JavaFX thread before any queued row of the new run, so a
		// new run never appends to an old result.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				timeTable.clearProperties();
				timeTable.getProperties().add(tProp);
				timeTableRef.clearProperties();
				timeTableRef.getProperties().add(tProp);
			}
		});
	}


	/**
	 * Create and initialize a RadialProperty with the given RadialEnd.
	 * @param newEnd
	 * @return RadialProperty
	 */
	private RadialProperty getRadialProperty(RadialEnd newEnd) {
		RadialProperty radialProperty;

		// The target shown is the long name of the element the radial ends on.
		radialProperty = new RadialProperty(newEnd.getEndSource().getLongName());
		radialProperty.setEndTime(Formatter.toSdf(newEnd.getEndTime()));
		radialProperty.setDeltaSpeedMin(Formatter.toDecimal(newEnd.getDvMin()));
		radialProperty.setDeltaSpeedMax(Formatter.toDecimal(newEnd.getDvMax()));
		radialProperty.setDeltaLong(Formatter.toDecimal(newEnd.getLongSep()));
		// The end distance is converted to AU before formatting, matching the AU unit written in
		// both exports.
		radialProperty.setDistanceSun(Formatter.toDecimal(CoordConverter.toAU(newEnd.getDistEnd())));
		// Extent and start longitude come from the model, not the end, so every data row of a run
		// shows the same two values.
		radialProperty.setExtentCme(Formatter.toDecimal(currentModel.getExtentCME()));
		radialProperty.setLongStart(Formatter.toDecimal(currentModel.getLongStartT()));
		// This flag drives the red coloring, the impacted filter and the last export column.
		radialProperty.setIsInsideCME(newEnd.isImpacted());

		return radialProperty;
	}


	/**
	 * fillTimeTable item into timetable and its reference (used with filter)
	 * @param radialProperty
	 * @throws Exception
	 */
	private void fillTimeTable(RadialProperty radialProperty) throws Exception {
		// The view observes these lists, so the add is queued to the JavaFX thread.
		try {
			// runLater only queues the work, so rows appear in submission order behind the clear
			// queued by initTimeTable; the same object goes to both lists.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					timeTable.getProperties().add(radialProperty);
					timeTableRef.getProperties().add(radialProperty);
				}
			});
		} catch(Exception e) {
			// A rethrow inside a target's try is swallowed there as "not computed"; for a header
			// row it ends the task as failed.
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * @inheritDoc
	 */
	@Override
	protected void filterAll() {
		// An empty reference list leaves the view untouched; otherwise the view is rebuilt from
		// the full result, unit and header rows included.
		if(!timeTableRef.isEmpty()) {
			timeTable.clearProperties();
			for (RadialProperty property : timeTableRef.getProperties()) {
				timeTable.addProperty(property);
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void filterImpacted() {
		if(!timeTableRef.isEmpty()) {
			timeTable.clearProperties();
			for (RadialProperty property : timeTableRef.getProperties()) {
				// Keeps rows whose end time is null or empty, plus impacted targets. Example: the
				// unit row, a "Probes" header and two probes of which one is impacted leave the
				// unit row, the header and the impacted probe, if the header's end time is null or
				// empty.
				if ( (property.getEndTime()==null || property.getEndTime().isEmpty()) || property.getIsInsideCME()){
					timeTable.addProperty(property);
				}
			}
		}
	}




	/**
	 * @inheritDoc
	 */
	@Override
	protected File tableToXml() throws IOException {
		// The temporary file is handed back to the caller and not deleted here.
		File tmpFile = File.createTempFile("tmpRadialTable",".xml");
		log.info("Temporary export file is " + tmpFile.getPath());

		// UTF-8 is needed for the degree signs in the field units.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF8"));
		try {
		out.write(XML_HDR);
		out.write("<RESOURCE name=\"Table of arrival times\">\n");
		out.write("<TABLE>\n");
		// The description adds a summary of currentModel, so a model must have been set before
		// exporting.
		out.write("<DESCRIPTION>"+EXPORT_HDR+"\n\n"+getHeaderExport(currentModel)+"</DESCRIPTION>\n");
		// Target names, such as long probe names, have no fixed length.
		out.write("<FIELD name=\"TARGET\" datatype=\"char\" arraysize=\"*\"/>\n");
		out.write("<FIELD name=\"t'\" datatype=\"char\" xtype=\"dateTime\" ucd=\"time.epoch\" arraysize=\"*\"/>\n");
		out.write("<FIELD name=\"t'min(dV)\" unit=\"hrs\" datatype=\"float\" />\n");
		out.write("<FIELD name=\"t'max(dV)\" unit=\"hrs\" datatype=\"float\" />\n");
		out.write("<FIELD name=\"PhiEnd(t')-PhiStart(t)\" unit=\"deg\" datatype=\"float\" />\n");
		out.write("<FIELD name=\"r(End-Sun)\" unit=\"AU\" datatype=\"float\" />\n");
		out.write("<FIELD name=\"dPhiCME\" unit=\"°\" datatype=\"float\" />\n");
		out.write("<FIELD name=\"PhiCME (t)\" unit=\"°\" datatype=\"float\" />\n");
		out.write("<FIELD name=\"inside CME\" datatype=\"boolean\" />\n");

		out.write("<DATA><TABLEDATA>\n");

		// Index 0 is the unit row and is skipped. The loop reads timeTable, so the export holds
		// only what the current filter shows.
		for (int i = 1; i < timeTable.getProperties().size(); i++) {
			RadialProperty tProp = timeTable.getProperties().get(i);
			out.write("<TR> ");
			out.write("<TD>" + tProp.getTarget() + "</TD> ");
			// Rows with a null end time write only their target cell, giving a one-cell row.
			if (tProp.getEndTime() != null) { //new target
				out.write("<TD>"+tProp.getEndTime()+"</TD> ");
				out.write("<TD>"+tProp.getDeltaSpeedMin()+"</TD> ");
				out.write("<TD>"+tProp.getDeltaSpeedMax()+"</TD> ");
				out.write("<TD>"+tProp.getDeltaLong()+"</TD> ");
				out.write("<TD>"+tProp.getDistanceSun()+"</TD> ");
				out.write("<TD>"+tProp.getExtentCme()+"</TD> ");
				out.write("<TD>"+tProp.getLongStart()+"</TD> ");
				// Written as Java's true or false, matching the boolean field declared above.
				out.write("<TD>"+tProp.getIsInsideCME()+"</TD> ");
			}

			out.write("</TR>\n");
		}
		out.write("</TABLEDATA></DATA>\n");
		out.write("</TABLE>\n");
		out.write("</RESOURCE>\n");
		out.write("</VOTABLE>\n");
		} finally {
			out.close();
		}

		return tmpFile;
	}


	/**
	 * @inheritDoc
	 */
	@Override
	protected File tableToAscii() throws IOException {
		// Also a temporary file returned to the caller; its content follows the on-screen filter,
		// as in the XML export.
		File tmpFile = File.createTempFile("tmpRadialTable",".txt");
		log.info("Temporary export file is " + tmpFile.getPath());

		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF8"));
		try {
		out.write(EXPORT_HDR); out.newLine(); out.newLine();
		out.write(getHeaderExport(currentModel)); out.newLine(); out.newLine();


		// Tabs line up the header with the padded data rows below; the second line gives each
		// column's unit.
		out.write("Target" +"\t\t\t\t\t"+"t'"+"\t\t" +"t'min(\u0394V)" +" "+"t'max(\u0394V)"+"\t"+"\u03c6End(t')-\u03c6Start(t)"+"  "+"r(End-Sun)"+"\t"+"\u0394\u03c6CME"+"\t"+"\u03c6CME(t)"+"\t"+"Inside CME");
		out.newLine();
		out.write("\t\t\t\t\t\t\t (hrs)\t   (hrs)\t       (°)\t\t(AU)\t (°)\t (°)");
		out.newLine();

		for (int i = 1; i < timeTable.getProperties().size(); i++) {
			RadialProperty tProp = timeTable.getProperties().get(i);
			out.write(tProp.getTarget()+"\t");
			if (tProp.getEndTime() != null) { //new target

				// Targets are padded by length after the tab already written: under 8 characters
				// get three more tabs, 8 to 15 get two, 16 to 23 get one, 24 or more none.
				// Example: "Earth" has 5 characters, so four tabs follow it.
				if (tProp.getTarget().length()<8) {
					out.write("\t");
				}
				if (tProp.getTarget().length()<16) {
					out.write("\t");
				}
				if (tProp.getTarget().length()<24) {
					out.write("\t");
				}

				out.write(tProp.getEndTime()+"\t  ");
				out.write(tProp.getDeltaSpeedMin()+" \t    ");
				out.write(tProp.getDeltaSpeedMax()+"\t\t       ");
				out.write(tProp.getDeltaLong()+"\t\t");
				out.write(tProp.getDistanceSun()+"\t ");
				out.write(tProp.getExtentCme()+"\t");
				out.write(tProp.getLongStart()+"\t  ");
				// Appending "" turns the boolean into its text form for write.
				out.write(tProp.getIsInsideCME()+"");
			}

			out.newLine();
		}
		} finally {
			out.close();
		}
		return tmpFile;
	}


	/**
	 * One-line summary of the run's inputs: source long name, formatted start time, solar wind
	 * speed and speed error, each with its unit label; used by both exports.
	 */
	private String getHeaderExport(Radial model) {
		return "Source="+model.getStartElement().getLongName()+", t="+Formatter.toSdf(model.getStartTime())+" (hrs), speed="+ Formatter.toDecimal(model.getSpeedSolarWind())+" (km/s), error="+Formatter.toDecimal(model.getSpeedError())+" (km/s)";
	}
}

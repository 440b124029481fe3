/*
 * Builds a ten-column JavaFX table of corotation results for one Corotation model and writes it to
 * XML or tab-aligned text. updateModel stores a model; updateView then starts a background Task
 * that asks the tool service for a CorotationEnd per target (sun, defined probes, planets,
 * comets), turns each into a row of formatted strings and queues its addition on the JavaFX
 * thread. timeTableRef keeps every row, and timeTable, the list the view shows, is rebuilt from it
 * by the filters. Both lists start with a units row that the exports skip, and a volatile flag
 * shared with the workers lets a new computation stop an older one.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.corotation.CorotationEnd;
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
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.paint.Color;
import javafx.util.Callback;

/**
 * The table view, logger, column widths, unit labels, export headers and the wait/end cursor
 * helpers used here are inherited from TimeTableController.
 */
public class TimeTableCorotationController extends TimeTableController {

    /**
     * The order in which the constructor lists these columns is the display order, so longStartCol
     * is shown before longExtentCol even though it is declared after it.
     */
    protected TableColumn<CorotationProperty, String> targetCol, tEndCol, dvMinCol, dvMaxCol;
    protected TableColumn<CorotationProperty, String> dphiMinCol, dphiMaxCol, deltaLongCol, distSunCol;
    protected TableColumn<CorotationProperty, String> longExtentCol, longStartCol;
    boolean currentIsInsideSpiral = false;
    /**
     * The displayed list, whose contents the filter methods replace; it is also the lock that
     * makes fill workers run one at a time.
     */
    private CorotationTimeTable timeTable;
    /**
     * The full list of computed rows: every row is added to both lists, and the filters read from
     * this one, so it must never be filtered itself.
     */
    private CorotationTimeTable timeTableRef;
    /**
     * Set only by updateModel; read by the worker for each computation, by getCorotationProperty
     * for the spiral columns and by both exports for their header, so those paths need a model to
     * have been set.
     */
    private Corotation currentModel;
    /**
     * The last worker thread started; it is checked only to decide whether an older run must be
     * told to stop.
     */
    private Thread fillTimeThread;
    /**
     * Volatile because the UI thread sets it, each worker reads it between targets, and the queued
     * JavaFX runnables read it before adding a row.
     */
    private volatile boolean isCancelledThread;
    /**
     * Cleared by updateModel and set by updateView, so a model is computed at most once until a
     * new one arrives.
     */
    private boolean isComputed;

    /**
     * Both lists exist before the columns are built, so the view can be bound to timeTable's
     * observable list, and rows added to that list later appear in the table at once.
     */
    public TimeTableCorotationController() {
        this.timeTable = new CorotationTimeTable();
        this.timeTableRef = new CorotationTimeTable();
        buildColumns();
        // This array is captured by the listener below and is the single source of the column
        // order the table is forced back to.
        final TableColumn<CorotationProperty, ?>[] columns = new TableColumn[]{targetCol, tEndCol,
                dvMinCol, dvMaxCol, dphiMinCol, dphiMaxCol, deltaLongCol, distSunCol, longStartCol, longExtentCol};
        this.tableViewRoot.getColumns().setAll(columns);

        // restore the column order whenever the user drags a column elsewhere
        this.tableViewRoot.getColumns().addListener(new ListChangeListener() {
            // Needed because setAll inside onChanged changes the same list again, which calls this
            // listener back on the same thread; the flag makes that nested call do nothing instead
            // of recursing.
            public boolean suspended;

            @Override
            public void onChanged(final Change change) {
                // Only the first sub-change is examined; a column drag reaches the list as a
                // replacement, which is what the test below looks for.
                change.next();
                if (change.wasReplaced() && !suspended) {
                    this.suspended = true;
                    tableViewRoot.getColumns().setAll(columns);
                    this.suspended = false;
                }
            }
        });

        // From here on the view shows timeTable itself, so the filters change what is displayed
        // just by editing that list.
        this.tableViewRoot.setItems(timeTable.getProperties());
    }

    /**
     * Each of the ten columns is non-sortable and resizable, uses the shared colouring cell
     * factory, and reads one string getter of CorotationProperty, with a placeholder when the row
     * is null. With sorting off, the order the worker builds (units row first, then each section
     * header followed by its targets) is both the order shown and the order the exports rely on.
     */
    private void buildColumns() {

        targetCol = new TableColumn<CorotationProperty, String>("Target");
        targetCol.setMinWidth(WM_COL);
        targetCol.setSortable(false);
        targetCol.setResizable(true);
        targetCol.setCellFactory(
                getCustomCellFactory()
        );
        // The target column is the only one whose null-row placeholder reads "<no name>"; all the
        // others show "<null>".
        targetCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    // Cell value factories run once per cell, so this shared flag holds the spiral
                    // state of the row whose target was fetched last. The cells take their colour
                    // from their own row, not from this flag.
                    TimeTableCorotationController.this.currentIsInsideSpiral = r.getValue().getIsInsideSpiral();
                    return new SimpleStringProperty(r.getValue().getTarget());
                }
                return new SimpleStringProperty("<no name>");
            }
        });

        // Holds the end time already formatted through Formatter.toSdf in getCorotationProperty;
        // the units row puts an empty string here.
        tEndCol = new TableColumn<CorotationProperty, String>();
        tEndCol.setText("t'");
        tEndCol.setMinWidth(WL_COL);
        tEndCol.setSortable(false);
        tEndCol.setResizable(true);
        tEndCol.setCellFactory(
                getCustomCellFactory()
        );
        tEndCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getEndTime());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        // The four time-spread columns hold values formatted by Formatter.toDecimal; in the units
        // row they show UNIT_TIME instead.
        dvMinCol = new TableColumn<CorotationProperty, String>();
        dvMinCol.setText("t'min(\u0394V)");
        dvMinCol.setMinWidth(WS_COL);
        dvMinCol.setSortable(false);
        dvMinCol.setResizable(true);
        dvMinCol.setCellFactory(
                getCustomCellFactory()
        );
        dvMinCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getDeltaSpeedMin());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        dvMaxCol = new TableColumn<CorotationProperty, String>();
        dvMaxCol.setText("t'max(\u0394V)");
        dvMaxCol.setMinWidth(WS_COL);
        dvMaxCol.setSortable(false);
        dvMaxCol.setResizable(true);
        dvMaxCol.setCellFactory(
                getCustomCellFactory()
        );
        dvMaxCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getDeltaSpeedMax());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        dphiMinCol = new TableColumn<CorotationProperty, String>();
        dphiMinCol.setText("t'min(\u0394\u03c6)");
        dphiMinCol.setMinWidth(WS_COL);
        dphiMinCol.setSortable(false);
        dphiMinCol.setResizable(true);
        dphiMinCol.setCellFactory(
                getCustomCellFactory()
        );
        dphiMinCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getDeltaSpreadMin());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        dphiMaxCol = new TableColumn<CorotationProperty, String>();
        dphiMaxCol.setText("t'max(\u0394\u03c6)");
        dphiMaxCol.setMinWidth(WS_COL);
        dphiMaxCol.setSortable(false);
        dphiMaxCol.setResizable(true);
        dphiMaxCol.setCellFactory(
                getCustomCellFactory()
        );
        dphiMaxCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getDeltaSpreadMax());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        // The newline in the header text splits the long longitude-difference label over two
        // lines.
        deltaLongCol = new TableColumn<CorotationProperty, String>();
        deltaLongCol.setText("\u03c6End(t')-\n\u03c6Start(t)");
        deltaLongCol.setMinWidth(WS_COL);
        deltaLongCol.setSortable(false);
        deltaLongCol.setResizable(true);
        deltaLongCol.setCellFactory(
                getCustomCellFactory()
        );
        deltaLongCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getDeltaLong());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        // Holds the end distance converted to astronomical units and formatted to four decimals.
        distSunCol = new TableColumn<CorotationProperty, String>();
        distSunCol.setText("r(End-Sun)");
        distSunCol.setMinWidth(WS_COL);
        distSunCol.setSortable(false);
        distSunCol.setResizable(true);
        distSunCol.setCellFactory(
                getCustomCellFactory()
        );
        distSunCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getDistanceSun());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        // The spiral extent and start-longitude values come from the model, not from the target,
        // so every result row of one run shows the same two values here.
        longExtentCol = new TableColumn<CorotationProperty, String>();
        longExtentCol.setText("\u0394\u03c6Spiral");
        longExtentCol.setMinWidth(WS_COL);
        longExtentCol.setSortable(false);
        longExtentCol.setResizable(true);
        longExtentCol.setCellFactory(
                getCustomCellFactory()
        );
        longExtentCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getSpreadCir());
                }
                return new SimpleStringProperty("<null>");
            }
        });

        longStartCol = new TableColumn<CorotationProperty, String>();
        longStartCol.setText("\u03c6Spiral(t)");
        longStartCol.setMinWidth(WS_COL);
        longStartCol.setSortable(false);
        longStartCol.setResizable(true);
        longStartCol.setCellFactory(
                getCustomCellFactory()
        );
        longStartCol.setCellValueFactory(new Callback<CellDataFeatures<CorotationProperty, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(final CellDataFeatures<CorotationProperty, String> r) {
                if (r.getValue() != null) {
                    return new SimpleStringProperty(r.getValue().getLongStart());
                }
                return new SimpleStringProperty("<null>");
            }
        });

    }


    /**
     * Each call returns a new factory, and each cell it makes colours its text from the row it
     * shows; all ten columns take their colouring from this method.
     */
    private Callback<TableColumn<CorotationProperty, String>,
            TableCell<CorotationProperty, String>> getCustomCellFactory() {
        return
                new Callback<TableColumn<CorotationProperty, String>, TableCell<CorotationProperty, String>>() {
                    @Override
                    public TableCell<CorotationProperty, String> call(final TableColumn<CorotationProperty, String> param) {
                        return new TableCell<CorotationProperty, String>() {
                            @Override
                            public void updateItem(final String item, final boolean empty) {
                                // The base TableCell update must run first so the cell keeps its
                                // own item and empty state before text and colour are set.
                                super.updateItem(item, empty);
                                // For an empty cell the item passed in is normally null, so this
                                // clears the text left by a previously shown row.
                                setText(item);
                                if (!empty) {
                                    // Red marks a row inside the spiral. The colour comes from
                                    // this cell's own row. Only non-empty
                                    // cells are recoloured, so an empty cell keeps whatever fill
                                    // it had before.
                                    final CorotationProperty row = getTableView().getItems().get(getIndex());
                                    setTextFill(
                                            row != null && row.getIsInsideSpiral() ?
                                                    Color.RED : Color.BLACK);
                                }
                            }

                        };
                    }
                };
    }

    /**
     * Only records the model and marks the table stale; nothing is computed until updateView is
     * called.
     */
    public void updateModel(final Corotation model) {
        this.currentModel = model;
        this.isComputed = false;
    }


    /**
     * isComputed is set as soon as the worker has been started, not when it finishes, so a second
     * call during a run does not start another one.
     */
    public void updateView() {
        if (!this.isComputed) {
            fillTimeTable();
            this.isComputed = true;
        }
    }

    /**
     * Clears both lists only when a model has been given. isComputed is left unchanged, so after a
     * reset updateView refills the table only once updateModel has been called again.
     */
    public void resetView() {
        if (currentModel != null) {
            timeTable.clearProperties();
            timeTableRef.clearProperties();
        }
    }

    /**
     * Wraps the worker in a Task, attaches the cursor listener, signals any older run to stop,
     * then starts the new thread and shows the wait cursor.
     */
    private void fillTimeTable() {

        final Task<Object> task = fillTimeTableWorker();
        // Task state changes are reported on the JavaFX thread; each of the three final states
        // restores the cursor, so a failed or cancelled run does not leave the wait cursor
        // showing.
        task.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override public void changed(final ObservableValue<? extends Worker.State> observableValue, final Worker.State oldState, final Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED || newState == Worker.State.FAILED
                        || newState == Worker.State.CANCELLED) {
                    endCursor();
                }
            }
        });

        // An older run still going is told to stop through the shared flag. The new worker then
        // blocks on the timeTable lock until the older one returns, and only after that clears the
        // flag.
        if (this.fillTimeThread != null && this.fillTimeThread.isAlive()) {
            this.isCancelledThread = true;
        }

        this.fillTimeThread = new Thread(task);
        this.fillTimeThread.start();
        // The wait cursor is set after start; endCursor in the state listener undoes it.
        waitCursor();

    }

    /**
     * Fills the table in a fixed order: a units row, the sun, a "Probes" header and each defined
     * probe, a "Planets" header and the planets, then a "Comets" header and the comets. Each
     * target is computed on its own; if one throws, it is logged at debug level and leaves no row,
     * and the loop goes on with the next.
     */
    private Task<Object> fillTimeTableWorker() {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                synchronized (timeTable) {
                    // Cleared here, after the lock is held, so a stop meant for the previous run
                    // does not end this one.
                    isCancelledThread = false;
                    // Queues the clearing of both lists and the new units row before any result
                    // row is queued; Platform.runLater runs runnables in the order they were
                    // posted, so the units row always comes first.
                    initTimeTable();

                    // Without a space element wrapper no target is computed, and the table ends up
                    // holding only the units row.
                    if (SpaceElementCollection.getSpaceElementWrapper() != null) {
                        CorotationEnd corotationEnd;

                        // sun
                        log.info("Compute propagation for SUN");
                        // The row-queuing call declares Exception, so a failure there is caught by
                        // this same catch and logged as the sun not being computed.
                        try {
                            corotationEnd = ServiceFactory.getToolService().computeCorotation
                                    (currentModel, new Sun());
                            fillTimeTable(getCorotationProperty(corotationEnd));
                            // Cancellation is checked only between targets, so a computation
                            // already running goes to its end before the worker returns.
                            if (isCancelledThread) {
                                log.debug("Exit current interrupted thread");
                                return true;
                            }

                        } catch (final Exception e) {
                            log.debug("Sun has not been computed");
                        }

                        // probe
                        log.info("Compute propagation for probes");
                        // The section header row is added even when no probe gets a row.
                        fillTimeTable(new CorotationProperty("Probes"));
                        for (final Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
                            // Probes that are not defined are skipped without a row or a log
                            // entry; planets and comets have no such test.
                            if (probe.isDefined()) {
                                try {
                                    corotationEnd = ServiceFactory.getToolService().computeCorotation
                                            (currentModel, probe);
                                    fillTimeTable(getCorotationProperty(corotationEnd));
                                    if (isCancelledThread) {
                                        log.debug("Exit current interrupted thread");
                                        return true;
                                    }
                                } catch (final Exception e) {
                                    log.debug("Probe has not been computed : " + probe);
                                }
                            }
                        }

                        // planets
                        log.info("Compute propagation for planets");
                        fillTimeTable(new CorotationProperty("Planets"));
                        for (final Planet planet : SpaceElementCollection.getPlanets()) {
                            try {
                                corotationEnd = ServiceFactory.getToolService().computeCorotation
                                        (currentModel, planet);
                                fillTimeTable(getCorotationProperty(corotationEnd));
                                if (isCancelledThread) {
                                    log.debug("Exit current interrupted thread");
                                    return true;
                                }
                            } catch (final Exception e) {
                                log.debug("Planet has not been computed : " + planet);
                            }
                        }

                        // comet
                        log.info("Compute propagation for comets");
                        fillTimeTable(new CorotationProperty("Comets"));
                        for (final Comet comet : SpaceElementCollection.getComets()) {
                            try {
                                corotationEnd = ServiceFactory.getToolService().computeCorotation
                                        (currentModel, comet);
                                fillTimeTable(getCorotationProperty(corotationEnd));
                                if (isCancelledThread) {
                                    log.debug("Exit current interrupted thread");
                                    return true;
                                }
                            } catch (final Exception e) {
                                log.debug("Comet has not been computed : " + comet);
                            }
                        }
                    }
                }
                // The returned value is not read; the listener in fillTimeTable reacts only to the
                // Task's state.
                return true;
            }
        };
    }

    /**
     * Builds the first row of both lists: empty target and end time, and in every value column the
     * label of its unit. Its empty end time is why filterImpacted keeps it, and it is why both
     * exports start at index 1.
     */
    private void initTimeTable() {
        // One row instance is placed in both lists.
        final CorotationProperty corotationProperty = new CorotationProperty("");
        corotationProperty.setTarget("");
        corotationProperty.setEndTime("");
        corotationProperty.setDeltaSpeedMin(UNIT_TIME);
        corotationProperty.setDeltaSpeedMax(UNIT_TIME);
        corotationProperty.setDeltaSpreadMin(UNIT_TIME);
        corotationProperty.setDeltaSpreadMax(UNIT_TIME);
        corotationProperty.setDeltaLong(UNIT_LONG);
        corotationProperty.setDistanceSun(UNIT_DIST);
        corotationProperty.setSpreadCir(UNIT_LONG);
        corotationProperty.setLongStart(UNIT_LONG);

        // The lists back a TableView, so they are cleared and filled on the JavaFX thread and not
        // on the worker that calls this.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                timeTable.clearProperties();
                timeTable.getProperties().add(corotationProperty);

                timeTableRef.clearProperties();
                timeTableRef.getProperties().add(corotationProperty);
            }
        });

    }

    /**
     * Turns one computed end into a row of display strings: the name is the end source's long
     * name, times and angles go through Formatter, and the distance is converted to AU with four
     * decimals. The spiral extent and start longitude come from the current model. isImpacted
     * becomes the inside-spiral flag that turns the row red and that filterImpacted keeps.
     */
    private CorotationProperty getCorotationProperty(final CorotationEnd corotationEnd) {
        final CorotationProperty p = new CorotationProperty(corotationEnd.getEndSource().getLongName());
        p.setEndTime(Formatter.toSdf(corotationEnd.getEndTime()));
        p.setDeltaSpeedMin(Formatter.toDecimal(corotationEnd.getDvMin()));
        p.setDeltaSpeedMax(Formatter.toDecimal(corotationEnd.getDvMax()));
        p.setDeltaSpreadMin(Formatter.toDecimal(corotationEnd.getDphiMin()));
        p.setDeltaSpreadMax(Formatter.toDecimal(corotationEnd.getDphiMax()));
        p.setDeltaLong(Formatter.toDecimal(corotationEnd.getLongSep()));
        p.setDistanceSun(Formatter.toDecimal4D(CoordConverter.toAU(corotationEnd.getDistEnd())));
        p.setSpreadCir(Formatter.toDecimal(this.currentModel.getSpreadCIR()));
        p.setLongStart(Formatter.toDecimal(this.currentModel.getLongSourceT()));
        p.setIsInsideSpiral(corotationEnd.isImpacted());
        return p;
    }

    /**
     * The add runs on the JavaFX thread and is dropped if a stop was requested by the time it
     * runs.
     */
    private void fillTimeTable(final CorotationProperty property) throws Exception {
        {
            // The same row object is queued for both lists, so the filters later reuse these
            // objects and do not copy them.
            try {
                // Platform.runLater throws IllegalStateException when the JavaFX toolkit is not
                // running, which is the failure this try is there to catch.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelledThread) {
                            timeTable.getProperties().add(property);
                            timeTableRef.getProperties().add(property);
                        }
                    }
                });
            } catch (final Exception e1) {
                // The failure is printed and passed on, so the worker's per-target catch logs that
                // target as not computed.
                e1.printStackTrace();
                throw e1;
            }
        }
    }

    /**
     * Rebuilds the displayed list from every row of timeTableRef; when timeTableRef is empty, the
     * displayed list is left as it is.
     */
    @Override
    protected void filterAll() {
        if (!timeTableRef.isEmpty()) {
            timeTable.clearProperties();
            for (final CorotationProperty property : timeTableRef.getProperties()) {
                timeTable.addProperty(property);
            }
        }
    }

    /**
     * Keeps the units row, whose end time is empty, every row with a null end time, and every row
     * inside the spiral. A row with an end time set and the flag false is dropped; a row flagged
     * inside the spiral is kept. An empty timeTableRef leaves the display unchanged.
     */
    @Override
    protected void filterImpacted() {
        if (!timeTableRef.isEmpty()) {
            timeTable.clearProperties();
            for (final CorotationProperty property : timeTableRef.getProperties()) {
                if (property.getEndTime() == null || property.getEndTime().isEmpty()
                        || property.getIsInsideSpiral()) {
                    timeTable.addProperty(property);
                }
            }
        }
    }


    /**
     * Writes the displayed rows, after any filter, to a new UTF-8 temporary file in a VOTable
     * layout and returns that file; the writer is closed in the finally block even when a write
     * fails.
     */
    @Override
    protected File tableToXml() throws IOException {
        File f;
        f = File.createTempFile("tmpCorotationTable", ".xml");
        log.info("Temporary export file is " + f.getPath());
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"));
        try {
        w.write(XML_HDR);
        w.write("<RESOURCE name=\"Table of arrival times\">\n");
        w.write("<TABLE>\n");
        // The description joins the export header with the model's source, start time, speed and
        // error, so a model must have been set before exporting.
        w.write("<DESCRIPTION>" + this.EXPORT_HDR + "\n\n" + getHeaderExport(currentModel)+ "</DESCRIPTION>\n");
        // Eleven fields are declared, matching the eleven cells written for each row that has an
        // end time.
        w.write("<FIELD name=\"TARGET\" datatype=\"char\" arraysize=\"*\"/>\n");
        w.write("<FIELD name=\"t'\" datatype=\"char\" xtype=\"dateTime\" ucd=\"time.epoch\" arraysize=\"*\"/>\n");
        w.write("<FIELD name=\"t'min(dV)\" unit=\"hrs\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"t'max(dV)\" unit=\"hrs\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"t'min(dPhi)\" unit=\"hrs\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"t'max(dPhi)\" unit=\"hrs\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"PhiEnd(t')-PhiStart(t)\" unit=\"deg\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"r(End-Sun)\" unit=\"AU\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"dPhiSpiral\" unit=\"°\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"PhiSpiral (t)\" unit=\"°\" datatype=\"float\" />\n");
        w.write("<FIELD name=\"inside Spiral\" datatype=\"boolean\" />\n");
        w.write("<DATA><TABLEDATA>\n");
        // Starts at 1 to skip the units row. A row whose end time is null, as a section header may
        // be, is written with only its target cell.
        for (int i = 1; i < timeTable.getProperties().size(); i++) {
            CorotationProperty p = timeTable.getProperties().get(i);
            w.write("<TR> ");
            w.write("<TD>" + p.getTarget() + "</TD> ");
            if (p.getEndTime() != null) {
                w.write("<TD>" + p.getEndTime() + "</TD> ");
                w.write("<TD>" + p.getDeltaSpeedMin() + "</TD> ");
                w.write("<TD>" + p.getDeltaSpeedMax() + "</TD> ");
                w.write("<TD>" + p.getDeltaSpreadMin() + "</TD> ");
                w.write("<TD>" + p.getDeltaSpreadMax() + "</TD> ");
                w.write("<TD>" + p.getDeltaLong() + "</TD> ");
                w.write("<TD>" + p.getDistanceSun() + "</TD> ");
                w.write("<TD>" + p.getSpreadCir() + "</TD> ");
                w.write("<TD>" + p.getLongStart() + "</TD> ");
                // The boolean is written as true or false, matching the boolean datatype declared
                // for this field.
                w.write("<TD>" + p.getIsInsideSpiral() + "</TD> ");
            }
            w.write("</TR>\n");
        }
        w.write("</TABLEDATA></DATA>\n");
        w.write("</TABLE>\n");
        w.write("</RESOURCE>\n");
        w.write("</VOTABLE>\n");
        } finally {
            w.close();
        }

        return f;
    }


    /**
     * Writes the displayed rows to a new UTF-8 temporary text file: the export header, the model
     * line, a line of column names, a line of units, then one tab-padded line per row after the
     * units row.
     */
    @Override
    protected File tableToAscii() throws IOException {
        File f;
        f = File.createTempFile("tmpCorotationTable", ".txt");
        log.info("Temporary export file is " + f.getPath());
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"));
        try {

        w.write(this.EXPORT_HDR);
        w.newLine();
        w.newLine();
        w.write(getHeaderExport(currentModel));
        w.newLine();
        w.newLine();

        w.write("Target" + "\t\t\t\t\t" + "t'" + "\t\t"
                + "t'min(\u0394V)" + " " + "t'max(\u0394V)"
                + "\t" + "t'min(\u0394\u03c6)" + " " + "t'max(\u0394\u03c6)"
                + "    " + "\u03c6End(t')-\u03c6Start(t)" + "  " + "r(End-Sun)"
                + " " + "\u0394\u03c6Spiral" + " " + "\u03c6Spiral(t)"
                + " " + "Inside Spiral");
        w.newLine();
        w.write("\t\t\t\t\t\t\t (hrs)     (hrs)" + "\t (hrs)     (hrs)" + "\t      (°)" + "\t      (AU)" + "\t (°)" + "\t (°)");
        w.newLine();

        // Index 0 is the units row, which the second header line already stands in for, so it is
        // skipped as in the XML export.
        for (int i = 1; i < timeTable.getProperties().size(); i++) {
            CorotationProperty p = timeTable.getProperties().get(i);
            w.write(p.getTarget() + "\t");
            if (p.getEndTime() != null) {
                // Pads by target length in steps of 8, as with tab stops every eight columns: with
                // the tab already written, a 5-character name gets four tabs in total, a
                // 10-character one three, a 20-character one two, and a name of 24 or more just
                // one.
                if (p.getTarget().length() < 8) {
                    w.write("\t");
                }
                if (p.getTarget().length() < 16) {
                    w.write("\t");
                }
                if (p.getTarget().length() < 24) {
                    w.write("\t");
                }
                w.write(p.getEndTime() + "\t  ");
                w.write(p.getDeltaSpeedMin() + " \t    ");
                w.write(p.getDeltaSpeedMax() + "\t\t");
                w.write(p.getDeltaSpreadMin());
                // A short value gets an extra tab: "12.5", with 4 characters, is followed by a tab
                // and a space before the five spaces below, while "123.45" is not.
                if (p.getDeltaSpreadMin().length() < 6) {
                    w.write("\t ");
                }
                w.write("     ");
                w.write(p.getDeltaSpreadMax());
                // The same padding for the second spread column, but only for values shorter than
                // 4 characters.
                if (p.getDeltaSpreadMax().length() < 4) {
                    w.write("\t");
                }
                w.write("\t     ");
                w.write(p.getDeltaLong());
                // Only the exact text "0" gets the extra tab; other short values such as "5" do
                // not.
                if (p.getDeltaLong().equals("0")) {
                    w.write("\t");
                }
                w.write("\t      ");
                w.write(p.getDistanceSun());
                if (p.getDistanceSun().equals("0")) {
                    w.write("\t");
                }
                w.write("\t ");
                w.write(p.getSpreadCir() + "\t");
                w.write(p.getLongStart() + "\t    ");
                // The flag is written as the text true or false.
                w.write(p.getIsInsideSpiral() + "");
            }
            w.newLine();
        }

        } finally {
            w.close();
        }

        return f;
    }

    /**
     * Builds one line of run parameters for both exports from the model passed in, which must not
     * be null; the start time goes through Formatter.toSdf, and speed and error go through
     * Formatter.toDecimal.
     */
    private String getHeaderExport(Corotation currentModel) {
        return  "Source=" + currentModel.getStartElement().getLongName()
                + ", t=" + Formatter.toSdf(currentModel.getStartTime()) + " (hrs)"
                + ", speed=" + Formatter.toDecimal(currentModel.getSpeedSolarWind()) + " (km/s)"
                + ", error=" + Formatter.toDecimal(currentModel.getSpeedError()) + " (km/s)";
    }
}

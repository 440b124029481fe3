/*
 * Shows, in a JavaFX table, when particles released under the current Sep model reach the Sun,
 * each defined probe, each planet and each comet, and exports that table as VOTable XML or
 * tab-separated text. updateView(Sep) stores the model and marks the table stale, and updateView()
 * then starts a background Task that asks the tool service for one SepEnd per target and posts
 * each formatted row to the JavaFX thread. Rows go to timeTable, which the view displays, and to
 * timeTableRef, which keeps the full set so filterAll and filterImpacted can rebuild the visible
 * list. Index 0 of both lists is a unit row that the exports skip.
 */
package fr.meldator.irap.pt.client.controller.tools.timetable;

import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.Sun;
import fr.meldator.irap.tool.sep.Sep;
import fr.meldator.irap.tool.sep.SepEnd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;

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
 * Supplies the columns, row lists and filter and export hooks for the inherited tableViewRoot;
 * rows whose target lies inside the spiral are drawn in red.
 */
public class TimeTableSepController extends TimeTableController {
	
	protected TableColumn<SepProperty, String> targetCol; 
	protected TableColumn<SepProperty, String> tEndCol;
	protected TableColumn<SepProperty, String> dtMinLCol;
	protected TableColumn<SepProperty, String> dtMaxLCol;
	protected TableColumn<SepProperty, String> deltaLongCol;
	protected TableColumn<SepProperty, String> spiralLengthCol;
	protected TableColumn<SepProperty, String> spreadCol;
	protected TableColumn<SepProperty, String> longSourceCol;
	protected TableColumn<SepProperty, String> particleCol;
	protected TableColumn<SepProperty, String> energyCol;
	
	/**
	 * Holds the inside-spiral flag of the last row whose Target cell value was requested; the cell
	 * colour itself is read from each row in getCustomCellFactory.
	 */
	Boolean currentIsInsideSpiral = false;
	
	/**
	 * Backs the table view directly, as it is set as the view's items in the constructor, so its
	 * list is changed on the JavaFX thread; the filters replace its contents from timeTableRef.
	 */
	private SepTimeTable timeTable = new SepTimeTable();
	
	/**
	 * Used only to filter
	 */
	private SepTimeTable timeTableRef = new SepTimeTable();
	
	/**
	 * Model given to updateView(Sep); read by the worker for every computeSep call, and by
	 * getSepProperty and the exports for the columns that are the same on all rows.
	 */
	private Sep currentModel;
	
	/**
	 * Thread running the latest fill task; rows posted by any other thread are dropped in
	 * fillTimeTable(SepProperty).
	 */
	private Thread fillTimeThread;
	
	/**
	 * Volatile because it is set on the JavaFX thread in fillTimeTable() and read by the worker
	 * between targets and by the runnables it posts.
	 */
	private volatile boolean isCancelledThread;
	
	/**
	 * False after a new model arrives; updateView() sets it true as soon as a run is started, not
	 * when the run ends, so repeated calls don't start a second run for the same model.
	 */
	private boolean isComputed;
	

	public TimeTableSepController() {
		super();
		buildColumns();
		// The fixed column order, reused by the listener below to undo any reorder.
		@SuppressWarnings("unchecked")
		TableColumn<SepProperty, String>[] columns = new TableColumn[]{targetCol,tEndCol,dtMinLCol,dtMaxLCol,deltaLongCol,spiralLengthCol,spreadCol,longSourceCol,particleCol,energyCol};
		tableViewRoot.getColumns().setAll(columns);
		
		// restore the column order when the user moves a column
		tableViewRoot.getColumns().addListener(new ListChangeListener() {
		    // Guards against recursion: the setAll inside onChanged fires another change on the
		    // same list, which must not reset it again.
		    public boolean suspended;

		    @Override public void onChanged(Change c) {
		        // Only the first change of the batch is examined; a column drag shows up as a
		        // replacement of the list contents.
		        c.next();
		        if (c.wasReplaced() && ! suspended) {
		            suspended = true;
		            tableViewRoot.getColumns().setAll(columns);
		            suspended = false;
		        }
		    }
		});
		
		
		// The view shows timeTable's live list, so every later add or clear on it updates the
		// table.
		tableViewRoot.setItems(timeTable.getProperties());
	}
	
	/**
	 * Builds all ten columns alike: sorting is off, which keeps the row order the worker produced,
	 * and each gets the colouring cell factory and a value factory that wraps one SepProperty
	 * getter in a new SimpleStringProperty.
	 */
	private void buildColumns() {
		
			targetCol = new TableColumn<>("Target");
			targetCol.setMinWidth(WM_COL);
			targetCol.setSortable(false);
			targetCol.setResizable(true);
			targetCol.setCellFactory(getCustomCellFactory());
			targetCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						// A null row yields a placeholder text instead of failing; this column
						// also records the row's spiral flag in currentIsInsideSpiral.
						if (features.getValue()!=null)
						{
							currentIsInsideSpiral = features.getValue().getIsInsideSpiral();
							return new SimpleStringProperty(features.getValue().getTarget());
						}
						else
						{
							return new SimpleStringProperty("<no name>");
						}
					}
	        });
		
		
			tEndCol = new TableColumn<>();
			// t' is the arrival time, formatted by Formatter.toSdf in getSepProperty.
			tEndCol.setText("t'");
			tEndCol.setMinWidth(WL_COL);
			tEndCol.setSortable(false);
			tEndCol.setResizable(true);
			tEndCol.setCellFactory(getCustomCellFactory());
			tEndCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getEndTime());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });
		
			dtMinLCol = new TableColumn<>();
			dtMinLCol.setText("t'min(\u0394L)");
			dtMinLCol.setMinWidth(WS_COL);
			dtMinLCol.setSortable(false);
			dtMinLCol.setResizable(true);
			dtMinLCol.setCellFactory(getCustomCellFactory());
			dtMinLCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getDeltaTimeMinL());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });
			dtMaxLCol = new TableColumn<>();
			dtMaxLCol.setText("t'max(\u0394L)");
			dtMaxLCol.setMinWidth(WS_COL);
			dtMaxLCol.setSortable(false);
			dtMaxLCol.setResizable(true);
			dtMaxLCol.setCellFactory(getCustomCellFactory());
			dtMaxLCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getDeltaTimeMaxL());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });

			deltaLongCol = new TableColumn<>();
			// The newline splits the header over two lines.
			deltaLongCol.setText("\u03c6End(t')-\n\u03c6Start(t)");
			deltaLongCol.setMinWidth(WS_COL);
			deltaLongCol.setSortable(false);
			deltaLongCol.setResizable(true);
			deltaLongCol.setCellFactory(getCustomCellFactory());
			deltaLongCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getDeltaLong());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });
			
			spiralLengthCol = new TableColumn<>();
			spiralLengthCol.setText("Length");
			spiralLengthCol.setMinWidth(WS_COL);
			spiralLengthCol.setSortable(false);
			spiralLengthCol.setResizable(true);
			spiralLengthCol.setCellFactory(getCustomCellFactory());
			spiralLengthCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getSpiralLength());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });
			spreadCol = new TableColumn<>();
			spreadCol.setText("\u0394\u03c6Spiral");
			spreadCol.setMinWidth(WS_COL);
			spreadCol.setSortable(false);
			spreadCol.setResizable(true);
			spreadCol.setCellFactory(getCustomCellFactory());
			spreadCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getSpread());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });

			longSourceCol = new TableColumn<>();
			longSourceCol.setText("\u03c6Spiral(t)");
			longSourceCol.setMinWidth(WS_COL);
			longSourceCol.setSortable(false);
			longSourceCol.setResizable(true);
			longSourceCol.setCellFactory(getCustomCellFactory());
			longSourceCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getLongSource());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });
			
			particleCol = new TableColumn<>();
			particleCol.setText("Particle");
			particleCol.setMinWidth(WS_COL);
			particleCol.setSortable(false);
			particleCol.setResizable(true);
			particleCol.setCellFactory(getCustomCellFactory());
			particleCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getParticle());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });
			
			energyCol = new TableColumn<>();
			energyCol.setText("Energy");
			energyCol.setMinWidth(WS_COL);
			energyCol.setSortable(false);
			energyCol.setResizable(true);
			energyCol.setCellFactory(getCustomCellFactory());
			energyCol.setCellValueFactory(new Callback<CellDataFeatures<SepProperty, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(CellDataFeatures<SepProperty, String> features) {
						if (features.getValue()!=null)
						{
							return new SimpleStringProperty(features.getValue().getEnergy());
						}
						else
						{
							return new SimpleStringProperty("<null>");
						}
					}
	        });
	}
	
	/**
	 * Each cell is coloured by the spiral flag of the row it sits in, not by its own value, so all
	 * cells of a row share one colour.
	 */
	private Callback<TableColumn<SepProperty, String>, TableCell<SepProperty, String>> getCustomCellFactory() {
		return new Callback<TableColumn<SepProperty, String>, TableCell<SepProperty, String>>() {
             @Override
             public TableCell<SepProperty, String> call(TableColumn<SepProperty, String> param) {
                 return new TableCell<SepProperty, String>() {
                         @Override
                         public void updateItem(String item, boolean empty) {
                                 super.updateItem(item, empty);
                                 setText(item);
                                 // Empty cells keep their last colour; only filled cells are
                                 // recoloured.
                                 if (!empty)
                                 {
                                      // The row item can be null while rows are being laid out, so
                                      // the check falls back to black.
                                      SepProperty row = getTableRow().getItem();
                                      setTextFill(row != null && row.getIsInsideSpiral()?Color.RED:Color.BLACK);
                                 }
                         }
                 };
             }
		 };
	}
	
	/**
	 * called when model has changed but we must not compute the values !
	 */
	public void updateView(Sep sep)
	{
		// Only stores the model: the old rows stay visible until updateView() or resetView() runs.
		currentModel=sep;
		isComputed=false;
	}
	
	/**
	 * called when values must be computed
	 */
	public void updateView()
	{
		// Computes at most once per model: a second call before a new updateView(Sep) does
		// nothing.
		if (!isComputed)
		{
			fillTimeTable();
			isComputed = true;
		}	
	}
	
	public void resetView()
	{
		// With no model ever set nothing is cleared; otherwise both the shown and the reference
		// lists are emptied.
		if (currentModel != null)
		{
			timeTable.clearProperties();
			timeTableRef.clearProperties();
		}
	}

	/**
	 * fills the time table in a background task
	 */
	private void fillTimeTable()
	{
		// The state listener restores the cursor on every terminal state, so a failed or cancelled
		// run doesn't leave the wait cursor on.
		Task<Object> task=fillTimeTableWorker();
		task.stateProperty().addListener(new ChangeListener<Worker.State>() {  
            @Override  
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {  
                    if (newState == Worker.State.SUCCEEDED || newState==Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                            endCursor();
                    }
            }
		});
		// A still-running earlier worker is told to stop; it notices only after its current
		// target, and its pending rows are dropped because fillTimeThread no longer points at it.
		if (fillTimeThread != null && fillTimeThread.isAlive())
		{
			isCancelledThread=true;
		}
		fillTimeThread = new Thread(task);
		fillTimeThread.start();
		// The wait cursor is set after start; endCursor comes from the state listener.
		waitCursor();
	}
	
	private Task<Object> fillTimeTableWorker()
	{
		return new Task<Object>() 
		{
            @Override 
            protected Object call() throws Exception 
            {
            	// Locking timeTable makes a new run wait until the previous worker leaves this
            	// block, so two workers never interleave their rows; the cancel flag is reset only
            	// once the lock is held.
            	synchronized (timeTable) {
            		isCancelledThread=false;
            		initTimeTable();
            		    		
            		// Without a space element wrapper only the unit row is produced.
            		if (SpaceElementCollection.getSpaceElementWrapper()!=null)
            		{
            			
            			log.info("Compute propagation for SUN");
            			SepEnd end;
            			// A failing computation for one target is logged and skipped, so one bad
            			// target does not abort the whole table.
            			try
            			{
            				// The Sun row comes first, directly after the unit row.
            				end = ServiceFactory.getToolService().computeSep(currentModel,new Sun());
            				fillTimeTable(getSepProperty(end));
            				// Cancellation is checked only after a row is posted, so a cancelled
            				// run still finishes its current computeSep call.
            				if (isCancelledThread)
                			{
                				log.debug("Exit current interrupted thread");
                				return true;
                			}
        				}
        				catch (Exception e)
        				{
        					log.debug("Sun has not been computed");
        				}
            			
            			log.info("Compute propagation for probes");
            			// Group header row naming the targets below it; it is posted even when no
            			// probe is defined.
            			fillTimeTable(new SepProperty("Probes"));
            			for (Probe probe : SpaceElementCollection.getSpaceElementWrapper().getProbes())
            			{
            				// Probes that aren't defined get no computation and no row.
            				if (probe.isDefined())
            				{
            					try
            					{
            						end = ServiceFactory.getToolService().computeSep(currentModel, probe);
                					fillTimeTable(getSepProperty(end));
                					if (isCancelledThread)
                        			{
                        				log.debug("Exit current interrupted thread");
                        				return true;
                        			}
            					}
            					catch (Exception e)
            					{
            						log.debug("Probe has not been computed : "+probe);
            					} 
            				}
            			}
            			
            			log.info("Compute propagation for planets");
            			fillTimeTable(new SepProperty("Planets"));
            			// Unlike probes, every planet is computed, with no defined check.
            			for (Planet planet : SpaceElementCollection.getPlanets())
            			{
            				try
            				{
            					end = ServiceFactory.getToolService().computeSep(currentModel, planet);
                				fillTimeTable(getSepProperty(end));
                				if (isCancelledThread)
                    			{
                    				log.debug("Exit current interrupted thread");
                    				return true;
                    			}
            				}
    						catch (Exception e)
    						{
    							log.debug("Probe has not been computed : "+planet);
    						} 
            			}
            			
            			log.info("Compute propagation for comets");
            			fillTimeTable(new SepProperty("Comets"));
            			// Comets follow the same pattern, and a failure is logged with the comet's
            			// name.
            			for (Comet comet : SpaceElementCollection.getComets())
            			{
            				try
            				{
            					end = ServiceFactory.getToolService().computeSep(currentModel, comet);
                				fillTimeTable(getSepProperty(end));
                				if (isCancelledThread)
                    			{
                    				log.debug("Exit current interrupted thread");
                    				return true;
                    			}
            				}
            				catch (Exception e)
    						{
    							log.debug("Comet has not been computed : "+comet.getName());
    						} 
            			}
            		}
            		return true;
				}
            }
        };
	}
	
	private void initTimeTable()
	{
		// Unit row, always at index 0: it has no target or end time, and each numeric column shows
		// its unit instead of a value; both exports start at index 1 to skip it.
		SepProperty firstProp = new SepProperty("");
		
		// The null end time also makes filterImpacted keep this row.
		firstProp.setTarget(null);
		firstProp.setEndTime(null);
		firstProp.setDeltaTimeMinL(UNIT_TIME_MIN);
		firstProp.setDeltaTimeMaxL(UNIT_TIME_MIN);
		firstProp.setDeltaLong(UNIT_LONG);
		firstProp.setSpiralLength(UNIT_DIST);
		firstProp.setSpread(UNIT_LONG);
		firstProp.setLongSource(UNIT_LONG);
		firstProp.setEnergy(UNIT_ENERGY);
		
		// Clearing and seeding run on the JavaFX thread, queued before any row the worker posts
		// next, and runLater keeps that order, so the unit row stays first.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				timeTable.clearProperties();
				timeTable.getProperties().add(firstProp);

				timeTableRef.clearProperties();
				// Both lists share the same row object.
				timeTableRef.getProperties().add(firstProp);
			}
		});
	}
	
	/**
	 * Turns one SepEnd into a row: target, arrival time and the per-target results come from the
	 * SepEnd, while spread, source longitude, particle and energy come from currentModel and so
	 * repeat on every row of a run; energy gets four decimals via toDecimal4D.
	 */
	private SepProperty getSepProperty(SepEnd end)
	{
		SepProperty prop = new SepProperty(end.getEndSource().getLongName());
		prop.setEndTime(Formatter.toSdf(end.getEndTime()));
		prop.setDeltaTimeMinL(Formatter.toDecimal(end.getDtMinL()));
		prop.setDeltaTimeMaxL(Formatter.toDecimal(end.getDtMaxL()));
		prop.setDeltaLong(Formatter.toDecimal(end.getLongSep()));
		prop.setSpiralLength(Formatter.toDecimal(end.getLength()));
		prop.setSpread(Formatter.toDecimal(currentModel.getSpreadCIR()));
		prop.setLongSource(Formatter.toDecimal(currentModel.getLongSourceT()));
		prop.setParticle(currentModel.getParticle().toString());
		prop.setEnergy(Formatter.toDecimal4D(currentModel.getParticleEnergy()));
		// This flag drives both the red text and filterImpacted.
		prop.setIsInsideSpiral(end.isImpacted());
		return prop;
	}
	
	/**
	 * Rows always go to both lists so timeTableRef keeps the full set for the filters. The add is
	 * made on the JavaFX thread and is dropped if a cancel was signalled or a newer run was
	 * started before it runs.
	 */
	private void fillTimeTable(final SepProperty property) throws Exception
	{
		// Captured here on the worker, because inside the runnable currentThread is the JavaFX
		// thread; comparing it with fillTimeThread tells a stale run from the latest one.
		final Thread worker = Thread.currentThread();
		try {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					if (!isCancelledThread && worker == fillTimeThread)
					{
						timeTable.getProperties().add(property);
						timeTableRef.getProperties().add(property);
					}
				}
			});
		}
		catch (Exception e1)
		{
			// The exception is printed and rethrown, so the worker's catch logs that target as not
			// computed.
			e1.printStackTrace();
			throw e1;
		}
	}

	@Override
	protected void filterAll() {
		// With an empty reference list the shown rows are left as they are; otherwise timeTable is
		// rebuilt in the reference order.
		if ( !timeTableRef.isEmpty())
		{
			timeTable.clearProperties();
			Iterator<SepProperty> it = timeTableRef.getProperties().iterator();
			while(it.hasNext())
			{
				timeTable.addProperty(it.next());
			}
		}
	}

	@Override
	protected void filterImpacted() {
		if ( !timeTableRef.isEmpty())
		{
			timeTable.clearProperties();
			Iterator<SepProperty> it = timeTableRef.getProperties().iterator();
			while(it.hasNext())
			{
				SepProperty property = it.next();
				// A row is kept if it has no or an empty end time, like the unit row, or if its
				// target is inside the spiral; with the Sun outside and one planet inside, the
				// unit row and that planet remain, along with any group header without an end
				// time.
				if (property.getEndTime() == null || property.getEndTime().isEmpty() || property.getIsInsideSpiral())
				{
					
					timeTable.addProperty(property);
				}
			}
		}		
	}

	@Override
	protected File tableToXml() throws IOException {
		File saveFile = null;
		// createTempFile adds a random part to the name, so repeated exports don't overwrite each
		// other; the caller receives the file.
		saveFile = File.createTempFile("tmpSepTable",".xml");
		log.info("Temporary export file is "+ saveFile.getPath());

		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(saveFile), "UTF8"));
		try
		{

		out.write(XML_HDR);

			out.write("<RESOURCE name=\"Table of arrival times\">\n");
				out.write("<TABLE>\n");
					out.write("<DESCRIPTION>"+EXPORT_HDR+"\n\n"+getHeaderExport(currentModel)+"</DESCRIPTION>\n");

					// Eleven FIELD entries, in the order the TD cells are written below, including
					// the inside-spiral flag, which has no table column.
					out.write("<FIELD name=\"TARGET\" datatype=\"char\" arraysize=\"*\"/>\n");
					out.write("<FIELD name=\"t\'\" datatype=\"char\" xtype=\"dateTime\" ucd=\"time.epoch\" arraysize=\"*\"/>\n");
					out.write("<FIELD name=\"t\'min(dl)\" unit=\"hrs\" datatype=\"float\" />\n");
					out.write("<FIELD name=\"t\'max(dl)\" unit=\"hrs\" datatype=\"float\" />\n");
					out.write("<FIELD name=\"PhiEnd(t\')-PhiStart(t)\" unit=\"deg\" datatype=\"float\" />\n");
					out.write("<FIELD name=\"Length\" unit=\"AU\" datatype=\"float\" />\n");
					out.write("<FIELD name=\"dPhiSpiral\" unit=\"°\" datatype=\"float\" />\n");
					out.write("<FIELD name=\"PhiSpiral (source)\" unit=\"°\" datatype=\"float\" />\n");
					out.write("<FIELD name=\"Particle\" unit=\"\" datatype=\"char\" />\n");
					out.write("<FIELD name=\"Energy\" unit=\"MeV\" datatype=\"float\" />\n");
					out.write("<FIELD name=\"inside Spiral\" datatype=\"boolean\" />\n");

					out.write("<DATA><TABLEDATA>\n");
							// Starts at 1 to skip the unit row; it reads timeTable, so the rows a
							// filter currently leaves are the ones written.
							for (int i=1;i<timeTable.getProperties().size();i++)
							{
								SepProperty property = timeTable.getProperties().get(i);
								out.write("<TR> ");
								out.write("<TD>"+property.getTarget()+"</TD> ");
								// Rows without an end time get only the target cell, so their TR
								// has one TD instead of eleven.
								if (property.getEndTime()!=null)
								{
									out.write("<TD>"+property.getEndTime()+"</TD> ");
									out.write("<TD>"+property.getDeltaTimeMinL()+"</TD> ");
									out.write("<TD>"+property.getDeltaTimeMaxL()+"</TD> ");
									out.write("<TD>"+property.getDeltaLong()+"</TD> ");
									out.write("<TD>"+property.getSpiralLength()+"</TD> ");
									out.write("<TD>"+property.getSpread()+"</TD> ");
									out.write("<TD>"+property.getLongSource()+"</TD> ");
									out.write("<TD>"+property.getParticle()+"</TD> ");
									out.write("<TD>"+property.getEnergy()+"</TD> ");
									out.write("<TD>"+property.getIsInsideSpiral()+"</TD> ");
								}
								out.write("</TR>\n");
							}
					out.write("</TABLEDATA></DATA>\n");
				out.write("</TABLE>\n");
			out.write("</RESOURCE>\n");
		out.write("</VOTABLE>\n");

		}
		finally
		{
			out.close();
		}
		return saveFile;

	}

	@Override
	protected File tableToAscii() throws IOException {
		File saveFile = null;
		// Same temp-file scheme as the XML export, with a .txt suffix.
		saveFile = File.createTempFile("tmpSepTable",".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		log.info("Temporary export file is "+ saveFile.getPath());
	

		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(saveFile), "UTF8"));
		try
		{

		out.write(EXPORT_HDR);
		out.newLine(); out.newLine();
		out.write(getHeaderExport(currentModel));
		out.newLine(); out.newLine();
		
		// Column titles are aligned by fixed tabs and spaces, which the units line below and the
		// padding in the row loop follow.
		out.write(
				"Target"+"\t\t\t\t\t"+
				"t'"+
				"\t\t"+
			"t'min(\u0394L)"+" "+"t'max(\u0394L)"+
			"   "+"\u03c6End(t')-\u03c6Start(t)"+"   "+"Length"+"     "+"\u0394\u03c6Spiral"+" "+
			"\u03c6Spiral(t)"+"  "+"Particle"+"   "+"Energy"+" "+"Inside Spiral");
		out.newLine();
		out.write(
				"\t\t\t\t\t\t\t (min)     (min)\t     (\u00b0)\t    (AU)\t(\u00b0)\t  (\u00b0)\t\t       (Mev)");
		out.newLine();

		// index 0 holds the unit row, skip it
		for (int i=1;i<timeTable.getProperties().size();i++) 
		{
			SepProperty property = timeTable.getProperties().get(i);
			out.write(property.getTarget() + "\t" );
			// Rows without an end time print only the target. For the padding below, after the tab
			// already written, a 5-character name such as Venus gets three extra tabs, a
			// 10-character name two, and a name of 24 or more characters none.
			if (property.getEndTime()!=null)
			{
				// pad the target column according to the name length
				if (property.getTarget().length()<8){
					out.write( "\t" );
				}
				if (property.getTarget().length()<16){
					out.write( "\t" );
				}
				if (property.getTarget().length()<24){
					out.write( "\t" );
				}
				out.write(property.getEndTime() + "\t  " );
				out.write((property.getDeltaTimeMinL()) + " \t    " );
				out.write((property.getDeltaTimeMaxL())  + "\t" );
				// A short t'max value gets one more tab to keep the next column aligned.
				if ((property.getDeltaTimeMaxL()).length()<8){
					out.write( "\t" );
				}
				out.write( "    " );
				out.write((property.getDeltaLong()) + "    \t    " );
				out.write((property.getSpiralLength()) +"     \t" );
				out.write((property.getSpread()) +"    " );
				out.write((property.getLongSource()) +"\t    " );
				out.write((property.getParticle()) +"\t" );
				out.write((property.getEnergy()) +"\t  " );
				// Written as true or false by string concatenation.
				out.write(property.getIsInsideSpiral() +"" );
			}
			out.newLine();

		}
		}
		finally
		{
			out.close();
		}
		return saveFile;
	}

	/**
	 * Shared by both exports; it dereferences the model, so exporting expects updateView(Sep) to
	 * have supplied one.
	 */
	private String getHeaderExport(Sep sep)
	{
		return	"Source="+sep.getStartElement().getLongName()+
				", t="+Formatter.toSdf(sep.getStartTime())+
				" (hrs), speed="+Formatter.toDecimal(sep.getSpeedSolarWind())+" (km/s), error="+Formatter.toDecimal(sep.getSpeedError())+" (km/s)";
	}

}

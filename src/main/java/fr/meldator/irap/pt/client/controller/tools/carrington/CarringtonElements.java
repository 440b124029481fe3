/*
 * Keeps a Carrington-map view of planets, probes and comets in step with their computed positions.
 * The initialize methods build one CarringtonElement per space element for a chosen model type,
 * and the update methods recompute them. JavaFX boolean properties drive what is drawn: each has a
 * listener that does the work, so the public methods only store the element concerned and then set
 * or flip a property. Map nodes live in three public groups and their labels in a shared legend,
 * both looked up by the element name joined with its class's simple name. Call an initialize
 * method before any show or hide call, because the listeners look up nodes that only the rebuild
 * after initialize creates.
 */
package fr.meldator.irap.pt.client.controller.tools.carrington;

import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper;
import fr.meldator.irap.pt.client.controller.tools.common.MapLegend;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.tool.corotation.Corotation;
import fr.meldator.irap.tool.radial.Radial;
import fr.meldator.irap.tool.sep.Sep;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to manage All CarringtonElement
 * @see CarringtonElement 
 */
public class CarringtonElements {
	/**
	 * Shared logger; in this class only refreshProbe writes to it.
	 */
	protected static final Logger log = LoggerFactory.getLogger(CarringtonElements.class);
	
	/**
	 * One CarringtonElement per planet, per probe and per comet, each list rebuilt on every
	 * initialize; the probe list holds only defined probes.
	 */
	private List<CarringtonElement> carringtonPlanets = new ArrayList<>();
	private List<CarringtonElement> carringtonProbes = new ArrayList<>();
	private List<CarringtonElement> carringtonComets = new ArrayList<>();
    
    /**
     * Element most recently passed to the matching showHide; its single-element listener reads it,
     * so it must be stored before the property flips.
     */
    private Planet currentPlanet;
    private Probe currentProbe;
    private Comet currentComet;
	/**
	 * Start and end elements read by the visibilityStartEnd listener; the end may be null, in
	 * which case only the start is handled.
	 */
	private SpaceElement startElement;
	private SpaceElement endElement;
    
    /**
     * Used as an event rather than a state: initialize flips it so that its listener runs on every
     * call, whatever the previous value.
     */
    private BooleanProperty hasChanged = new SimpleBooleanProperty();
    /**
     * Flipped on each showHide call; the listeners toggle the node instead of reading the new
     * value, so this property's value says nothing about what is shown.
     */
    private BooleanProperty visibilityPlanet = new SimpleBooleanProperty();
    private BooleanProperty visibilityProbe = new SimpleBooleanProperty();
    private BooleanProperty visibilityComet = new SimpleBooleanProperty();
    /**
     * True while a whole category is shown; listeners only run when the value actually changes, so
     * setting it to its current value does nothing.
     */
    private BooleanProperty visibilityAllPlanets = new SimpleBooleanProperty();
    private BooleanProperty visibilityAllProbes = new SimpleBooleanProperty();
    private BooleanProperty visibilityAllComets = new SimpleBooleanProperty();
    private BooleanProperty visibilityStartEnd = new SimpleBooleanProperty();
    /**
     * Map shapes, one per element, hidden until shown; the casts below expect circles for planets
     * and comets and rectangles for probes.
     */
    public Group planetNodes = new Group();
    public Group probeNodes = new Group();
    public Group cometNodes = new Group();
    /**
     * Legend labels; a hidden element keeps its label, which is switched through setNodeOpacity
     * rather than removed.
     */
    public MapLegend mapLegend = new MapLegend();

    public CarringtonElements() {
        // Rebuilds every map node and legend label from scratch; all start hidden and the category
        // flags are reset so they agree with that state.
        hasChanged.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                planetNodes.getChildren().clear();
                // Planets and comets come straight from the shared collection, whereas probes come
                // from carringtonProbes, so undefined probes get no node.
                for (Planet planet : SpaceElementCollection.getPlanets()) {
                    Node planetNode = CarringtonHelper.createNodeFromSpaceElement(planet);
                    planetNodes.getChildren().add(planetNode);
                    planetNode.setVisible(false);
                }
                probeNodes.getChildren().clear();
                for (CarringtonElement probe : getCarringtonProbes()) {
                    Node probeNode = CarringtonHelper.createNodeFromSpaceElement(probe.getElement());
                    probeNodes.getChildren().add(probeNode);
                    probeNode.setVisible(false);
                }
                cometNodes.getChildren().clear();
                for (Comet comet : SpaceElementCollection.getComets()) {
                    Node cometNode = CarringtonHelper.createNodeFromSpaceElement(comet);
                    cometNodes.getChildren().add(cometNode);
                    cometNode.setVisible(false);
                }
                
                mapLegend.getChildren().clear();
                mapLegend.getChildren().addAll(CarringtonHelper.createSpaceElementsLabels());
                for (Node spaceElementLabel : mapLegend.getChildren()) {
                	mapLegend.setNodeOpacity(spaceElementLabel, false);
                }
                // Resetting to false only triggers the category listeners if a flag was true; the
                // nodes are already hidden above either way.
                visibilityAllPlanets.set(false);
                visibilityAllProbes.set(false);
                visibilityAllComets.set(false);
            }
        });
        
        visibilityPlanet.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Node ids are the element name plus the class simple name, e.g. a planet named
				// Venus is looked up as "VenusPlanet".
				Node node = DrawHelper.findByName(planetNodes.getChildren(), currentPlanet.getName() + Planet.class.getSimpleName());
				// The position is refreshed only when about to show, so a visible node keeps its
				// place until it is hidden and shown again.
				if (!node.isVisible()) {
					Circle circle = (Circle) node;
					CarringtonElement cPlanet = findByName(getCarringtonPlanets(), currentPlanet.getName());
					circle.setCenterX(CarringtonHelper.longToX(cPlanet.getLongitude()));
					circle.setCenterY(CarringtonHelper.latToY(cPlanet.getLatitude()));
				}
				
				// Toggles regardless of newValue; the label opacity is toggled with it so node and
				// label stay in step.
				node.setVisible(!node.isVisible());
				
				Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), currentPlanet.getName() + Planet.class.getSimpleName());
				if (nodeLabel != null) {
					mapLegend.toggleNodeOpacity(nodeLabel);
				}
				
			}
        	
        });
        
        visibilityAllPlanets.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Each planet node is moved to the position of every CarringtonElement whose name
				// its id contains, then shown or hidden with newValue; planets are shown without a
				// computed check.
				for (Node nodePlanet : planetNodes.getChildren()) {
					if (newValue) {
						for (CarringtonElement cPlanet : getCarringtonPlanets()) {
							if (nodePlanet.getId().contains(cPlanet.getName())) {
								Circle circle = (Circle) nodePlanet;
								circle.setCenterX(CarringtonHelper.longToX(cPlanet.getLongitude()));
								circle.setCenterY(CarringtonHelper.latToY(cPlanet.getLatitude()));
							}
						}
					}
					nodePlanet.setVisible(newValue);
				}
				
				// Labels are matched by the "Planet" text in their id, so every planet label
				// follows the flag.
				for (Node label : mapLegend.getChildren()) {
					if (label.getId().contains(Planet.class.getSimpleName())) {
						mapLegend.setNodeOpacity(label, newValue);
					}
				}
			}
        	
        });
        
        visibilityProbe.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				Node node = DrawHelper.findByName(probeNodes.getChildren(), currentProbe.getName() + Probe.class.getSimpleName());
				// onOff stays true when hiding; it turns false only when showing a probe whose
				// position has not been computed, leaving both node and label untouched.
				boolean onOff = true;
				if (!node.isVisible()) {
					CarringtonElement cProbe = findByName(getCarringtonProbes(), currentProbe.getName());
					if (cProbe.isComputed()) {
						Rectangle rectangle = (Rectangle) node;
						// Centres the rectangle on the point: if longToX gives 200 and the width
						// is 10, x becomes 195.
						rectangle.setX(CarringtonHelper.longToX(cProbe.getLongitude()) - (rectangle.getWidth() / 2));
						rectangle.setY(CarringtonHelper.latToY(cProbe.getLatitude()) - (rectangle.getHeight() / 2));
					} else {
						onOff = false;
					}
				}
				
				if (onOff) {
					node.setVisible(!node.isVisible());
					Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), currentProbe.getName() + Probe.class.getSimpleName());
					if (nodeLabel != null) {
						mapLegend.toggleNodeOpacity(nodeLabel);
					}
				}
			}
        	
        });
        
        visibilityAllProbes.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Per node, a matching probe that is not computed blocks showing; hiding (newValue
				// false) skips the lookup and always proceeds.
				for (Node nodeProbe : probeNodes.getChildren()) {
					boolean onOff = true;
					if (newValue) {
						for (CarringtonElement cProbe : getCarringtonProbes()) {
							if (nodeProbe.getId().contains(cProbe.getName())) {
								if (cProbe.isComputed()) {
									Rectangle rectangle = (Rectangle) nodeProbe;
									rectangle.setX(CarringtonHelper.longToX(cProbe.getLongitude()) - (rectangle.getWidth() / 2));
									rectangle.setY(CarringtonHelper.latToY(cProbe.getLatitude()) - (rectangle.getHeight() / 2));
								} else {
									onOff = false;
								}
							}
						}
					}
					
					if (onOff) {
						nodeProbe.setVisible(newValue);
						// The node id is built the same way as the label key, so it serves
						// directly for the legend lookup.
						Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), nodeProbe.getId());
						if (nodeLabel != null) {
							mapLegend.setNodeOpacity(nodeLabel, newValue);
						}
					}
				}
			}
        	
        });
        
        visibilityComet.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				Node node = DrawHelper.findByName(cometNodes.getChildren(), currentComet.getName() + Comet.class.getSimpleName());
				boolean onOff = true;
				// Same rule as for probes but with circles: a comet that is not computed is not
				// shown.
				if (!node.isVisible()) {
					CarringtonElement cComet = findByName(getCarringtonComets(), currentComet.getName());
					if (cComet.isComputed()) {
						Circle circle = (Circle) node;
						circle.setCenterX(CarringtonHelper.longToX(cComet.getLongitude()));
						circle.setCenterY(CarringtonHelper.latToY(cComet.getLatitude()));
					} else {
						onOff = false;
					}
				}
				
				if (onOff) {
					node.setVisible(!node.isVisible());
					Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), currentComet.getName() + Comet.class.getSimpleName());
					if (nodeLabel != null) {	
						mapLegend.toggleNodeOpacity(nodeLabel);
					}
				}
			}
        	
        });
        
        visibilityAllComets.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				for (Node nodeComet : cometNodes.getChildren()) {
					boolean onOff = true;
					// With newValue true, a matching comet that is not computed keeps its node and
					// label as they were.
					if (newValue) {
						for (CarringtonElement cComet : getCarringtonComets()) {
							if (nodeComet.getId().contains(cComet.getName())) {
								if (cComet.isComputed()) {
									Circle circle = (Circle) nodeComet;
									circle.setCenterX(CarringtonHelper.longToX(cComet.getLongitude()));
									circle.setCenterY(CarringtonHelper.latToY(cComet.getLatitude()));
								} else {
									onOff = false;
								}
							}
						}
					}
					if (onOff) {
						nodeComet.setVisible(newValue);
						Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), nodeComet.getId());
						if (nodeLabel != null) {
							mapLegend.setNodeOpacity(nodeLabel, newValue);
						}
					}
				}
			}
        	
        });
        
        visibilityStartEnd.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Hide all
				if (newValue) {
					// When turning on, every node and label is cleared first so only start and end
					// remain; turning off hides just those two and leaves others as they are.
					for (Node nodePlanet : planetNodes.getChildren()) {
						nodePlanet.setVisible(false);
					}
					for (Node nodeProbe : probeNodes.getChildren()) {
						nodeProbe.setVisible(false);
					}
					for (Node nodeComet : cometNodes.getChildren()) {
						nodeComet.setVisible(false);
					}
					for (Node label : mapLegend.getChildren()) {
						mapLegend.setNodeOpacity(label, false);
					}
				}
				// A null start matches no instanceof branch and is skipped.
				if (startElement instanceof Probe) {
					boolean onOff = true;
					Node node = DrawHelper.findByName(probeNodes.getChildren(), startElement.getName() + Probe.class.getSimpleName());
					if (newValue) {
						CarringtonElement cProbe = findByName(getCarringtonProbes(), startElement.getName());
						// The probe has no CarringtonElement when it was not defined at
						// initialize; like an uncomputed probe, it then stays as it was.
						if (cProbe != null && cProbe.isComputed()) {
							Rectangle rectangle = (Rectangle) node;
							rectangle.setX(CarringtonHelper.longToX(cProbe.getLongitude()) - (rectangle.getWidth() / 2));
							rectangle.setY(CarringtonHelper.latToY(cProbe.getLatitude()) - (rectangle.getHeight() / 2));
						} else {
							onOff = false;
						}
					}
					if (onOff) {
						// node can be null when the probe has no map node; the label is still
						// updated.
						if (node != null) {
							node.setVisible(newValue);
						}
						Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), startElement.getName() + Probe.class.getSimpleName());
						if (nodeLabel != null) {
							mapLegend.setNodeOpacity(nodeLabel, newValue);
						}
					}
				} else if (startElement instanceof Planet) {
					// The planet and comet branches position the circle from stored coordinates
					// with no computed check.
					Node node = DrawHelper.findByName(planetNodes.getChildren(), startElement.getName() + Planet.class.getSimpleName());
					if (newValue) {
						Circle circle = (Circle) node;
						CarringtonElement cPlanet = findByName(getCarringtonPlanets(), startElement.getName());
						circle.setCenterX(CarringtonHelper.longToX(cPlanet.getLongitude()));
						circle.setCenterY(CarringtonHelper.latToY(cPlanet.getLatitude()));
					}
					node.setVisible(newValue);
					Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), startElement.getName() + Planet.class.getSimpleName());
					if (nodeLabel != null) {
						mapLegend.setNodeOpacity(nodeLabel, newValue);
					}
				} else if (startElement instanceof Comet) {
					Node node = DrawHelper.findByName(cometNodes.getChildren(), startElement.getName() + Comet.class.getSimpleName());
					if (newValue) {
						Circle circle = (Circle) node;
						CarringtonElement cComet = findByName(getCarringtonComets(), startElement.getName());
						circle.setCenterX(CarringtonHelper.longToX(cComet.getLongitude()));
						circle.setCenterY(CarringtonHelper.latToY(cComet.getLatitude()));
					}
					node.setVisible(newValue);
					Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), startElement.getName() + Comet.class.getSimpleName());
					if (nodeLabel != null) {
						mapLegend.setNodeOpacity(nodeLabel, newValue);
					}
				}
				
				
				// The end element follows the same rules as the start, per type.
				if (endElement != null) {
					if (endElement instanceof Probe) {
						boolean onOff = true;
						Node node = DrawHelper.findByName(probeNodes.getChildren(), endElement.getName() + Probe.class.getSimpleName());
						if (newValue) {
							CarringtonElement cProbe = findByName(getCarringtonProbes(), endElement.getName());
							if (cProbe != null && cProbe.isComputed()) {
								Rectangle rectangle = (Rectangle) node;
								rectangle.setX(CarringtonHelper.longToX(cProbe.getLongitude()) - (rectangle.getWidth() / 2));
								rectangle.setY(CarringtonHelper.latToY(cProbe.getLatitude()) - (rectangle.getHeight() / 2));
							} else {
								onOff = false;
							}
						}
						if (onOff) {
							if (node != null) {
								node.setVisible(newValue);
							}
							Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), endElement.getName() + Probe.class.getSimpleName());
							if (nodeLabel != null) {
								mapLegend.setNodeOpacity(nodeLabel, newValue);
							}
						}
					} else if (endElement instanceof Planet) {
						Node node = DrawHelper.findByName(planetNodes.getChildren(), endElement.getName() + Planet.class.getSimpleName());
						if (newValue) {
							Circle circle = (Circle) node;
							CarringtonElement cPlanet = findByName(getCarringtonPlanets(), endElement.getName());
							circle.setCenterX(CarringtonHelper.longToX(cPlanet.getLongitude()));
							circle.setCenterY(CarringtonHelper.latToY(cPlanet.getLatitude()));
						}
						node.setVisible(newValue);
						Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), endElement.getName() + Planet.class.getSimpleName());
						if (nodeLabel != null) {
							mapLegend.setNodeOpacity(nodeLabel, newValue);
						}
					} else if (endElement instanceof Comet) {
						Node node = DrawHelper.findByName(cometNodes.getChildren(), endElement.getName() + Comet.class.getSimpleName());
						if (newValue) {
							Circle circle = (Circle) node;
							CarringtonElement cComet = findByName(getCarringtonComets(), endElement.getName());
							circle.setCenterX(CarringtonHelper.longToX(cComet.getLongitude()));
							circle.setCenterY(CarringtonHelper.latToY(cComet.getLatitude()));
						}
						node.setVisible(newValue);
						Node nodeLabel = DrawHelper.findByName(mapLegend.getChildren(), endElement.getName() + Comet.class.getSimpleName());
						if (nodeLabel != null) {
							mapLegend.setNodeOpacity(nodeLabel, newValue);
						}
					}
				}
				
			}
        	
        });

    }
    
    /**
     * Each overload stores its model statically on CarringtonElement before rebuilding, so the
     * elements created in initialize(type) see it.
     */
    public void initialize(Radial radial) {
    	CarringtonElement.setRadialModel(radial);
    	initialize(CarringtonElement.ElementType.RADIAL);
    }
    
    public void initialize(Corotation corotation) {
    	CarringtonElement.setCorotationModel(corotation);
    	initialize(CarringtonElement.ElementType.COROTATION);
    }
    
    public void initialize(Sep sep) {
    	CarringtonElement.setSepModel(sep);
    	initialize(CarringtonElement.ElementType.SEP);
    }
    
    /**
     * Rebuilds with the type of the first planet element, e.g. after the collection changes; does
     * nothing before any typed initialize, since the list is then empty.
     */
    public void initialize() {
    	if (carringtonPlanets.size() > 0) {
    		initialize(carringtonPlanets.get(0).getType());
    	}
    }
    
    /**
     * Lists are cleared and refilled in collection order, then hasChanged is flipped to rebuild
     * nodes, which drops every current visibility state.
     */
    private void initialize(final CarringtonElement.ElementType type) {
        carringtonPlanets.clear();
        carringtonProbes.clear();
        carringtonComets.clear();
		for (SpaceElement planet : SpaceElementCollection.getPlanets()) {
			carringtonPlanets.add(new CarringtonElement(planet, type));
		}
		for (SpaceElement probe : SpaceElementCollection.getSpaceElementWrapper().getProbes()) {
			// Undefined probes are skipped, so they get no element, node or label.
			if (probe.isDefined()) {
				carringtonProbes.add(new CarringtonElement(probe, type));
			}
		}
		for(SpaceElement comet : SpaceElementCollection.getComets()) {
			carringtonComets.add(new CarringtonElement(comet, type));
		}
        
        hasChanged.set(!hasChanged.get());
    }
    
    /**
     * Recomputes every planet element in place; nodes move only when a listener or refreshProbe
     * repositions them.
     */
    public void updatePlanets() {
    	for (CarringtonElement cPlanet : carringtonPlanets) {
    		cPlanet.compute();
    	}
    }
    
    public void updateProbes() {
    	for (CarringtonElement cProbe : carringtonProbes) {
			cProbe.compute();
    	}
    }
    
    public void updateComets() {
    	for (CarringtonElement cComet : carringtonComets) {
			cComet.compute();
    	}
    }
    
    /**
     * Matches by substring, so every element whose name contains the given name is recomputed, not
     * only an exact match.
     */
    public void update(Planet planet) {
    	for (CarringtonElement cPlanet : carringtonPlanets) {
    		if (cPlanet.getName().contains(planet.getName())) {
    			cPlanet.compute();
    		}
    	}
    }
    
    public void update(Probe probe) {
    	for (CarringtonElement cProbe : carringtonProbes) {
    		if (cProbe.getName().contains(probe.getName())) {
    			cProbe.compute();
    		}
    	}
    }
    
    public void update(Comet comet) {
    	for (CarringtonElement cComet : carringtonComets) {
    		if (cComet.getName().contains(comet.getName())) {
    			cComet.compute();
    		}
    	}
    }
    
    /**
     * Dispatches on runtime type, checking Probe first; any other type is ignored.
     */
    public void update(SpaceElement spaceElement) {
    	if (spaceElement instanceof Probe) {
    		update((Probe) spaceElement);
    	} else if (spaceElement instanceof Planet) {
    		update((Planet) spaceElement);
    	} else if (spaceElement instanceof Comet) {
    		update((Comet) spaceElement);
    	}
    }
    
    /**
     * Category flags are cleared first, and the elements are stored before the flag is set because
     * the listener reads them; if onOff equals the current value the listener does not run.
     */
    public void showHideStartEnd(SpaceElement startElement, SpaceElement endElement, boolean onOff) {
		visibilityAllPlanets.set(false);
		visibilityAllProbes.set(false);
		visibilityAllComets.set(false);
    	
    	this.startElement = startElement;
    	this.endElement = endElement;
    	visibilityStartEnd.set(onOff);
    }
    
    /**
     * Flipping guarantees a change event, so each call toggles this planet's node.
     */
    public void showHide(Planet planet) {
        this.currentPlanet = planet;
        visibilityPlanet.set(!visibilityPlanet.get());
    }
    
    public void showHidePlanets(boolean onOff) {
    	visibilityAllPlanets.set(onOff);
    }
  
    public boolean isVisibleAllPlanet() {
    	return visibilityAllPlanets.get();
    }
    
    public void showHide(Probe probe) {
        this.currentProbe = probe;
        visibilityProbe.set(!visibilityProbe.get());
    }
    
    /**
     * Moves an already drawn probe rectangle to its current position without changing visibility;
     * the element must wrap a Probe that has a map node.
     */
    public void refreshProbe(CarringtonElement cProbe) {
    	log.info("REFRESH:" + cProbe.getName() );
    	Probe probe = (Probe) cProbe.getElement();
    	Rectangle rectangle = (Rectangle) DrawHelper.findByName(probeNodes.getChildren(), probe.getName() + Probe.class.getSimpleName());
        rectangle.setX(CarringtonHelper.longToX(cProbe.getLongitude()) - (rectangle.getWidth() / 2));
        rectangle.setY(CarringtonHelper.latToY(cProbe.getLatitude()) - (rectangle.getHeight() / 2));
    }
    
    public void showHideProbes(boolean onOff) {
    	visibilityAllProbes.set(onOff);
    }
    
    public boolean isVisibleAllProbe() {
    	return visibilityAllProbes.get();
    }
    
    public void showHide(Comet comet) {
        this.currentComet = comet;
        visibilityComet.set(!visibilityComet.get());
    }
    
    public void showHideComets(boolean onOff) {
    	visibilityAllComets.set(onOff);
    }
    
    public boolean isVisibleAllComet() {
    	return visibilityAllComets.get();
    }
    
    public boolean isVisibleStartEnd() {
    	return visibilityStartEnd.get();
    }
    
    /**
     * Same as setting the flag directly; start and end stay whatever was last passed to
     * showHideStartEnd.
     */
    public void setVisibilityStartEnd(boolean onOff) {
    	visibilityStartEnd.set(onOff);
    }
 
    /**
     * Returns the first element in list order whose name contains the given name, skipping null
     * names, or null when none match.
     */
    public CarringtonElement findByName(List<CarringtonElement> carringtonElements, String name) {
    	for (CarringtonElement elt : carringtonElements) {
    		if (elt.getName() != null && elt.getName().contains(name)) {
    			return elt;
    		}
    	}
    	return null;
    }

	/**
	 * Returns the live list, so changes are seen by the listeners and update methods.
	 */
	public List<CarringtonElement> getCarringtonPlanets() {
		return carringtonPlanets;
	}

	public List<CarringtonElement> getCarringtonProbes() {
		return carringtonProbes;
	}

	public List<CarringtonElement> getCarringtonComets() {
		return carringtonComets;
	}

	/**
	 * Exposed so callers can observe the toggles; its value alternates per showHide call, not per
	 * visible state.
	 */
	public BooleanProperty getVisibilityProbe() {
		return visibilityProbe;
	}

	public BooleanProperty getVisibilityAllProbes() {
		return visibilityAllProbes;
	}
}

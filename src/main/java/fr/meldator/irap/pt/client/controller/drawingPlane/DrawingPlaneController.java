package fr.meldator.irap.pt.client.controller.drawingPlane;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.controller.common.MapMenu;
import fr.meldator.irap.pt.client.controller.common.ShockCollection;
import fr.meldator.irap.pt.client.controller.common.SpaceElementCollection;
import fr.meldator.irap.pt.client.controller.common.constant.TOOLTIP;
import fr.meldator.irap.pt.client.controller.drawingPlane.DrawHelper.ViewType;
import fr.meldator.irap.pt.client.controller.eclipticPlane.EclipticPlaneItemBuilder;
import fr.meldator.irap.pt.client.controller.eclipticPlane.IEclipticPlane;
import fr.meldator.irap.pt.client.controller.tools.jmap.JMapModel;
import fr.meldator.irap.shock.Shock;
import fr.meldator.irap.spaceElement.Camera;
import fr.meldator.irap.spaceElement.Comet;
import fr.meldator.irap.spaceElement.Planet;
import fr.meldator.irap.spaceElement.Probe;
import fr.meldator.irap.spaceElement.SpaceElement;
import fr.meldator.irap.spaceElement.SpaceElementWrapper;
import fr.meldator.irap.tool.radial.CMEType;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * This class act as the controller for the plan of a PT View.
 * This was made so we can use the {@link DrawHelper} helper
 * across all plane (ecliptic and solar).
 * 
 * When using the helper you can call {@link #zoom(Double)}
 * and eventually adjust with {@link #resizeRectangle(Double)}.
 * 
 */
public class DrawingPlaneController extends Group implements Initializable, ICustomComponent{


	
	// Rectangle id used when overriding drawing function in order to make sure we preserve the frame when zooming
	static final String RECT_BORDER_ID = "rectangleBorder";
	// First node of the plane is the rectangle border, so it can be easily found
	static final int FIRST_NODE = 1;
	
	/* ROOT NODES */
	
	// Initial width of the rectangle
	protected double rectWidthInitial;
	
	// Initial height of the rectangle
	protected double rectHeightInitial ;
	
	// The root rectangle used to represent the space border
	@FXML protected Rectangle rectangleBorder;
	
	// The root of the drawing plane
	@FXML protected DrawingPlaneController rootDrawingPlane;
	
	ScrollPane sPaneParent;
	
	/* MAP */
	
	// Map infos for the F.O.V.
	static JMapModel jMapModel = new JMapModel();
	
	// Map menu that will appears when right clicking on the plane
	static final MapMenu mapMenu=new MapMenu();
	
	/**
	 * Filled by saveConfig and read by restoreConfig.
	 */
	List<Node> drawingNodes=new ArrayList<>();
	
	/* CME */
	
	// CME Type
	CMEType cmeType = CMEType.FIXED_POINT;
	// CME FixPoint
	CmeFixPoint cmeFixPoint;
	// CMESSE
	CmeSSE cmeSSE;
	
	/* ELEMENTS */
	
	
	// View Type of this plan
	DrawHelper.ViewType viewType;
	
	
	/* ELEMENTS */
	
	
	public IDrawingCme cme;
	public DrawingSpiral spiral;
	public DrawingFOV jMapFOV;
	public Shockwave shock;
	private DrawingFieldLines fieldlines;
	
	/* CONFIG */
	
	
	boolean isVisibleAllPlanets = true;
	boolean isVisibleAllProbes = true;
	boolean isVisibleAllComets = false;
	boolean isVisibleAllShocks = false;
	/**
	 * Keyed by probe name. Absent names read as false through isVisibleAllFOVs.
	 */
	Map<String, Boolean> isVisibleAllFOVs= new HashMap<>();
	
	/* CME && EXTRA */
	boolean isDrawingCME,isDrawingSpiral, isDrawingJMapFOV, isShowingMap;
	
	String typeMap;
	
	// Use an event handler to avoid infinite loop on right click
	EventHandler<MouseEvent> filter;
	
	/**
	 * Constructor
	 */
	public DrawingPlaneController(){
		super();
		CustomComponent.initCustomComponent(this);
		
	}

	public void initComponent(Control sPane, ViewType vType) {
		// Throws ClassCastException if the control is not a ScrollPane.
		this.sPaneParent = (ScrollPane) sPane;
		
		// Save initial height and width of rectangle
		rectWidthInitial= rectangleBorder.getWidth();
		rectHeightInitial= rectangleBorder.getHeight();
		
		// Add description to the rectangle border
		if(TOOLTIP.isDisable()==false){
			Tooltip.install(rectangleBorder, new Tooltip("Right click on ecliptic plane to:\n- see extent of FOVS"));
		}
		
		// Save the view type
		viewType=vType;
		
		// Create our filter to avoid infinite loop
		filter=new EventHandler<MouseEvent>() {

			/*
			 * (non-Javadoc)
			 * @see javafx.event.EventHandler#handle(javafx.event.Event)
			 */
			@Override
			public void handle(MouseEvent event) {
				// Consuming at the filter stage stops every mouse event before the plane's click
				// handler or its children see it, for as long as the filter is installed.
				event.consume();
			}
		};

		
		/*
		 *  Root
		 */
		

		// Add mouse event on the drawingBorder
		rootDrawingPlane.setOnMouseClicked(new EventHandler<MouseEvent>() {
			
			/* (non-Javadoc)
			 * @see javafx.event.EventHandler#handle(javafx.event.Event)
			 */
			@Override
			public void handle(MouseEvent event) {
				// Consume the event so it doesn't bubble into abstract plane which trigger
				// an infinite loop
				event.consume();
				
				// Show menu
				if (event.getButton()==MouseButton.SECONDARY){
					
					// The menu is static and shared, so it shows whatever items the last loadMenu
					// call built.
					mapMenu.show(rootDrawingPlane, event.getScreenX(), event.getScreenY());
					event.consume();
					
				}

				// Hide menu
				if(event.getButton()==MouseButton.PRIMARY){
					mapMenu.hide();
				}

			}

		});
		// Only the XY view creates the CME, spiral, JMap FOV and field lines. Elsewhere they stay
		// null and the add methods return early. jMapModel is static, so this reset is seen by
		// every plane.
		if(viewType ==ViewType.XY) {
			cmeFixPoint = new CmeFixPoint();
			cmeSSE = new CmeSSE();
			cme = cmeFixPoint;
			spiral = new DrawingSpiral();
			jMapFOV = new DrawingFOV();
			fieldlines = new DrawingFieldLines();
			//Clearing the model
			jMapModel.reset();
		}
	}

	/* (non-Javadoc)
	 * @see javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	/**
	 * Add menu on a specific plan
	 * 
	 * @param plan - The plan on which to put menus
	 */
	public void loadMenu(IEclipticPlane plan){

		// Nothing to draw in the map
		if(SpaceElementCollection.getSpaceElementWrapper()==null){
			return;
		}
		
		// Items are collected first and only swapped into the shared menu at the end, replacing
		// all earlier items.
		List menuItems=new ArrayList<>();
		
		// Show planets
		menuItems.add(EclipticPlaneItemBuilder.getShowPlanetsItem(mapMenu.getMap(), plan));
		
		// Show probes
		menuItems.add(EclipticPlaneItemBuilder.getShowProbesItem(mapMenu.getMap(), plan));
		
		// Show comets
		menuItems.add(EclipticPlaneItemBuilder.getShowCometsItem(mapMenu.getMap(), plan));
		
		// Show active F.O.V.s of probe
		if(isDrawingJMapFOV){
			
			menuItems.add(EclipticPlaneItemBuilder.getShowStartEndItem(mapMenu.getMap(), plan));
		
		}
		
		if(isDrawingCME){
			menuItems.add(EclipticPlaneItemBuilder.getShowCMEItem(mapMenu.getMap(), plan));
		}
		
		// Show solar spiral
		if(isDrawingSpiral){

			menuItems.add(EclipticPlaneItemBuilder.getShowSpiralItem(mapMenu.getMap(), plan));
		
		}
		
		// Show F.O.V.
		menuItems.add(EclipticPlaneItemBuilder.getShowFovsItem(mapMenu.getMap(), plan, isDrawingJMapFOV));
		
		// Show shockwaves
		menuItems.add(EclipticPlaneItemBuilder.getShowShockwaves(mapMenu.getMap(), plan));

		// Focus on a comet
		menuItems.add(EclipticPlaneItemBuilder.getSearchCometsItem(mapMenu.getMap(), plan));
		
		// Reset everything
		menuItems.add(EclipticPlaneItemBuilder.getResetObjectsItem(mapMenu.getMap(), plan));

		// Clear the content of the menu map
		mapMenu.getItems().clear();
		
		// Add all the items in the menu
		mapMenu.addAll(menuItems);
	}
	

	public void addSpaceElementNodes(){
		// Nothing to draw in the map
		if(SpaceElementCollection.getSpaceElementWrapper()==null){
			return;
		}

		
		SpaceElementWrapper spaceElementWrapper =SpaceElementCollection.getSpaceElementWrapper();
		
		// Draw the sun
		Node sun=DrawHelper.createNodeFrom(spaceElementWrapper.getSun(),viewType);
		// The sun goes in first, then all orbits, then the bodies, so bodies are drawn over
		// orbits.
		rootDrawingPlane.getChildren().add(sun);

		// Draw the maximum possible circle of planets
		for(Planet planet:spaceElementWrapper.getPlanets()){
			
			// Skip elements that cannot be drawn
			if(!(viewType.equals(ViewType.XY))&&!isInner(planet.getId())){
				// Outside the XY view, only planets whose id passes isInner get an orbit and a
				// body.
				continue;
			}
			
			// Add the orbit ellipse
			Node orbitEllipse= DrawHelper.createEllipse(planet,viewType);
			rootDrawingPlane.getChildren().add(orbitEllipse);
		}
		
		// Draw the maximum possible circle of comets
		for(Comet comet:spaceElementWrapper.getComets()){

			// Add the orbit ellipse
			Node ellipse= DrawHelper.createEllipse(comet,viewType,Color.DARKORANGE);
			rootDrawingPlane.getChildren().add(ellipse);

		}
		
		// Draw every planet
		for(Planet planet:spaceElementWrapper.getPlanets()){
			
			// Restrict only to mercury, venus, earth and mars
			if(!(viewType.equals(ViewType.XY))&&!isInner(planet.getId())){
				continue;
			}
			// Add planet representation
			Node planetNode= DrawHelper.createNodeFrom(planet,viewType);
			rootDrawingPlane.getChildren().add(planetNode);
			
		}
		


		// Draw every comets
		for(Comet comet:spaceElementWrapper.getComets()){

			// Add representation
			Node cometNode= DrawHelper.createNodeFrom(comet,viewType);
			
			rootDrawingPlane.getChildren().add(cometNode);

		}

		// Draw every probes
		for(Probe probe:spaceElementWrapper.getProbes()){
			
			// Skip undefined probe
			if(!probe.isDefined()){
				continue;
			}
			
			// Add representation
			Node probeNode= DrawHelper.createNodeFrom(probe,viewType);
			rootDrawingPlane.getChildren().add(probeNode);

			
		}
		
		// Hide/show planets
		showAllPlanets(isVisibleAllPlanets);
		
		// Hide/show probes
		showAllProbes(isVisibleAllProbes);
		
		// Hide/show comets
		showAllComets(isVisibleAllComets);
	}
	public void addSpecificNodes() {
		// Nothing to draw in the map
		if(SpaceElementCollection.getSpaceElementWrapper()==null){
			return;
		}
		// Each camera of a defined observer probe gets its own FOV arc.
		for(Probe probe:SpaceElementCollection.getSpaceElementWrapper().getProbes()){

			// Skip undefined probe
			if(!probe.isDefined()){
				continue;
			}
			if(probe.isObserver()){
				for(Camera camera:SpaceElementCollection.getCameras(probe.getName())){
					addFOVToEclipticPlane(probe,camera);
				}
			}
		}
		
		// Shocks are appended first. The FOV, CME and spiral are then each inserted at index 1, so
		// the spiral, inserted last, is drawn lowest, right above the border. The shock visibility
		// pass below must run after the shock has been added.
		addShocksToEclipticPlan();
		
		// FOV
		addFOVToEclipticPlan();
		
		// CME
		addCMEToEclipticPlan();
		
		// Spiral
		addSpiralToEclipticPlan();

		// Hide/show shocks
		showAllShocks(isVisibleAllShocks);
		
		addFLToEclipticPlane();
	}

	private void addCMEToEclipticPlan() {
		// cme is null outside the XY view, so other planes get no CME.
		if(cme==null) return;
		updateCme();
		// Add all nodes when CME is activated
		int i = FIRST_NODE;
		// Both CME variants get their nodes inserted, but only one is enabled at a time. Insertion
		// starts at index 1 so they sit just above the border and behind every node added earlier,
		// keeping their own order.
		for (Node n: cmeFixPoint.getNodes()) {
			rootDrawingPlane.getChildren().add(i++, n);
		}
		for (Node n: cmeSSE.getNodes()) {
			rootDrawingPlane.getChildren().add(i++, n);
		}
	}
	
	private void addSpiralToEclipticPlan() {
		if(spiral==null) return;
		// Draw spiral
		drawSpiral();
		
		// Index 1 keeps the spiral right above the border and behind all bodies. drawSpiral sizes
		// it from an eighth of the border width, e.g. 125 for a 1000-wide border, so the border
		// must already be sized.
		rootDrawingPlane.getChildren().add(FIRST_NODE,spiral.getSpiral());
	}
	
	private void addShocksToEclipticPlan() {
		// Draw shockwaves at current date, we have only one at a time
		Shock currentShock = ShockCollection.getShockNearDate(SpaceElementCollection.getCurrentDate());

		// Nothing to draw
		if(currentShock==null){
			return;
		}

		// The shockwave
		Shockwave shock=new Shockwave(currentShock);
		
		// Add the ellipse to the drawing plan
		rootDrawingPlane.getChildren().add(shock.getEllipse());
	}
	
	private void addFOVToEclipticPlan() {
		// jMapFOV exists only in the XY view. Its arc is always added, disabled and hidden, and it
		// is re-enabled only through updateJMapFOV when JMap FOV drawing is on.
		if(jMapFOV==null) return;
			// Disable the F.O.V. for probe
			jMapFOV.setDisable(true);
			
			// Hide element, shown later if necessary
			jMapFOV.hide();
			
			if(isDrawingJMapFOV){
				updateJMapFOV();
			}
			
			rootDrawingPlane.getChildren().add(FIRST_NODE,jMapFOV.getArc());
	}
	private void addFOVToEclipticPlane(Probe probe,Camera camera) {
		// The direction is taken at the current date. A symmetric camera also gets an arc pointing
		// the opposite way.
		boolean isBackward=probe.isBackward(SpaceElementCollection.getCurrentDate());
		DrawingFOV drawFov=new DrawingFOV(probe,camera,isBackward);
		
		// Hide element, shown later if necessary
		drawFov.setDisable(true);
		drawFov.hide();
		// Add the element to the drawing
		rootDrawingPlane.getChildren().add(FIRST_NODE, drawFov.getArc());
		
		// Add a symetric FOV
		if(camera.isSymmetric()){
			DrawingFOV sym=new DrawingFOV(probe,camera,!isBackward);
			
			// Hide element, shown later if necessary
			sym.setDisable(true);
			sym.hide();
			// Add the element to the drawing
			rootDrawingPlane.getChildren().add(FIRST_NODE,sym.getArc());
		}
	}
	private void addFLToEclipticPlane() {
		// Nothing to draw
		if(fieldlines == null) {
			return;
		} 
		else {
			// Field lines go on as one child at the end, so they are drawn above everything else.
			rootDrawingPlane.getChildren().add(fieldlines.getNodes());
		}
	}
	
	/**
	 * Save the configuration of the plan (currently only the nodes)
	 */
	public void saveConfig(){

		// Clear previous configuration
		drawingNodes.clear();
		
		// Add every element that needs to be saved
		for(Node node:rootDrawingPlane.getChildren()){
			
			// Skip null element
			if(node.getId()==null){
				continue;
			}
			
			// Add every element that must be saved
			if(	   node.getId().contains(Probe.class.getSimpleName())
					|| node.getId().contains(Planet.class.getSimpleName())
					|| node.getId().contains(Comet.class.getSimpleName())
					|| node.getId().contains("FOV")){
				
				// The node object itself is kept. After resetView it is no longer in the plane,
				// but restoreConfig still reads its visibility.
				drawingNodes.add(node);
			}
		}
	}
	
	/**
	 * This method is the opposite of {@link #saveConfig()}, it restore the visibility
	 * of the nodes previously saved.
	 * 
	 * The jMapFOV is shown or hidden according to the visibility of the active probe (see #jMapModel).
	 */
	public void restoreConfig(){
		// Each saved node is matched by id among the current children, so a redrawn node with the
		// same id takes the saved visibility. Ids not found are skipped.
		for(Node node:drawingNodes){

			// Set Visible the element
			Node nodeDraw=findByName(node.getId());
			
			if(nodeDraw!=null){

				// Set visible the node as it has been saved 
				nodeDraw.setVisible(node.isVisible());

				//Manages the jmap fov
				if(isDrawingJMapFOV && nodeDraw.getId().contains(Probe.class.getSimpleName()) && nodeDraw.getId().contains(jMapModel.getObserver())){

					// Update the map FOV
					showJMapFOV(nodeDraw.isVisible());


				}
			}
		}		
	}

	

	/**
	 * When using DrawHelper with factor > 1 we need to
	 * adjust the size of the rectangle in order to not be
	 * to close from the origin
	 * 
	 * @param factor - The factor by which select item must be increased
	 * @see #resizeRectangle(Double) a way to resize the rectangle after applying zoom to the content
	 */
	public void zoom(Double factor){
		// The plane is hidden while every child is rescaled and shown again once all are done.
		rootDrawingPlane.setVisible(false);
		// Zoom in every node of the drawing plan
		for(Node node:rootDrawingPlane.getChildren()){
			
			// Resize the rectangle separately so we can preserve the frame when zooming
			if(RECT_BORDER_ID.equals(node.getId())){
				
				// Zoom in the border
				resizeRectangle(factor);
				
			}else{
				// Zoom in the elements
				DrawHelper.zoomNode(node, factor);
				
			}
		}
		rootDrawingPlane.setVisible(true);
	}

	/**
	 * This method will resize the rectangle border by zooming
	 * with a certain factor.
	 * 
	 * @param factor - The factor to apply
	 */
	public void resizeRectangle(Double factor){
		// Change border rectangle's width
		rectangleBorder.setWidth(rectangleBorder.getWidth()*factor);
		// Change border rectangle's height
		rectangleBorder.setHeight(rectangleBorder.getHeight()*factor);
		// Fix the location (currently center everything)
		rectangleBorder.setX(-rectangleBorder.getWidth() / 2);
		// The border stays centred on the origin: a height of 3 zoomed by 200 becomes 600 and y
		// becomes -300. Sizes compound, since each call multiplies the current size, not the
		// initial one.
		rectangleBorder.setY(-rectangleBorder.getHeight() / 2);
	}
	
	/**
	 * This method will reset the border rectangle
	 */
	public void initRectangleBorder(){
		// Set width to initial
		rectangleBorder.setWidth(rectWidthInitial);
		// Set height to initial
		rectangleBorder.setHeight(rectHeightInitial);
		// Set the X position so we can center the content
		rectangleBorder.setX(-rectangleBorder.getWidth() / 2);
		// Set the Y position so we can center the content
		rectangleBorder.setY(-rectangleBorder.getHeight() / 2);
		// zoom recognises the border by this id. Without it, the border would be scaled by
		// DrawHelper.zoomNode like any other node.
		rectangleBorder.setId(RECT_BORDER_ID);
	}
	
	/**
	 * Reset the current view, this method is used to recenter the view and remove everything within the plane.
	 * 
	 * This method will erase all content of {@link #rootDrawingPlane} and re-add the
	 * {@link DrawingPlaneController#rectangleBorder} afterward, this method can take some time
	 * 
	 */
	public void resetView(){
		

		// First of erase all the drawing plan
		rootDrawingPlane.getChildren().clear();
		
		//add the base rect
		rootDrawingPlane.getChildren().add(rectangleBorder);
		
		// Recenter rectangle
		initRectangleBorder();
	
		// Apply zoom factor in order to always display the same content
		resizeRectangle(200.0D);
	}
	
	/**
	 * This method will update the CME and refresh the view
	 */
	public void updateCmeWith(CMEType type,double radius, double arc) {
		// cmeType is stored before setDrawingCME so the enable and disable choice there follows
		// the new type. This needs the XY view, because cmeSSE and cmeFixPoint are null otherwise.
		cmeType =type;
		setDrawingCME(true);
		if(type.equals(CMEType.SSE)) {
			cme = cmeSSE;
			cmeSSE.updateViewWith(radius, 0, arc);
			cmeFixPoint.hide();
		}
		else {
			cme = cmeFixPoint;
			cmeFixPoint.updateViewWith(radius, arc);
			cmeSSE.hide();
		}
		cme.show();
	}
	
	/**
	 * Reuses the type chosen by the last updateCmeWith, which is FIXED_POINT before any call. In
	 * that case arc is not passed on.
	 */
	public void updateRadiusCme(double radius, double arc) {
		//Use to update the radius without have to create a new instance of Cme
		if(cmeType.equals(CMEType.SSE)) {
			cmeSSE.updateViewWith(radius, arc);
		}
		else {
			cmeFixPoint.updateViewWith(radius);
		}
		cme.show();
	}
	
	/**
	 * cme is only set in the XY view, so this needs initComponent with ViewType.XY first.
	 */
	public void updateCme() {
		//Only update the position of the cme
		cme.update();
		cme.show();
	}
	
	/**
	 * 
	 * @return - The drawn spiral
	 */
	public DrawingSpiral getSpiral() {
		return spiral;
	}
	
	/**
	 * This method will update and draw Parker's spiral
	 * 
	 * @param footPointLong - The longitude of the footpoint
	 * @param rotationPeriod - The rotation period of the sun
	 * @param speed - The speed of the wind
	 * @param firstPointDistance - The first point distance
	 */
	public void drawSpiralWith(double footPointLong,double rotationPeriod, double speed, double firstPointDistance){
		// Update spiral informations
		spiral.setFootPointLong(footPointLong);
		spiral.setSpread(firstPointDistance);
		spiral.setRotationPeriod(rotationPeriod);
		spiral.setSpeed(speed);
				
		// Refresh drawingPlane
		drawSpiral();
	}
	
	/**
	 * This method will update and draw Parker's spiral
	 * 
	 * @param footPointLong - The longitude of the footpoint
	 */
	public void drawSpiralWith(double footPointLong){
		
		// Update spiral informations
		spiral.setFootPointLong(footPointLong);
				
		// Refresh drawingPlane
		drawSpiral();
	}

	
	/**
	 * This method is used to force the drawing of the spiral
	 */
	public void drawSpiral(){
		// Update drawing data from model
		spiral.drawWith(rectangleBorder.getWidth()/8.0D);
		
		// Show the spiral
		spiral.show();
	}
	
	/**
	 * Use to get the ellipse de the JMapFOV
	 * 
	 * @return jMapFOV Return the JMapFOV ellipse 
	 */
	public DrawingFOV getJMapFOV() {
		return jMapFOV;
	}
	
	/**
	 * Show the element of the JMapFOV
	 * 
	 * @param isVisible - Whenter the F.O.V. is visible
	 */
	public void showJMapFOV(boolean isVisible){
		if(isDrawingJMapFOV){
			if(isVisible){
				jMapFOV.show();
			}else{
				jMapFOV.hide();
			}
		}
	}

	/**
	 * This method is used to update the FOV using JMap data
	 * @param jmap - The model that contain JMap FOV informations (starting elongation, end elongation and source)
	 */
	public void updateFOV(JMapModel jmap) {

		if(isDrawingJMapFOV){
			// Update model
			jMapModel=jmap;
			
			// Update JMap FOV
			updateJMapFOV();
		}

	}

	/**
	 * This method is used to update the JMapFOV and refresh the view
	 * 
	 */
	public void updateJMapFOV() {
		// Disable the F.O.V. while updating it
		jMapFOV.setDisable(true);

		// Hide element, shown later if necessary
		jMapFOV.hide();

		//Get the xyz of the probe
		Probe p = SpaceElementCollection.getSpaceElementWrapper().getProbe(jMapModel.getObserver());
		// An undefined observer leaves the arc disabled and hidden from the steps above.
		if(p.isDefined()){

			jMapFOV.updateSource(p);
			// The probe node id is the observer name followed by "Probe".
			Node node=findByName(jMapModel.getObserver()+"Probe");
			// The arc starts at the minimum elongation and spans maximum minus minimum: a minimum
			// of 10 and a maximum of 70 give a 60-wide arc starting at 10.
			jMapFOV.setOrientation(jMapModel.getMinElong(),jMapModel.getMaxElong()-jMapModel.getMinElong(),p.isBackward(SpaceElementCollection.getCurrentDate()));
			jMapFOV.setDisable(false);
			jMapFOV.update();
			//if the probe is visible we show the FOV
			showJMapFOV(node.isVisible());
		}	
	}
	public void showFOV(String probe, String camera){
		// FOVs are toggled only while the probe node is visible. A missing probe node ends the
		// call.
		Node node= findByName(probe+"Probe");
		if(node == null) return;
		if(node.isVisible()){
			for(Node n : rootDrawingPlane.getChildren()){
				if(n.getId().contains("FOV"+probe+camera)){
					n.setVisible(!n.isVisible());
				}
			}
		}
	}
		
	/**
	 * Hide or show an element depending on currentState of its visibility.
	 * 
	 * @param element - The element to show / hide
	 */
	public void showElement(SpaceElement element){

		// Nothing to update
		if(element==null){
			return;
		}
		
		// Find the node in the drawing plan
		Node node= findByName(element.getName()+element.getClass().getSimpleName());

			
		// Hide / Show node
		if(node != null){
			// The node id is the element name followed by its class simple name.
			node.setVisible(!node.isVisible());
		}
		
		// For a probe, the JMap arc follows the probe node when the probe is the observer.
		// Selected FOVs follow it both ways.
		if(element instanceof Probe){
			if(node == null) return;
			// Hide / Show node of the corresponding FOV
			
			// Save the visibility when using JMap FOV
			if(element.getName().equals(jMapModel.getObserver())){
	
				// Update the map FOV
				showJMapFOV(node.isVisible());
				
			}
			
			// Manage the active F.O. V
			if(isVisibleAllFOVs(element.getName())){
				
				for(Node n:rootDrawingPlane.getChildren()){
					if(n.getId()!=null && n.getId().contains("FOV"+element.getName())){
						n.setVisible(node.isVisible());
					}	
				}
				
			// Hide the facultative F.O.V. of not displayed
			}else{
				
				// Unselected FOVs only follow the probe when it is hidden. Showing it again leaves
				// them hidden.
				if(node.isVisible()==false){
					for(Node n:rootDrawingPlane.getChildren()){
						if(n.getId()!=null && n.getId().contains("FOV"+element.getName())){
							n.setVisible(false);
						}	
					}
				}
				
			}	
		}else{
			// Show/hide the orbit
			Node orbit= findByName(element.getName()+DrawHelper.ORBIT+element.getClass().getSimpleName());	
			// The orbit id is the name, then "Orbit", then the class simple name.
			if(orbit!=null){
				orbit.setVisible(!orbit.isVisible());
			}
		}

	}
	
	/**
	 * This method will check/uncheck all planets (make them visible / not visible)
	 * 
	 * @param isVisible - Whenter all planet must be visible
	 */
	public void showAllPlanets(boolean isVisible){
		
		// Find every planets and change the visibility
		for(Node n:rootDrawingPlane.getChildren()){
			if(n.getId()!=null && n.getId().contains(Planet.class.getSimpleName())){
				n.setVisible(isVisible);
			}	
		}
		
		// Update the view (not the model!)
		isVisibleAllPlanets=isVisible;
	}

	/**
	 * This method will check/uncheck all probes (make them visible / not visible),
	 * along with the JMap F.O.V. and the selected F.O.V.s of the probes
	 * 
	 * @param isVisible - Whenter all probes must be visible
	 */
	public void showAllProbes(boolean isVisible){

		// Find every probes and change their visibility
		for(Node n:rootDrawingPlane.getChildren()){
			if(n.getId()!=null && n.getId().contains(Probe.class.getSimpleName())){
				n.setVisible(isVisible);
			}	
		}

		// Update the map FOV
		showJMapFOV(isVisible);

		// Update the selected F.O.V.s
		for(String probeName:isVisibleAllFOVs.keySet()){
			// Only probes whose FOVs were selected have them follow the new visibility. Other FOVs
			// keep their state.
			if(isVisibleAllFOVs.get(probeName)){
				for(Node n:rootDrawingPlane.getChildren()){
					if(n.getId()!=null && n.getId().contains("FOV"+probeName)){
						n.setVisible(isVisible);
					}
				}
			}
		}

		// Update the view (not the model!)
		isVisibleAllProbes=isVisible;
	}

	/**
	 * This method will check/uncheck all comets (make them visible / not visible).
	 * This method can takes some time.
	 * 
	 * @param isVisible - Whenter all comet must be visible
	 */
	public void showAllComets(boolean isVisible){

		// Find every comets and change their visibility
		for(Node n:rootDrawingPlane.getChildren()){
			if(n.getId()!=null && n.getId().contains(Comet.class.getSimpleName())){
				n.setVisible(isVisible);
			}	
		}

		// Update the view (not the model!)
		isVisibleAllComets=isVisible;
	}
	
	/**
	 * This method will check/uncheck all shock
	 * 
	 * @param isVisible - Whenther all shock must be visible
	 */
	public void showAllShocks(boolean isVisible){

		// Find every shocks
		for(Node n:rootDrawingPlane.getChildren()){
			if(n.getId().contains("Shock")){
				n.setVisible(isVisible);
					
			}
		}
		
		// Update the view (not the model!)
		isVisibleAllShocks=isVisible;
	}
	
	/**
	 * This method will check or uncheck all F.O.V. of the select probe
	 * 
	 * @param probeName - The name of the probe to which F.O.V. belong
	 * @param isVisible - Whenter F.O.V. are visible
	 */
	public void showAllFOV(String probeName,boolean isVisible){

		// Find selected probe
		Node node= findByName(probeName+Probe.class.getSimpleName());

		// Only apply visible action on the FOV if Probe is visible
		if(node != null && node.isVisible()){
			// Find every element matching F.O.V.
			for(Node n:rootDrawingPlane.getChildren()){
				// Neither the nodes nor the flag change unless the probe node exists and is
				// visible.
				if(n.getId()!=null && n.getId().contains("FOV"+probeName)){
					n.setVisible(isVisible);
				}
			}
			
			// Update the view (not the model)
			isVisibleAllFOVs.put(probeName, isVisible);
		}

	}

	/**
	 * This method will hide all passive fov making them visible/selected
	 * is a lot easier than toggling one by one
	 */
	public void resetAllFOVs() {
		// Find every F.O.V.
		for(Node n:rootDrawingPlane.getChildren()){
			if(n.getId()!=null && n.getId().contains("FOV")){
				n.setVisible(false);
			}	
		}
		
		// Update the view (not the model) to be coherent with actual view
		for(String key:isVisibleAllFOVs.keySet()){
			// Keys are kept and set to false, so later lookups report false for these probes.
			// Replacing values of existing keys does not disturb the iteration.
			isVisibleAllFOVs.put(key, false);
		}
	}
	/**
	 * This method is supposed to show or hide the map FOV.
	 */
	public void showJMapFOV(){

		Node jmap = findByName(jMapModel.getObserver()+Probe.class.getSimpleName());
		// Only when the probe is visible
		if(jmap != null && jmap.isVisible()){
			// Toggles only while the observer's probe node is visible.
			showJMapFOV(!jMapFOV.isVisible());
		}
		
	}
	
	/**
	 * Use to find a node in the drawing plane by its name
	 * 
	 * @param nodeName - The name of the node
	 * @return - The drawing plan node with the corresponding name
	 */
	private Node findByName(String nodeName) {
		return DrawHelper.findByName(rootDrawingPlane.getChildren(), nodeName);
	}

	/**
	 * This method will toggle the element labels in the rectangle. Labels outside of the
	 * drawing plane are left untouched.
	 */
	public void showLabelForAll(){


		for(Node n:rootDrawingPlane.getChildren()){
			if(n.getId().contains(Label.class.getSimpleName())){
				
				// Only show labels in the rectangle
				if(rootDrawingPlane.contains(n.getLayoutX(), n.getLayoutY())){
					// contains tests the label's layout position against the plane's local bounds.
					// Labels outside keep their state.
					n.setVisible(!n.isVisible());	
				}
			}	
		}


	}

	public void disableRightClick() {
		// The same filter instance is kept in a field so enableRightClick can remove exactly this
		// filter.
		rootDrawingPlane.addEventFilter(MouseEvent.ANY, filter);
	}
	
	public void enableRightClick() {
		rootDrawingPlane.removeEventFilter(MouseEvent.ANY, filter);
	}
	
	// GETTERS AND SETTERS
	
	
	/**
	 * @return - Whenter all planet are visible or hidden
	 */
	public boolean isVisibleAllPlanets(){
		return isVisibleAllPlanets;
	}
	
	/**
	 * @return - Whenter all probes are visible or hidden
	 */
	public boolean isVisibleAllProbes(){
		return this.isVisibleAllProbes;
	}

	/**
	 * @return - Whenter all comets are visible or hidden
	 */
	public boolean isVisibleAllComets(){
		return this.isVisibleAllComets;
	}
	public boolean isVisibleAllShocks(){
		return this.isVisibleAllShocks;
	}

	/**
	 * @param probeName - The name of the probe
	 * @return - Whenter all F.O.V. of the probe are selected, false if unknown
	 */
	public boolean isVisibleAllFOVs(String probeName){
		// An unknown probe name makes get return null. Unboxing that throws NullPointerException,
		// which is caught so the answer is false.
		try {
			return isVisibleAllFOVs.get(probeName);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Select if every planets are visible or not
	 * 
	 * @param isVisibleAllPlanets - True for visible planet
	 */
	public void setVisibleAllPlanets(boolean isVisibleAllPlanets){
		this.isVisibleAllPlanets=isVisibleAllPlanets;
	}
	
	/**
	 * Select if every comets are visible or not
	 * 
	 * @param isVisibleAllComets - True for visible comets
	 */
	public void setVisibleAllComets(boolean isVisibleAllComets){
		this.isVisibleAllComets=isVisibleAllComets;
	}

	
	/**
	 * True if CME must be drawn
	 * 
	 * @param isDrawingCME - True if CME must be drawn
	 */
	public void setDrawingCME(boolean isDrawingCME) {
		this.isDrawingCME = isDrawingCME;
		// cme is null outside the XY view, and then only the flag is stored. The variant not
		// matching cmeType is always disabled.
		if(cme != null) {
			if(cmeType.equals(CMEType.SSE)) {
				cmeFixPoint.setDisable(true);
				cmeSSE.setDisable(!isDrawingCME);
			} 
			else {
				cmeFixPoint.setDisable(!isDrawingCME);
				cmeSSE.setDisable(true);		
			}
		}
		
		
	}

	/**
	 * True if CME is drawn, false otherwise
	 * This is to be able to bind checkbox with the view
	 * 
	 * @return - True if CME are currently being drawn
	 */
	public boolean isDrawingCME() {
		return isDrawingCME;
	}
	
	/**
	 * True if spiral must be drawn
	 * 
	 * @param isDrawingSpiral - True if spiral must be drawn
	 */
	public void setDrawingSpiral(boolean isDrawingSpiral) {
		this.isDrawingSpiral = isDrawingSpiral;
		if(spiral!=null){
			spiral.setDisable(!isDrawingSpiral);
		}
	}

	/**
	 * True if spiral is drawn, false otherwise
	 * This is to be able to bind checkbox with the view
	 * 
	 * @return - True if spiral is currently being drawn
	 */
	public boolean isDrawingSpiral() {
		return isDrawingSpiral;
	}
	
	/**
	 * True if FOV is drawn
	 * 
	 * @return - True if FOV is drawn
	 */
	public boolean isDrawingJMapFOV() {
		return isDrawingJMapFOV;
	}

	/**
	 * True if drawing FOV (false otherwise), this is to be connected to the ui
	 * 
	 * @param isDrawingJMapFOV - True if drawing FOV
	 */
	public void setDrawingJMapFOV(boolean isDrawingJMapFOV) {
		// Only stores the flag. The arc changes on the next updateFOV or addSpecificNodes.
		this.isDrawingJMapFOV = isDrawingJMapFOV;
	}
	
	public boolean isShowingMap() {
		return isShowingMap;
	}
	
	public void setShowingMap(boolean value) {
		isShowingMap = value;
	}
	public String getTypeMap() {
		return typeMap;
	}
	public void setTypeMap(String typeMap) {
		this.typeMap = typeMap;
	}
	
	// Ids of the inner planets, from mercury to mars
	public boolean isInner(int id) {
		// Both bounds are inclusive, so every id from 199 to 499 counts.
		return id >= 199 && id <= 499;
		
	}
	public DrawingFieldLines getFieldlines() {
		return fieldlines;
	}

}

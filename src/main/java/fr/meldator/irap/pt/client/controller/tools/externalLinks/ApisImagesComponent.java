/*
 * Shows a list of APIS image granules, each labelled with its start date, gid and uid and a small
 * thumbnail, and reacts to what the user picks. initComponentWith fills two lists that line up by
 * index: the granules and their thumbnails. The list cells, the click handler and the context menu
 * all read from these lists by the row or selected index. A left click opens the image URL in the
 * browser. The context menu either downloads a chosen file format or sends the image through SAMP
 * from a temporary .fits file on a background thread. While either runs, the component is disabled
 * with a wait cursor until endCursor restores it on the JavaFX thread.
 */
package fr.meldator.irap.pt.client.controller.tools.externalLinks;

import eu.omp.irap.vespa.epntapclient.granule.Granule;

import fr.meldator.irap.pt.client.component.DialogComponent;
import fr.meldator.irap.pt.client.component.IDialogComponent;
import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.Formatter;
import fr.meldator.irap.pt.client.controller.dialogbox.DialogBox;
import fr.meldator.irap.pt.client.controller.tools.common.DesktopBrowser;
import fr.meldator.irap.pt.client.controller.tools.samp.JSampController;

import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import org.apache.commons.io.FileUtils;

/**
 * Dialog content listing APIS image granules with their thumbnails.
 * 
 * A click opens the image in the browser, the context menu lets the user
 * download it or send it via SAMP.
 */
public class ApisImagesComponent extends AnchorPane implements Initializable, IDialogComponent 
{
	/** The dialog that is using this component, if any. */
	DialogComponent parentDialog;
	
	/**
	 * Kept in step with icons and the list items: entry i of each describes the same granule, so
	 * every handler finds its granule and thumbnail by index alone.
	 */
	List<Granule> granules = new ArrayList<>();
	List<Image> icons= new ArrayList<>();

	@FXML protected ListView<String> listViewImages;
	@FXML protected ImageView iconView;


	/**
	 * Filled once by loadMenu and shown on right click for whichever row is currently selected.
	 */
	final ContextMenu listMenu = new ContextMenu();

	/** 
	 * Constructor.
	 */
	public ApisImagesComponent()
	{

	}

	/**
	 * Initialisation method for javaFX.
	 * 
	 * It is called by the FXML loader.
	 */
	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) 
	{	
		loadMenu();
		listViewImages.setOnMouseClicked(new EventHandler<MouseEvent>() 
		{
			@Override
			public void handle(MouseEvent event) 
			{
				int id = listViewImages.getSelectionModel().getSelectedIndex();
				// The selected index is -1 when no row is selected, so such clicks do nothing.
				if (id >= 0 && id < granules.size()) {
					// A secondary-button click opens the context menu at the pointer, and
					// consuming the event stops it from also being handled as an open request.
					if (event.getButton() == MouseButton.SECONDARY)
					{
						listMenu.show(listViewImages, event.getScreenX(), event.getScreenY());
						event.consume();
					}
					else
					{	
						String url = granules.get(id).getAccessUrl();
						// Level 3 granules open their JPEG variant in the browser, for example an
						// access URL ending in image.fits becomes image.jpg.
						if (granules.get(id).getProcessingLevel() == 3) {
							url = url.replace(".fits", ".jpg");	
						}
						try {
							DesktopBrowser.open(url);
						} catch (Exception e) {
							DialogBox.error("Unable to open image URL in the current browser" , parentDialog);
						}
					
					}
				}

			}
		});

		listViewImages.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			@Override
			public ListCell<String> call(ListView<String> param) {
				// Each row shows its label plus a 16-pixel thumbnail taken from icons at the same
				// index.
				return new AttachmentListCell();
			}
		});
	}
	
	public void initComponentWith(List<Granule> granules) {
		this.granules = granules;
		icons.clear();
		listViewImages.getItems().clear();
		List<String> urlsToDisplay = new ArrayList<>();
		for (Granule g : granules) {
			// The date is converted from the granule's Julian day start time before formatting,
			// and the label joins date, gid and uid with " - ".
			urlsToDisplay.add(Formatter.getSdf().format(ExternalLinks.getDateFromJDN(g.getTimeMin())) + " - " +  g.getGranuleGid() + " - " + g.getGranuleUid());
			// Background loading lets the thumbnails download without blocking the JavaFX thread
			// while the list is already shown.
			icons.add(new Image(g.getThumbnailUrl(), true));
		}
		listViewImages.getItems().addAll(FXCollections.observableArrayList(urlsToDisplay));

		// parentDialog must already be set through setDialog when this runs.
		parentDialog.show();
	
	}

	@Override
	public void setDialog(DialogComponent dialog) {
		this.parentDialog = dialog;
	}

	private void loadMenu() {
		MenuItem downloadItem = new MenuItem("Download");
		MenuItem sampItem = new MenuItem("Send via SAMP");
	
		
		downloadItem.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				int id = listViewImages.getSelectionModel().getSelectedIndex();

				saveImage(granules.get(id).getAccessUrl(), granules.get(id).getProcessingLevel());

			}
		});
		
		sampItem.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				int id = listViewImages.getSelectionModel().getSelectedIndex();
				// Level 5 granules are never sent. Level 4 swaps a .pdf URL for its .fits variant,
				// so plot.pdf becomes plot.fits. Other levels send the access URL unchanged.
				if (granules.get(id).getProcessingLevel() != 5 ) {
					String url = granules.get(id).getAccessUrl();
					if (granules.get(id).getProcessingLevel() == 4 ) {
						url = url.replace(".pdf", ".fits");
					}
			
					sendToSamp(url);
				}
			}
		});
		
		listMenu.getItems().add(downloadItem);
		listMenu.getItems().add(sampItem);


	}
	private void saveImage(String url, int processingLevel) {
		FileChooser chooser = new FileChooser();
		// Start in the user's home directory
		String homeDir = System.getProperty("user.home") + File.separator;
		chooser.setInitialDirectory(new File(homeDir));
		
		// Offered formats depend on the processing level
		FileChooser.ExtensionFilter extPdf = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf");
		FileChooser.ExtensionFilter extJpg = new FileChooser.ExtensionFilter("JPG files (*.jpg)", "*.jpg");
		FileChooser.ExtensionFilter extFits = new FileChooser.ExtensionFilter("FITS files (*.fits)", "*.fits");
		if (processingLevel == 3) {
			chooser.getExtensionFilters().add(extFits);
			chooser.getExtensionFilters().add(extJpg);
		} else if (processingLevel == 4) {
			chooser.getExtensionFilters().add(extPdf);
			chooser.getExtensionFilters().add(extFits);
			chooser.getExtensionFilters().add(extJpg);
		} else {
			chooser.getExtensionFilters().add(extPdf);
			chooser.getExtensionFilters().add(extJpg);
		}
		
		// The component is disabled before the modal chooser opens. Each path below re-enables it:
		// directly when the chooser is cancelled, or from the download thread when the copy ends.
		waitCursor();

		// Show save file dialog
		File file = chooser.showSaveDialog(RootController.stage);

		if (file!=null) {
			// The copy runs on its own thread after the dialog closes, so the component stays
			// disabled until the download ends.
			new Thread( new Runnable() {
				@Override
				public void run() {		
					// Download the variant of the image matching the chosen file extension
					String finalUrl = url;
					// Example: an access URL ending in image.pdf with a chosen file sky.jpg gives
					// urlExt .pdf and fileExt .jpg, so the download URL is rewritten to image.jpg.
					// A chosen name without a dot keeps the URL's own extension.
					String urlExt = url.substring(url.lastIndexOf("."));
					int dot = file.getName().lastIndexOf(".");
					String fileExt = dot >= 0 ? file.getName().substring(dot) : urlExt;
					if (! fileExt.equals(urlExt)) {
						finalUrl = url.replace(urlExt, fileExt);
					}
					try {
						FileUtils.copyURLToFile(new URL(finalUrl), file);					
					} catch (Exception e) {
						e.printStackTrace();
						// The error dialog must be opened on the JavaFX thread, hence runLater
						// from this worker thread.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								DialogBox.error(" Error while downloading URL file.\n");
							}
						});
					}
					// Queued after both a successful copy and a caught failure, so the component
					// is re-enabled in either case.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							endCursor();
						}
					});
				}
			}).start();	
		} else {
			endCursor();
		}
	}

	private void sendToSamp(String url) {
		final Task<Object> sendToSampWorker = sendToSampWorker(url);
		
		sendToSampWorker.stateProperty().addListener(new ChangeListener<Worker.State>()
		{
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, 
				Worker.State oldState, Worker.State newState) 
			{		
				// Task state changes arrive on the JavaFX thread, so the cursor and the error
				// dialog can be handled directly here.
				if (newState == Worker.State.SUCCEEDED)
				{
					endCursor();
				}
				else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED)
				{
					endCursor();
					DialogBox.error(" Error while exporting image fits to SAMP.\n");
					if (sendToSampWorker.getException() != null) {
						System.out.println(sendToSampWorker.getException().getMessage());
					}
				}
			}
		});	

		new Thread(sendToSampWorker).start();

		// Calling this after start is still in order: state changes reach the listener through the
		// JavaFX thread, which is busy with this method until it returns, so endCursor cannot run
		// first.
		waitCursor();

	}

	private Task<Object> sendToSampWorker(final String url) {
		return new Task<Object>()
		{
			@Override
			protected Object call() throws Exception 
			{
				// Download the FITS file locally before sending it via SAMP
				File fitsFile = File.createTempFile("apisImage", ".fits");
				FileUtils.copyURLToFile(new URL(url), fitsFile);				
				String tmpPath = Paths.get(fitsFile.getPath()).toString();
				tmpPath = ("file:///" + tmpPath).replaceAll("\\\\", "/");
				JSampController.getJSampFrame().sendFits(tmpPath);

				return true;
			}
		};
	}

	private void waitCursor() {
		this.setDisable(true);
		// getScene is used directly, so this and endCursor expect the component to be attached to
		// a shown scene.
		this.getScene().setCursor(Cursor.WAIT);

	}

	private void endCursor() {
		this.setDisable(false);
		this.getScene().setCursor(null);

	}

	private class AttachmentListCell extends ListCell<String> {
        public AttachmentListCell() {
            super();
            
            // Show a larger thumbnail of the hovered item
            setOnMouseMoved(new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent event) {
                	// Hovering a row past the last granule leaves the preview as it was.
                	if (getIndex() >= 0 && getIndex() < icons.size()) {
                        iconView.setImage(icons.get(getIndex()));
	    				iconView.setFitHeight(35); 
	    				iconView.setFitWidth(35); 
	    				// The 35-pixel preview is moved level with the hovered cell.
	    				iconView.setY(getLayoutY());
	                    iconView.setVisible(true);
                	}
                }  
            });
        }

        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            
            // Cells are reused for other rows while scrolling, so empty ones must clear both their
            // graphic and their text.
            if (empty) {
                setGraphic(null);
                setText(null);
            } else {
            	Image image  = icons.get(getIndex());

                ImageView imageView = new ImageView(image);
                imageView.setFitHeight(16); 
                imageView.setFitWidth(16); 

                setGraphic(imageView);
                setText(item);
            }
        }
    }
}

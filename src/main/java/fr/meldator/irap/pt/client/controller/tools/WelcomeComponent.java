/*
 * Shows the welcome pane with this client's release label. When the tool service reports a release
 * dated strictly after this client's release date, it also shows a notice about the newer version.
 */
package fr.meldator.irap.pt.client.controller.tools;

import fr.meldator.irap.pt.client.component.CustomComponent;
import fr.meldator.irap.pt.client.component.ICustomComponent;
import fr.meldator.irap.pt.client.services.ServiceFactory;
import fr.meldator.irap.pt.client.services.constant.CONFIG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelcomeComponent extends GridPane implements ICustomComponent {

    private static final Logger log = LoggerFactory.getLogger(WelcomeComponent.class);
    @FXML
    protected Label labelVersion;
    @FXML
    protected Label newVersion;

    public WelcomeComponent() {
	CustomComponent.initCustomComponent(this);
	
    }

    public Node getView() {
	return this;
    }

    /**
     * Only a true argument refreshes the labels; false just hides the pane.
     */
    public void show(boolean show) {
	if (show) {
	    labelVersion.setText("Release " + CONFIG.PROJECT_VERSION + " - " + CONFIG.RELEASE_DATE);
	    String actualVersion = ServiceFactory.getToolService().getVersion();
	    Date actualDate = ServiceFactory.getToolService().getDate();    

	    // Makes UTC the JVM-wide default time zone. The dd/MM/yyyy release date is then parsed as
	    // UTC midnight, and every later default-zone date operation in the program uses UTC as
	    // well.
	    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    		Date releaseDate = null;
    		try {
    		    releaseDate = dateFormat.parse(CONFIG.RELEASE_DATE);
    		} catch (ParseException e) {
    		    log.warn("Cannot read client release date.", e);
    		}
    		// The notice stays hidden when either date is missing or could not be parsed, or when
    		// the service date is not strictly later. Equal dates, for example, keep it hidden.
    		if (releaseDate == null || actualDate == null || !actualDate.after(releaseDate)) {
    		    newVersion.setVisible(false);
    		} else {
    		    String message = "A new release (" + actualVersion + " from " + dateFormat.format(actualDate) + ") " +
    		    	"is available, you should download and install it.";
    		    newVersion.setText(message);
    		    newVersion.setVisible(true);
    		}
	}
	this.setVisible(show);
    }
}

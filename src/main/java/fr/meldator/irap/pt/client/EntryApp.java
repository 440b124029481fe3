/*
 * Launches the JavaFX client. start first copies launch system properties into CONFIG. It then
 * builds the RootController from its FXML and shows it in a fixed-size window with stylesheets,
 * icon and title, and closing the window ends the JVM. setConfig also sets the process-wide
 * default time zone to UTC, so every later date formatting or parsing in the JVM works in UTC.
 */
package fr.meldator.irap.pt.client;

import fr.meldator.irap.pt.client.controller.RootController;
import fr.meldator.irap.pt.client.controller.common.constant.TOOLTIP;
import fr.meldator.irap.pt.client.services.constant.CONFIG;

import java.util.TimeZone;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryApp extends Application
{
    private static final Logger log = LoggerFactory.getLogger(EntryApp.class);
    
    /**
     * These are the names of the system properties, passed with -D at launch, that setConfig
     * reads.
     */
    private static final String PARAMNAME_URL = "pt.server.url";
    private static final String PARAMNAME_NAME = "pt.project.name";
    private static final String PARAMNAME_VERSION = "pt.project.version";
    private static final String PARAMNAME_DATE = "pt.project.date";
    private static final String PARAMNAME_AMDA_URL = "pt.amda.url";
    private static final String PARAMNAME_EPNTAP_URL = "pt.epntap.url";

    @Override
    public void start(Stage primaryStage) throws Exception
    {
        try
        {
            // Configuration is applied before any controller exists, so the UI is built with the
            // server settings and the UTC zone already in place.
            setConfig();

            final RootController rootLayout = new RootController();
            // These statics must be set before loader.load(), because FXMLLoader calls
            // RootController.initialize during load and initialize reads
            // RootController.rootLayout.
            RootController.stage = primaryStage;
            RootController.rootLayout = rootLayout;

            final FXMLLoader loader = new FXMLLoader(getClass().getResource("controller/RootComponent.fxml"));
            // Because the FXML root and controller are the existing instance, RootComponent.fxml
            // must be written as an fx:root element.
            loader.setRoot(rootLayout);
            loader.setController(rootLayout);
            loader.load();

            final Scene scene = new Scene(rootLayout);
            primaryStage.centerOnScreen();
            primaryStage.setScene(scene);
            primaryStage.show();
            primaryStage.setResizable(false);
            scene.getStylesheets().add(getClass().getResource("styles/Calendar.css").toString());
            scene.getStylesheets().add(getClass().getResource("styles/Chart.css").toString());
            scene.getStylesheets().add(getClass().getResource("styles/StyleBtn.css").toString());

            primaryStage.getIcons().add(new Image(getClass().getResource("images/favicon.png").toString()));
            primaryStage.setTitle("Propagation Tool");
            // Closing the window ends both the FX toolkit and the JVM, so no background thread can
            // keep the process alive.
            primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>()
            {
                @Override
                public void handle(WindowEvent event)
                {
                    System.out.println("Application is ended");
                    Platform.exit();
                    System.exit(0);
                }
            });
        }
        catch (Exception e)
        {
            // Startup errors are printed and passed on, so the launcher ends the application.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void stop() throws Exception
    {
        System.out.println("I stop");
        // stop also forces a JVM exit, so any shutdown path that reaches stop terminates the
        // process.
        System.exit(0);
    }

    private void setConfig()
    {
        final CONFIG config = new CONFIG();

        if(config != null)
        {
            String sURL = System.getProperty(PARAMNAME_URL);
            String sName = System.getProperty(PARAMNAME_NAME);
            
            config.setSERVER_URL(sURL == null ? null : sURL + "/" + sName);
            config.setPROJECT_VERSION(System.getProperty(PARAMNAME_VERSION));
            config.setRELEASE_DATE(System.getProperty(PARAMNAME_DATE));
            CONFIG.AMDA_SERVER_URL = System.getProperty(PARAMNAME_AMDA_URL, CONFIG.AMDA_SERVER_URL);
            CONFIG.EPNCOREV2_URL = System.getProperty(PARAMNAME_EPNTAP_URL, CONFIG.EPNCOREV2_URL);

            // Built-in defaults apply only when the version property is missing, which happens
            // when the client runs without the launch properties. Each default then fills only a
            // field that is empty or null.
            if(config.getPROJECT_VERSION() == null)
            {
                if(config.getSERVER_URL() == null || config.getSERVER_URL().length() == 0)
                {
                    config.setSERVER_URL("https://app-server.example/PropagationTool");
                }

                if(config.getPROJECT_VERSION() == null || config.getPROJECT_VERSION().length() == 0)
                {
                    config.setPROJECT_VERSION("2.25");
                }

                if(config.getRELEASE_DATE() == null || config.getRELEASE_DATE().length() == 0)
                {
                    config.setRELEASE_DATE("14/08/2025");
                }
            }
        }

        // UTC becomes the default for the whole JVM, and Formatter's SimpleDateFormat instances
        // rely on that default.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        if(System.getProperty("os.name").startsWith("Mac OS"))
        {
            // Tooltips are switched off globally when the JVM reports a Mac OS system.
            TOOLTIP.setDisable(true);
        }

        System.out.println("Properties=" + System.getProperties());
        System.out.println("server_base_url=" +config.getSERVER_URL());
        System.out.println("project_version="+config.getPROJECT_VERSION());
    }

    public static void main(String[] args)
    {
        launch(args);
    }
}

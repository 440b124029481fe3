/*
 * A Stage that hosts a dialog controller. Its FXML file is found from the controller's class name,
 * the controller serves as both FXML root and controller, and the controller gets a reference back
 * to the stage before loading.
 */
package fr.meldator.irap.pt.client.component;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Callback;

public class DialogComponent extends Stage
{

    /**
     * The dialog is modeless and not resizable, and it carries the application icon.
     */
    public DialogComponent(IDialogComponent loader, Window owner, String title)
    {
        this.initOwner(owner);
        this.initModality(Modality.NONE);
        this.setResizable(false);
        this.setTitle(title);
        this.getIcons().add(
        new Image(getClass().getResource("/fr/meldator/irap/pt/client/images/favicon.png").toString()));
        loadComponent(loader);
    }

    /**
     * This variant lets the caller pick the modality and window style, and it sets no title or
     * icon.
     */
    public DialogComponent(IDialogComponent loader, Window owner, Modality modality, StageStyle style)
    {
        super(style);
        this.initOwner(owner);
        this.initModality(modality);
        loadComponent(loader);
    }

    private void loadComponent(IDialogComponent controller)
    {
        // The FXML is looked up next to the controller class under its simple name; a controller
        // class DateDialog, for example, loads DateDialog.fxml from its own package.
        final String namefile = controller.getClass().getSimpleName() + ".fxml";
        final FXMLLoader loader = new FXMLLoader(controller.getClass().getResource(namefile));
        loader.setRoot(controller);
        loader.setController(controller);

        try
        {
            // Every controller the FXML requests resolves to this same controller instance.
            loader.setControllerFactory(new Callback<Class<?>, Object>()
            {
                @Override
                public Object call(Class<?> param)
                {
                    return controller;
                }
            });
            // setDialog runs before load, so the controller already holds its stage when
            // FXMLLoader calls its initialize.
            controller.setDialog(this);
            setScene(new Scene(loader.<Parent> load()));
            getScene().getStylesheets().add(
            controller.getClass().getResource("/fr/meldator/irap/pt/client/styles/Calendar.css").toString());
        }
        catch(IOException ex)
        {
            // A missing or broken FXML file surfaces as an unchecked exception from the
            // constructor.
            throw new RuntimeException(ex);
        }
    }
}

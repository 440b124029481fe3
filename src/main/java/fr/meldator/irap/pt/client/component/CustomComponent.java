package fr.meldator.irap.pt.client.component;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;

/**
 * Loads the view of a custom component. The FXML is found beside the component class by its
 * simple name, so component Foo loads Foo.fxml; a class without its own file uses the one of
 * its nearest superclass that has one. The component is both root and controller.
 */
public class CustomComponent
{

    public static void initCustomComponent(ICustomComponent component)
    {
        URL location = null;
        for(Class<?> type = component.getClass(); location == null && type != null; type = type.getSuperclass())
        {
            location = type.getResource(type.getSimpleName() + ".fxml");
        }
        final FXMLLoader loader = new FXMLLoader(location);
        loader.setRoot(component);
        loader.setController(component);

        try
        {
            loader.load();
        }
        catch(IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}

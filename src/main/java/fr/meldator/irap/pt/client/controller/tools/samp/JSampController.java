/*
 * Creates one shared JSampFrame the first time it is requested and returns that same frame on
 * every later call.
 */
package fr.meldator.irap.pt.client.controller.tools.samp;

/**
 * JSamp Controller
 *
 */
public class JSampController {

    private static JSampFrame jSampFrame;

    /**
     * JSampFrame Getter
     * @return JSampFrame
     */
    public static JSampFrame getJSampFrame() {

        if (jSampFrame == null)
            jSampFrame = new JSampFrame();
        return jSampFrame;
    }
}

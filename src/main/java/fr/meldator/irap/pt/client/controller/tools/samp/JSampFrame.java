package fr.meldator.irap.pt.client.controller.tools.samp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.Subscriptions;
import org.astrogrid.samp.client.ClientProfile;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.SampException;
import org.astrogrid.samp.gui.GuiHubConnector;
import org.astrogrid.samp.httpd.UtilServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is specific to JSamp tool.
 * It's a simple client connection from the application to a SAMP HUB.
 */
public class JSampFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /** The logger. */
    private static final Logger log = LoggerFactory.getLogger(JSampFrame.class);

    private JButton jbConn;
    private JButton jbOut;
    private GuiHubConnector ghConnector = null;

    /**
     * Creates a new JSampFrame object.
     */
    public JSampFrame() {

        super();
        // initComponents must run first: it creates jbConn and jbOut, which receive the register
        // and unregister actions below.
        initComponents();

        // Retrieve the samp default profile
        ClientProfile profil = DefaultClientProfile.getProfile();

        // Init the gui hub connector controller
        ghConnector = new GuiHubConnector(profil);

        // Declare metadata
        Metadata meta = new Metadata();
        meta.setName("PropTool");
        meta.setDescriptionText("Propagation Tool Client");
        // If the icon cannot be exported, the stack trace is printed and the metadata is declared
        // without an icon URL.
        try { meta.setIconUrl(UtilServer.getInstance().exportResource("/images/favicon.png").toString()); } catch (IOException e) { e.printStackTrace(); }
        ghConnector.declareMetadata(meta);

        // Add interest in table-load-votable MTypes
        Subscriptions subs = ghConnector.computeSubscriptions();
        // The MType is added to the connector's computed subscriptions, so its own default
        // subscriptions are kept.
        subs.addMType("table.load.votable");
        ghConnector.declareSubscriptions(subs);

        // Swing's setAction takes the button text from the action, replacing the text set in
        // initComponents.
        jbConn.setAction(ghConnector.createRegisterAction());
        jbOut.setAction(ghConnector.createUnregisterAction());

        // Init the monitor panel
        this.add(ghConnector.createMonitorPanel(), BorderLayout.CENTER);

        setSize(500, 500);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Puts the top-left corner at a third of the screen width and a quarter of its height; a
        // 1920x1080 screen gives (640, 270).
        setLocation(screenSize.width / 3, screenSize.height / 4);

        this.revalidate();
    }

    /**
     * Send a votable url message to the HUB.
     * The message is customized 'table.load.votable'
     * @param url of the votable
     */
    public void sendVOTable(String url){

        try {
            // A notification goes to all subscribed clients with no reply; a SampException is only
            // printed, so callers are not told of a failure.
            Message msg = new Message("table.load.votable")
                    .addParam("url", url);

            log.info("Send " + msg.getMType() + " to hub for all subscriptors");
            ghConnector.getConnection().notifyAll(msg);
        } catch (SampException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send a fits url message to the HUB.
     * The message is customized 'image.load.fits'
     * @param url of the fits file
     */
    public void sendFits(String url) throws SampException {
        // Unlike sendVOTable, a SampException propagates to the caller.
        Message msg = new Message("image.load.fits").addParam("url", url);
        log.info("Send " + msg.getMType() + " to hub for all subscriptors");
        ghConnector.getConnection().notifyAll(msg);
    }



    private void initComponents() {

        jbConn = new JButton();
        jbOut = new JButton();

        // Closing only hides the frame, so the shared instance keeps its hub registration and can
        // be shown again.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle("PropTool Samp Client Monitor");


        jbConn.setText("GuiConnector");
        getContentPane().add(jbConn, BorderLayout.NORTH);

        jbOut.setText("disconnect");
        getContentPane().add(jbOut, BorderLayout.PAGE_END);

        pack();
    }

    /**
     * notify user being disconnected from hub and dispose panel component
     */
    @Override
    public void dispose() {

        // Disconnect if connected to hub
        try {
            // Unregisters only when a connection exists; otherwise only the window is released.
            if (ghConnector != null && ghConnector.getConnection() != null) {
                log.debug("Disconnect from hub");
                ghConnector.getConnection().unregister();
            }
        } catch (SampException e) {
            // A failed unregister is logged, and the window is disposed anyway.
            log.warn(e.getMessage(), e);
        }

        super.dispose();
    }
}

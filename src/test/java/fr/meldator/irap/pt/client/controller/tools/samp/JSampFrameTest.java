/*
 * Runs a JSAMP hub without a GUI inside the test's JVM and writes its lock file to a temporary
 * directory. It then installs a default client profile that reads that file, so the listening
 * table client and the program's SAMP monitor both reach this hub. The test registers the monitor
 * by clicking its Register button on the Swing thread, sends a VOTable URL through the monitor,
 * and waits for the listener's handler to receive that URL. The listener and the hub are stopped
 * in a finally block, so the test does not leave them running when it fails.
 */
package fr.meldator.irap.pt.client.controller.tools.samp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.client.AbstractMessageHandler;
import org.astrogrid.samp.client.ClientProfile;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.HubConnector;
import org.astrogrid.samp.hub.Hub;
import org.astrogrid.samp.hub.HubProfile;
import org.astrogrid.samp.hub.HubServiceMode;
import org.astrogrid.samp.xmlrpc.LockInfo;
import org.astrogrid.samp.xmlrpc.StandardClientProfile;
import org.astrogrid.samp.xmlrpc.StandardHubProfile;
import org.astrogrid.samp.xmlrpc.XmlRpcKit;
import org.junit.jupiter.api.Test;

/**
 * The SAMP monitor against an in-process JSAMP hub, found through its own lock file.
 */
class JSampFrameTest {

	/**
	 * Once registered from the monitor, a VOTable sent by the program reaches a client subscribed
	 * to table.load.votable.
	 */
	@Test
	void registeredMonitorBroadcastsVOTables() throws Exception {
		File lockFile = new File(Files.createTempDirectory("samp").toFile(), ".samp");
		XmlRpcKit kit = XmlRpcKit.getInstance();
		Hub hub = Hub.runHub(HubServiceMode.NO_GUI, new HubProfile[] {
				new StandardHubProfile(kit.getClientFactory(), kit.getServerFactory(), lockFile,
						StandardHubProfile.createSecret()) }, new HubProfile[0]);
		// getLockInfo is overridden so that clients read the temporary lock file instead of the
		// standard one, and it returns null while that file does not exist.
		ClientProfile profile = new StandardClientProfile(kit) {
			@Override
			public LockInfo getLockInfo() throws IOException {
				return lockFile.exists() ? LockInfo.readLockFile(lockFile.toURI().toURL()) : null;
			}
		};
		// This becomes the profile that clients given no profile of their own use, and it is
		// installed before the monitor is obtained below.
		DefaultClientProfile.setProfile(profile);

		// The handler completes this future with the message's url parameter, so the test can wait
		// on it with a timeout instead of sleeping.
		CompletableFuture<Object> received = new CompletableFuture<>();
		HubConnector table = new HubConnector(profile);
		Metadata metadata = new Metadata();
		metadata.setName("table viewer");
		table.declareMetadata(metadata);
		table.addMessageHandler(new AbstractMessageHandler("table.load.votable") {
			@Override
			public Map processCall(HubConnection connection, String senderId, Message message) {
				received.complete(message.getParam("url"));
				return null;
			}
		});
		// computeSubscriptions builds the subscriptions from the handlers added so far, so this
		// call has to come after addMessageHandler. setActive then starts the connection to the
		// hub.
		table.declareSubscriptions(table.computeSubscriptions());
		table.setActive(true);
		try {
			JSampFrame frame = JSampController.getJSampFrame();
			// invokeAndWait runs the click on the event dispatch thread and blocks until the
			// click's handler has returned, so sendVOTable is called only after that.
			SwingUtilities.invokeAndWait(() -> {
				for (Component component : frame.getContentPane().getComponents()) {
					if (component instanceof JButton && ((JButton) component).getText().startsWith("Register")) {
						((JButton) component).doClick();
					}
				}
			});
			frame.sendVOTable("File:///tmp/timetable.xml");
			// Waits at most 10 seconds for the URL to reach the listener; if it does not arrive in
			// time, get throws TimeoutException and the test fails.
			assertEquals("File:///tmp/timetable.xml", received.get(10, TimeUnit.SECONDS));
			frame.dispose();
		} finally {
			table.setActive(false);
			hub.shutdown();
		}
	}
}

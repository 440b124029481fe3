/*
 * Stand-in: plain replacement for the JHelioviewer program, which the client launches from its
 * install folder and which is not rebuilt here. It reads the request file given after "-request"
 * and shows it; stubs/install-jhelioviewer.sh installs it where the client looks for it.
 */
package org.helioviewer.jhv;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows the request file it is started with, until its window is closed.
 */
public class JHelioviewer {

	public static void main(String[] args) throws IOException {
		String requestPath = null;
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals("-request")) {
				requestPath = args[i + 1];
			}
		}
		final String title = requestPath == null ? "No request file (use -request <file>)" : "Request " + requestPath;
		final String request = requestPath == null ? ""
				: new String(Files.readAllBytes(Paths.get(requestPath)), StandardCharsets.UTF_8);
		System.out.println("JHelioviewer stand-in: " + title);
		System.out.println(request);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame("JHelioviewer (stand-in)");
				frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				JTextArea text = new JTextArea(request, 14, 60);
				text.setEditable(false);
				text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
				frame.add(new JLabel(title), BorderLayout.NORTH);
				frame.add(new JScrollPane(text), BorderLayout.CENTER);
				frame.pack();
				frame.setLocationByPlatform(true);
				frame.setVisible(true);
			}
		});
	}
}

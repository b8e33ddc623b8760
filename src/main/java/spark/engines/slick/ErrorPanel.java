/*
 * Builds a black AWT panel, sized to the applet, that replaces the game canvas when startup fails:
 * a centred heading above a read-only text area showing the exception's full stack trace.
 */
package spark.engines.slick;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shown in place of the game canvas when the game could not be started.
 */
final class ErrorPanel extends Panel {

	ErrorPanel(SparkAppletGameContainer container, Exception e) {
		super(new BorderLayout());
		setSize(container.getWidth(), container.getHeight());
		setBackground(Color.black);
		setForeground(Color.white);

		add(new Label("An error occurred while starting the game.", Label.CENTER), BorderLayout.NORTH);

		// The trace is printed into a string buffer so the text area can show it.
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));

		TextArea text = new TextArea(trace.toString());
		text.setEditable(false);
		add(text, BorderLayout.CENTER);
	}
}

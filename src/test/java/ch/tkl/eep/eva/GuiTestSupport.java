package ch.tkl.eep.eva;

import ch.tkl.eep.eva.config.Settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.XMLDecoder;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/**
 * Launches EvaFrame as its main does and works its windows from the tests, always on the event
 * dispatch thread.
 */
final class GuiTestSupport {

	private GuiTestSupport() {
	}

	/** Writes the registry export that the registry stand-in reads, and launches the program. */
	static EvaFrame launch(String registryFile, String registry) throws Exception {
		Files.write(Paths.get(registryFile), registry.getBytes(StandardCharsets.UTF_8));
		System.setProperty("eva.registry", registryFile);
		EvaFrame.main(new String[0]);
		waitFor(() -> find(JFrame.class, f -> "mainFrame".equals(f.getName())));
		return (EvaFrame) Application.getInstance();
	}

	static Settings readSettings() throws IOException {
		try (XMLDecoder dec = new XMLDecoder(new FileInputStream("eva.settings"))) {
			return (Settings) dec.readObject();
		}
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** For what opens a modal dialog, which blocks until the dialog closes. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Asks on the event dispatch thread until the answer is not null. */
	static <T> T waitFor(Callable<T> answer) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			FutureTask<T> result = new FutureTask<>(answer);
			SwingUtilities.invokeAndWait(result);
			if (result.get() != null)
				return result.get();
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	static Boolean orNull(boolean b) {
		return b ? Boolean.TRUE : null;
	}

	/** A showing component of the type in any window. */
	static <T extends Component> T find(Class<T> type, Predicate<T> p) {
		for (Window w : Window.getWindows()) {
			T t = find(w, type, p);
			if (t != null)
				return t;
		}
		return null;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		if (type.isInstance(root) && root.isShowing() && p.test(type.cast(root)))
			return type.cast(root);
		for (Component c : root.getComponents()) {
			T t = c instanceof Container ? find((Container) c, type, p) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		return find(root, type, b -> text.equals(b.getText()));
	}

	/** Waits for a message box and closes it; returns its text. */
	static String closeMessage() throws Exception {
		JOptionPane pane = waitFor(() -> find(JOptionPane.class, p -> true));
		String text = String.valueOf(pane.getMessage());
		onEdt(() -> SwingUtilities.getWindowAncestor(pane).setVisible(false));
		return text;
	}

	/** Runs the action that the key stroke is bound to on c, later, as the key would. */
	static void press(JComponent c, int condition, String keyStroke) {
		Action action = c.getActionMap().get(c.getInputMap(condition).get(KeyStroke.getKeyStroke(keyStroke)));
		if (action == null)
			throw new AssertionError("nothing bound to " + keyStroke);
		later(() -> action.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null)));
	}
}

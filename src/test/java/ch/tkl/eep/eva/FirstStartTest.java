/*
 * Starts the program once for the whole class, after deleting eva.settings, with a registry export
 * that names the user's Documents folder and EEP 7. It then checks the first-start message, the
 * defaults it writes, the main window's texts, the info key, the exit check and both settings
 * dialogs. All tests share that one running application and the eva.settings file.
 * versionDialogCreatesAndEditsAVersion reads the output directory and the row count when it
 * starts, so it holds whether or not the other settings test has changed them. The exit listener
 * added by quitEndsTheProgram vetoes every later exit, which keeps the application running for the
 * tests after it.
 */
package ch.tkl.eep.eva;

import static ch.tkl.eep.eva.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import ch.tkl.eep.eva.config.EepVersion;
import ch.tkl.eep.eva.config.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EventObject;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import org.jdesktop.application.Application.ExitListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program started without eva.settings, on a machine whose registry names the user's
 * Documents folder and EEP 7.
 */
class FirstStartTest {

	private static EvaFrame app;
	private static Settings firstSettings;
	private static String firstMessage;
	private static boolean frameShownBeforeMessage;

	@BeforeAll
	static void launchWithoutSettings() throws Exception {
		// Without eva.settings the program takes its first-start path and builds defaults from the
		// registry.
		new File("eva.settings").delete();
		// The export is written like regedit's, with a header line and CRLF line ends. Inside a
		// value each backslash is doubled.
		app = launch("first-start.reg", "Windows Registry Editor Version 5.00\r\n\r\n"
				+ "[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders]\r\n"
				+ "\"Personal\"=\"C:\\\\Users\\\\jürg\\\\Documents\"\r\n\r\n"
				+ "[HKEY_LOCAL_MACHINE\\Software\\Trend\\EEP 7.00\\EEXP]\r\n"
				+ "\"ResBase\"=\"C:\\\\Trend\\\\EEP7\\\\Resourcen\"\r\n");
		// Read before the message is closed, so it shows that the main frame is already visible
		// while the message is up.
		frameShownBeforeMessage = app.getMainFrame().isShowing();
		// closeMessage waits for the message box and hides it. Only then is eva.settings read,
		// because the test expects the defaults to have been written by that time.
		firstMessage = closeMessage();
		firstSettings = readSettings();
	}

	@Test
	void firstStartMakesDefaultsAndWritesThem() {
		assertTrue(frameShownBeforeMessage);
		assertTrue(firstMessage.startsWith("Es wurden keine Einstellungen gefunden."), firstMessage);
		// Expected: the registry's Personal folder with "\EVA" appended.
		assertEquals("C:\\Users\\jürg\\Documents\\EVA", firstSettings.getOutputDirectory());
		assertEquals(1, firstSettings.getEepVersionen().size());
		EepVersion v = firstSettings.getEepVersionen().get(0);
		// From the key "EEP 7.00" both the name and the output folder are expected to be "EEP7",
		// while ResBase is taken unchanged as the resource folder.
		assertEquals("EEP7", v.getName());
		assertEquals("EEP7", v.getOutputFolder());
		assertEquals("C:\\Trend\\EEP7\\Resourcen", v.getResourcenFolder());
	}

	@Test
	void mainWindowShowsItsTexts() throws Exception {
		onEdt(() -> {
			JComponent top = (JComponent) app.getMainFrame().getContentPane();
			assertEquals("Eva", app.getMainFrame().getTitle());
			JTable table = find(top, JTable.class, t -> true);
			assertEquals("Root", table.getColumnName(0));
			assertEquals("Path", table.getColumnName(1));
			assertEquals("Name", table.getColumnName(2));
			assertEquals("Letzte Änderung", table.getColumnName(3));
			assertNotNull(button(top, JButton.class, "Einstellungen"));
			assertNotNull(button(top, JButton.class, "Beenden"));
			assertNotNull(button(top, JButton.class, "Archivieren"));
			assertNotNull(find(top, JLabel.class, l -> l.getBorder() instanceof BevelBorder));
		});
	}

	@Test
	void altIShowsTheInfo() throws Exception {
		// The binding is looked up in the WHEN_IN_FOCUSED_WINDOW map of the content pane's first
		// child. press runs the action later, so closeMessage has to wait for the box to appear.
		JComponent top = (JComponent) app.getMainFrame().getContentPane().getComponent(0);
		press(top, JComponent.WHEN_IN_FOCUSED_WINDOW, "alt I");
		String text = closeMessage();
		assertEquals(app.getContext().getResourceMap().getString("info.text"), text);
		assertTrue(text.contains("ZIP"), text);
	}

	@Test
	void quitEndsTheProgram() throws Exception {
		AtomicBoolean asked = new AtomicBoolean();
		app.addExitListener(new ExitListener() {

			@Override
			public boolean canExit(EventObject event) {
				asked.set(true);
				// keeps the test's JVM alive
				return false;
			}

			@Override
			public void willExit(EventObject event) {
			}
		});
		// The assertion just after this relies on canExit being called during the click itself.
		onEdt(() -> button(app.getMainFrame(), JButton.class, "Beenden").doClick());
		assertTrue(asked.get());
	}

	@Test
	void settingsDialogOkWritesTheFileCancelChangesNothing() throws Exception {
		// openSettings clicks through later, because the modal dialog would block invokeAndWait
		// until it closed.
		SettingsDialog sd = openSettings();
		JTextField output = find(sd, JTextField.class, f -> true);
		JTable table = find(sd, JTable.class, t -> true);
		JButton edit = button(sd, JButton.class, "Bearbeiten");
		JButton delete = button(sd, JButton.class, "Löschen");
		String before = waitFor(output::getText);
		int versions = table.getRowCount();
		onEdt(() -> {
			// With no row selected, Bearbeiten and Löschen must be disabled.
			table.clearSelection();
			assertFalse(edit.isEnabled());
			assertFalse(delete.isEnabled());
			output.setText(before + "2");
			button(sd, JButton.class, "OK").doClick();
		});
		// OK writes the file; the file is read again on each poll until it holds the appended "2".
		waitFor(() -> orNull(readSettings().getOutputDirectory().equals(before + "2")));

		byte[] saved = Files.readAllBytes(Paths.get("eva.settings"));
		SettingsDialog sd2 = openSettings();
		JTextField output2 = find(sd2, JTextField.class, f -> true);
		JTable table2 = find(sd2, JTable.class, t -> true);
		onEdt(() -> {
			// A version is deleted and the output changed, then Escape cancels the dialog.
			table2.setRowSelectionInterval(0, 0);
			button(sd2, JButton.class, "Löschen").doClick();
			output2.setText("anderswo");
		});
		press(sd2.getRootPane(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "ESCAPE");
		waitFor(() -> orNull(!sd2.isShowing()));
		// The cancel leaves eva.settings byte for byte as it was after the OK.
		assertArrayEquals(saved, Files.readAllBytes(Paths.get("eva.settings")));
		SettingsDialog sd3 = openSettings();
		onEdt(() -> {
			// The reopened dialog still has the OK'd output and the old row count, so the
			// cancelled edits never reached the settings.
			assertEquals(before + "2", find(sd3, JTextField.class, f -> true).getText());
			assertEquals(versions, find(sd3, JTable.class, t -> true).getRowCount());
			button(sd3, JButton.class, "Abbrechen").doClick();
		});
	}

	@Test
	void versionDialogCreatesAndEditsAVersion() throws Exception {
		SettingsDialog sd = openSettings();
		JTable table = find(sd, JTable.class, t -> true);
		String output = find(sd, JTextField.class, f -> true).getText();
		int versions = table.getRowCount();
		// Neu opens a modal EepVersionDialog, so the click runs later.
		later(() -> button(sd, JButton.class, "Neu").doClick());
		EepVersionDialog created = waitFor(() -> find(EepVersionDialog.class, d -> true));
		onEdt(() -> {
			// A new version's tfBase field starts as the output directory followed by a backslash.
			assertEquals(output + "\\", find(created, JTextField.class, f -> "tfBase".equals(f.getName())).getText());
			// the unnamed fields: name, then resource folder
			find(created, JTextField.class, f -> f.getName() == null).setText("EEP 8");
			// After the first unnamed field has been filled, the only unnamed field still empty is
			// the resource folder.
			find(created, JTextField.class, f -> f.getName() == null && f.getText().isEmpty()).setText("D:\\EEP8\\Resourcen");
			find(created, JTextField.class, f -> "tfPath".equals(f.getName())).setText("Acht");
		});
		// Enter runs the dialog's default action, which adds the version as a new last row at
		// index versions.
		press(created.getRootPane(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "ENTER");
		waitFor(() -> orNull(table.getRowCount() == versions + 1));

		onEdt(() -> table.setRowSelectionInterval(versions, versions));
		later(() -> button(sd, JButton.class, "Bearbeiten").doClick());
		EepVersionDialog edited = waitFor(() -> find(EepVersionDialog.class, d -> true));
		onEdt(() -> {
			assertNotNull(find(edited, JTextField.class, f -> "EEP 8".equals(f.getText())));
			assertNotNull(find(edited, JTextField.class, f -> "D:\\EEP8\\Resourcen".equals(f.getText())));
			assertEquals("Acht", find(edited, JTextField.class, f -> "tfPath".equals(f.getName())).getText());
			find(edited, JTextField.class, f -> "EEP 8".equals(f.getText())).setText("EEP 9");
			// The name is changed to "EEP 9" and then cancelled, so the row must keep "EEP 8".
			button(edited, JButton.class, "Abbrechen").doClick();
		});
		onEdt(() -> {
			assertEquals("EEP 8", table.getValueAt(versions, 0));
			button(sd, JButton.class, "OK").doClick();
		});
		// Returns null until the saved file holds a version at index versions, so waitFor keeps
		// polling.
		EepVersion v = waitFor(() -> readSettings().getEepVersionen().size() > versions ? readSettings().getEepVersionen().get(versions) : null);
		assertEquals("EEP 8", v.getName());
		assertEquals("Acht", v.getOutputFolder());
		assertEquals("D:\\EEP8\\Resourcen", v.getResourcenFolder());
	}

	private static SettingsDialog openSettings() throws Exception {
		later(() -> button(app.getMainFrame(), JButton.class, "Einstellungen").doClick());
		return waitFor(() -> find(SettingsDialog.class, d -> true));
	}
}

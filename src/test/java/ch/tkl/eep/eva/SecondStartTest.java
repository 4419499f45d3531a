/*
 * Rebuilds a folder below the working directory with Anlage files at chosen modification times. It
 * writes eva.settings with XMLEncoder, naming three versions: EEP 7 with nested Anlagen, EEP 6
 * whose folder is never created, and Kaputt. The program is then started with a registry export
 * whose ResBase is EEP 7's resource folder in upper case. The tests share that one application.
 * They check that the settings are shown but not rewritten, that a scan started by activating the
 * window lists the Anlagen newest first and can be repeated, and that archiving writes the zip
 * below the version's output folder.
 */
package ch.tkl.eep.eva;

import static ch.tkl.eep.eva.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import ch.tkl.eep.eva.config.EepVersion;
import ch.tkl.eep.eva.config.Settings;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program started with eva.settings naming an EEP 7 whose Anlagen lie in nested folders, a
 * version whose Anlagen folder is missing and one where it is broken; the registry names the same
 * EEP 7 in other letter case.
 */
class SecondStartTest {

	private static final Path HOME = Paths.get("second-start").toAbsolutePath();
	private static final Path RES7 = HOME.resolve("EEP7/Resourcen");
	private static final Path ANLAGEN = RES7.resolve("Anlagen");
	private static final Path OUT = HOME.resolve("out");

	private static EvaFrame app;
	private static byte[] written;

	@BeforeAll
	static void launchWithSettings() throws Exception {
		// Files.walk lists each folder before its contents, so the reverse order deletes the
		// contents first and leaves each folder empty when its turn comes.
		if (Files.exists(HOME)) {
			try (Stream<Path> old = Files.walk(HOME)) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		long now = System.currentTimeMillis();
		// Zwei is two hours old and Eins one hour, so Eins is the newer and is expected first.
		write(ANLAGEN.resolve("a/b/Zwei.anl3"), now - 7200000);
		write(ANLAGEN.resolve("a/b/ZweiB.bmp"), now);
		write(ANLAGEN.resolve("a/b/ZweiH.bmp"), now);
		// The upper-case extension still counts as an Anlage; Notiz.txt and the bitmaps do not get
		// rows of their own.
		write(ANLAGEN.resolve("Eins.ANL3"), now - 3600000);
		write(ANLAGEN.resolve("Notiz.txt"), now);
		// a scan of this version fails: its Anlagen is a file
		write(HOME.resolve("Kaputt/Anlagen"), now);

		Settings s = new Settings();
		s.setOutputDirectory(OUT.toString());
		s.addEepVersion(new EepVersion("EEP 7", "Sieben", RES7.toString()));
		s.addEepVersion(new EepVersion("EEP 6", "Sechs", HOME.resolve("EEP6/Resourcen").toString()));
		s.addEepVersion(new EepVersion("Kaputt", "Kaputt", HOME.resolve("Kaputt").toString()));
		try (XMLEncoder enc = new XMLEncoder(new FileOutputStream("eva.settings"))) {
			enc.writeObject(s);
		}
		written = Files.readAllBytes(Paths.get("eva.settings"));
		// Only the letter case differs from the EEP 7 entry in the settings.
		app = launch("second-start.reg", "[HKEY_LOCAL_MACHINE\\Software\\Trend\\EEP 7.00\\EEXP]\n"
				+ "\"ResBase\"=\"" + RES7.toString().toUpperCase() + "\"\n");
	}

	@Test
	void settingsAreReadBackAndLeftAsTheyAre() throws Exception {
		later(() -> button(app.getMainFrame(), JButton.class, "Einstellungen").doClick());
		SettingsDialog sd = waitFor(() -> find(SettingsDialog.class, d -> true));
		onEdt(() -> {
			assertEquals(OUT.toString(), find(sd, JTextField.class, f -> true).getText());
			JTable versions = find(sd, JTable.class, t -> true);
			// The rows keep the order in which the versions were added. Column 1 is the resource
			// folder and column 2 the output folder.
			assertEquals(3, versions.getRowCount());
			assertEquals("EEP 7", versions.getValueAt(0, 0));
			assertEquals(RES7.toString(), versions.getValueAt(0, 1));
			assertEquals("Sieben", versions.getValueAt(0, 2));
			assertEquals("Kaputt", versions.getValueAt(2, 0));
			button(sd, JButton.class, "Abbrechen").doClick();
		});
		// Cancelling leaves the file byte for byte as the test wrote it.
		assertArrayEquals(written, Files.readAllBytes(Paths.get("eva.settings")));
	}

	@Test
	void scanListsEveryAnlageNewestFirstAndMayRunAgain() throws Exception {
		JTable table = scanned();
		onEdt(() -> {
			// Only the two Anlagen of EEP 7 appear; EEP 6 and Kaputt add no rows.
			assertEquals(2, table.getRowCount());
			assertEquals("EEP 7", table.getValueAt(0, 0));
			// An Anlage directly in Anlagen has an empty path. Nested folders are joined with a
			// backslash, as in "a\b".
			assertEquals("", table.getValueAt(0, 1));
			assertEquals("Eins.ANL3", table.getValueAt(0, 2));
			assertEquals("a\\b", table.getValueAt(1, 1));
			assertEquals("Zwei.anl3", table.getValueAt(1, 2));
			// After a scan the first, newest row is selected.
			assertArrayEquals(new int[] { 0 }, table.getSelectedRows());
		});
		write(ANLAGEN.resolve("a/Drei.anl3"), System.currentTimeMillis());
		JTable again = scanned();
		onEdt(() -> {
			// Three rows rather than five show that a new scan replaces the list instead of adding
			// to it. Drei, written now, is the newest.
			assertEquals(3, again.getRowCount());
			assertEquals("Drei.anl3", again.getValueAt(0, 2));
		});
	}

	@Test
	void archiveZipsTheSelectedAnlage() throws Exception {
		JTable table = scanned();
		onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if ("Zwei.anl3".equals(table.getValueAt(row, 2)))
					table.setRowSelectionInterval(row, row);
			}
			button(app.getMainFrame(), JButton.class, "Archivieren").doClick();
		});
		// The expected folder is the output directory, then the version's output folder "Sieben",
		// then the Anlage's path a/b.
		Path folder = OUT.resolve("Sieben/a/b");
		// "Archivierung beendet" is the message ArchiveTask sets after its last Anlage.
		waitFor(() -> orNull(status().getText().equals("Archivierung beendet")));
		File[] zips = folder.toFile().listFiles();
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName().matches("Zwei_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.zip"), zips[0].getName());
		assertEquals(List.of("Zwei.anl3", "ZweiB.bmp", "ZweiH.bmp"), ArchiverTest.entries(zips[0]));
	}

	/** Activates the main window, as the user does, and waits until the scan is done. */
	private static JTable scanned() throws Exception {
		JFrame frame = app.getMainFrame();
		// An empty status means that no earlier scan is still running.
		waitFor(() -> orNull(status().getText().isEmpty()));
		onEdt(() -> {
			// Each window listener gets the activation event directly, so the scan starts just as
			// it would on a real activation.
			for (WindowListener l : frame.getWindowListeners())
				l.windowActivated(new WindowEvent(frame, WindowEvent.WINDOW_ACTIVATED));
			// The status must change within this same event-thread run, which shows that the scan
			// started.
			assertEquals("Scanne Anlageverzeichnisse", status().getText());
		});
		waitFor(() -> orNull(status().getText().isEmpty()));
		return find(frame, JTable.class, t -> true);
	}

	/** The right one of the status bar's two labels. */
	private static JLabel status() {
		// The status bar is the parent of the bevelled label, and its last child is the status
		// text.
		Container bar = find(app.getMainFrame(), JLabel.class, l -> l.getBorder() instanceof BevelBorder).getParent();
		return (JLabel) bar.getComponent(bar.getComponentCount() - 1);
	}

	private static void write(Path file, long lastModified) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, file.getFileName().toString().getBytes());
		// The time is set after writing, because the write itself sets it to the current time.
		file.toFile().setLastModified(lastModified);
	}
}

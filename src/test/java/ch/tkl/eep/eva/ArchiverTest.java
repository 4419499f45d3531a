/*
 * Tests the archivers that run without the window. Archiver is given a source root, an output
 * root, the folder parts below both and one .anl3 name; it zips that Anlage into the matching
 * folder under the output root. Eva.main, given no arguments, zips a fixed Anlage into the working
 * folder. Both tests expect one zip named after the Anlage's base name and check its entries in
 * order. Each test file holds its own name as content.
 */
package ch.tkl.eep.eva;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The archivers that work without the window: by folders, and the command-line one.
 */
class ArchiverTest {

	@Test
	void archiverZipsFromSourceFoldersIntoTheSameOutputFolders(@TempDir Path src, @TempDir Path out) throws Exception {
		Path folder = Files.createDirectories(src.resolve("x/y"));
		for (String f : new String[] { "Foo.anl3", "FooB.bmp", "FooT.bmp", "FooX.bmp", "Bar.anl3" })
			Files.write(folder.resolve(f), f.getBytes());

		// The parts "x" and "y" name the folder x/y below both roots, so the zip is expected in
		// out/x/y.
		new Archiver(src.toFile(), out.toFile(), List.of("x", "y"), "Foo.anl3").doArchive();

		File[] zips = out.resolve("x/y").toFile().listFiles();
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName().matches("Foo_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.zip"), zips[0].getName());
		// FooX.bmp and Bar.anl3 lie in the same folder but must be left out.
		assertEquals(List.of("Foo.anl3", "FooB.bmp", "FooT.bmp"), entries(zips[0]));
		try (ZipFile zip = new ZipFile(zips[0])) {
			ZipEntry e = zip.getEntry("FooB.bmp");
			assertEquals("FooB.bmp", new String(zip.getInputStream(e).readAllBytes()));
		}
	}

	@Test
	void evaZipsAmFlussEntlangIntoTheWorkingFolder() throws Exception {
		// On Linux the fixed Windows folder is one directory of that name in the working folder.
		Path folder = Files.createDirectories(Paths.get("c:\\Program Files\\Trend\\EEP6\\Resourcen\\Anlagen\\Test"));
		for (String f : new String[] { "Am_Fluss_entlang.anl3", "Am_Fluss_entlangF.bmp", "Am_Fluss_entlangah.dds", "Anders.anl3" })
			Files.write(folder.resolve(f), f.getBytes());
		// Zips left by earlier runs are deleted, so exactly one match is expected afterwards.
		for (File old : new File(".").listFiles((d, n) -> n.startsWith("Am_Fluss_entlang_")))
			old.delete();

		Eva.main(new String[0]);

		File[] zips = new File(".").listFiles((d, n) -> n.startsWith("Am_Fluss_entlang_"));
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName().matches("Am_Fluss_entlang_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.zip"), zips[0].getName());
		// The .dds file is taken along; Anders.anl3 is not.
		assertEquals(List.of("Am_Fluss_entlang.anl3", "Am_Fluss_entlangF.bmp", "Am_Fluss_entlangah.dds"), entries(zips[0]));
	}

	/**
	 * Returns the entry names in the order ZipFile streams them, so the callers' list comparisons
	 * also check that order.
	 */
	static List<String> entries(File zipFile) throws IOException {
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(zipFile)) {
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		return names;
	}
}

/*
 * Walks the Anlagen folder of one EEP version depth-first, accepting subfolders and files ending
 * in .anl3 in any case. Each file becomes an AnlageInfo holding its folder Path and its
 * modification time, and is both published at once and collected in the returned list. Callers
 * must start through the public doScan(Publisher), which stores the publisher that the recursion
 * uses.
 */
package ch.tkl.eep.eva;

import ch.tkl.bsaf.Publisher;
import ch.tkl.eep.eva.config.EepVersion;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Scanner {

	private static FileFilter filter = new FileFilter() {
		
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) return true;
			if (pathname.getName().toLowerCase().endsWith(".anl3")) return true;
			return false;
		}
	};


	private EepVersion root;


	private Publisher<AnlageInfo> pub;
	
	public Scanner(EepVersion e) {
		this.root = e;
	}

	public List<AnlageInfo> doScan(Publisher<AnlageInfo> p) {
		this.pub = p;
		Path p1 = new Path(root);
		List<AnlageInfo> result = new ArrayList<>();
		doScan(p1, result);
		return result;
	}

	private void doScan(Path p, List<AnlageInfo> result) {
		File fp = p.asFile();
		// A missing Anlagen folder or subfolder gives no entries rather than an error.
		if (!fp.exists()) return;
		File[] ff = fp.listFiles(filter);
		for (File f : ff) {
			// Subfolders are scanned fully as they are met, so their files are published before
			// the later entries of this folder.
			if (f.isDirectory()) {
				Path subDir = new Path(p, f.getName());
				doScan(subDir, result);
			} else {
				AnlageInfo ai = new AnlageInfo(p, f.getName(), new Date(f.lastModified())); 
				result.add(ai);
				pub.publish(ai);
			}
		}
		
	}
}

/*
 * Chain of directory names: a root node stands for the "Anlagen" folder under an EEP version's
 * resource folder, and each child adds one name. asFile and asList work by recursing up to the
 * root, and getRoot returns the root node's version. E.g. root, "Bahn", "Neu" gives ["Bahn",
 * "Neu"] and resource/Anlagen/Bahn/Neu.
 */
package ch.tkl.eep.eva;

import ch.tkl.eep.eva.config.EepVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Path {

	private Path parent;
	private String name;
	private EepVersion root;
	
	public Path(EepVersion root) {
		parent = null;
		this.root = root;
	}
	
	public Path(Path parent, String name) {
		this.parent = parent;
		this.name = name;
		
	}
	
	/**
	 * The root node contributes no name, and each call builds a new list, so callers may change
	 * the result.
	 */
	public List<String> asList() {
		List<String> result;
		if (parent == null)
			result = new ArrayList<String>();
		else {
			result = parent.asList();
			result.add(name);
		}
		
		return result;		
	}
	
	public File asFile() {
		
		if (parent == null)
			return new File(root.getResourcenFolder(), "Anlagen");
		else
			return new File(parent.asFile(), name);
	}

	/**
	 * @return the root
	 */
	public EepVersion getRoot() {
		if (parent != null) {
			return parent.getRoot();	
		} else return root;
	}
	
}

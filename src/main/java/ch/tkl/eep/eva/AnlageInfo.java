/*
 * Immutable holder for an entry's path, name and last-modified date. Its root is taken from the
 * path rather than stored separately.
 */
package ch.tkl.eep.eva;

import ch.tkl.eep.eva.config.EepVersion;

import java.util.Date;

public class AnlageInfo {

    private Path path;

    private String name;

    private Date lastModified;

    public AnlageInfo(Path p, String name, Date lastModified) {
        this.path = p;
        this.name = name;
        this.lastModified = lastModified;
    }

    public Path getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public EepVersion getRoot() {
        // Delegates to the path, so root and path can never disagree.
        return path.getRoot();
    }

}

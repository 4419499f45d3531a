/*
 * Archives a named set of files, where the source and the output folders both come from their own
 * base folder extended by the same list of directory segments. The result is that the output tree
 * mirrors the source tree.
 */
package ch.tkl.eep.eva;

import java.io.File;
import java.util.List;

public class Archiver extends ArchiverBase {

    private File srcBaseFolder;

    private File outBaseFolder;

    private List<String> dirPath;

    public Archiver(File srcBaseFolder, File outBaseFolder, List<String> dirPath, String name) {
        super(name);
        this.srcBaseFolder = srcBaseFolder;
        this.outBaseFolder = outBaseFolder;
        this.dirPath = dirPath;
    }

    @Override
    protected File buildOutFolder() {
        // The same dirPath is used here and in buildSrcFolder, so the relative layout is kept.
        return buildFolderPath(outBaseFolder, dirPath);
    }

    @Override
    protected File buildSrcFolder() {
        return buildFolderPath(srcBaseFolder, dirPath);
    }

}

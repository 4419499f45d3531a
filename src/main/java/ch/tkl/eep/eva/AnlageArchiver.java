/*
 * Archives one AnlageInfo entry by supplying ArchiverBase with its folders. The source is the
 * entry's own path, and the output mirrors that path beneath the root's output folder.
 */
package ch.tkl.eep.eva;

import java.io.File;

public class AnlageArchiver extends ArchiverBase {

    private AnlageInfo ai;

    private File outBaseFolder;

    public AnlageArchiver(AnlageInfo ai, File outBaseFolder) {
        super(ai.getName());
        this.ai = ai;
        this.outBaseFolder = outBaseFolder;
    }

    @Override
    protected File buildOutFolder() {
        // The result is outBaseFolder, then the root's output folder, then each path segment in
        // order.
        return buildFolderPath(new File(outBaseFolder, ai.getRoot().getOutputFolder()), ai.getPath().asList());
    }

    @Override
    protected File buildSrcFolder() {
        return ai.getPath().asFile();
    }
}

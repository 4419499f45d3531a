/*
 * Zips the files that belong to one named item into a timestamped archive. Subclasses decide only
 * where the files come from and where the zip goes. doArchive must run first: it strips a ".anl3"
 * suffix from the name, stores the source folder and creates the output folder. Only after that
 * does copyFiles add each existing companion file as a deflated entry.
 */
package ch.tkl.eep.eva;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ArchiverBase {

    /**
     * A 1 MiB copy buffer that every copyFile call of this instance reuses.
     */
    private byte[] buf;

    private File srcFolder;

    private String name;

    public ArchiverBase(String name) {
        this.name = name;
        buf = new byte[1024 * 1024];
    }

    public void doArchive() throws IOException {

        if (name.endsWith(".anl3")) {
            // Strips the 5-character suffix, for example "Hafen.anl3" becomes "Hafen". A second
            // call leaves the name unchanged.
            name = name.substring(0, name.length() - 5);
        }

        // The field must be set before copyFiles, because copyFile resolves every file against it.
        srcFolder = buildSrcFolder();
        File outFolder = buildOutFolder();

        if (!outFolder.exists()) {
            outFolder.mkdirs();
        }

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String ts = df.format(new Date());
        // The zip is named after the stripped name and the current time, as
        // name_yyyy-MM-dd-HH-mm-ss.zip, inside the output folder.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(outFolder, name + "_" + ts + ".zip")));
        try {
            copyFiles(out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    protected abstract File buildOutFolder();

    protected abstract File buildSrcFolder();

    private void copyFiles(ZipOutputStream out) throws IOException {
        // Each tail is appended to the stripped name, so "Hafen" yields Hafen.anl3, HafenB.bmp,
        // HafenF.bmp, HafenH.bmp and HafenT.bmp.
        copyFile(".anl3", out);
        copyFile("B.bmp", out);
        copyFile("F.bmp", out);
        copyFile("H.bmp", out);
        copyFile("T.bmp", out);
    }

    private void copyFile(String tail, ZipOutputStream out) throws IOException {

        String fullName = name + tail;
        File f = new File(srcFolder, fullName);
        // Absent files are skipped silently, so an archive may hold fewer than five entries.
        if (!f.exists()) {
            return;
        }
        ZipEntry ze = new ZipEntry(fullName);
        ze.setSize(f.length());
        ze.setTime(f.lastModified());
        ze.setMethod(ZipOutputStream.DEFLATED);
        out.putNextEntry(ze);

        FileInputStream fis = new FileInputStream(f);
        try {
            long size = f.length();
            long pos = 0;
            // Copies until the byte count reaches the length read at the start, writing only the
            // bytes each read actually returned.
            while (pos < size) {
                int transfered = fis.read(buf);
                pos += transfered;
                out.write(buf, 0, transfered);
            }
        } finally {
            Utils.safeClose(fis);
        }
        out.closeEntry();

    }

    /**
     * Appends each segment in order. For example, base "out" with ["A","B"] gives out/A/B, and an
     * empty list returns the base itself.
     */
    protected File buildFolderPath(File baseFolder, List<String> dirPath) {
        File result = baseFolder;

        for (String dir : dirPath) {
            result = new File(result, dir);
        }
        return result;
    }
}

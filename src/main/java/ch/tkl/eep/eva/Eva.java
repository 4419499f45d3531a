/*
 * Standalone program that zips the companion files of one fixed item from a fixed source folder
 * into a timestamped archive in the working directory. It follows the same steps as ArchiverBase,
 * but the state lives in statics and a longer list of file tails is used.
 */
package ch.tkl.eep.eva;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Eva {

    private static final String SOURCE_FOLDER = "c:\\Program Files\\Trend\\EEP6\\Resourcen\\Anlagen\\Test";
    /**
     * A 64 KiB static buffer that every copyFile call reuses.
     */
    private static byte[] buf = new byte[1024 * 64];

    public static void main(String[] args) throws IOException {

        String name = "Am_Fluss_entlang.anl3";
        
        if(name.endsWith(".anl3")) {
            // Removes the 5-character ".anl3" suffix, so the file tails below are appended to
            // "Am_Fluss_entlang".
            name = name.substring(0, name.length() - 5);
        }
        
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String ts = df.format(new Date());
        // The file name is relative, so the zip is written to the current working directory.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(name + "_" + ts + ".zip"));
        try {
            copyFiles(name, out);
        } finally {
            if(out != null) {
                out.close();
            }
        }
    }

    /**
     * Unlike ArchiverBase, this list adds three .dds tails, for eight candidate entries in all.
     */
    private static void copyFiles(String name, ZipOutputStream out) throws IOException {
            copyFile(name, ".anl3", out);
            copyFile(name, "B.bmp", out);
            copyFile(name, "F.bmp", out);
            copyFile(name, "H.bmp", out);
            copyFile(name, "T.bmp", out);
            copyFile(name, "ad.dds", out);
            copyFile(name, "ah.dds", out);
            copyFile(name, "an.dds", out);
    }

    private static void copyFile(String name, String tail, ZipOutputStream out) throws IOException {
        
        String fullName = name + tail;
        File f = new File(SOURCE_FOLDER, fullName);
        // Missing files are skipped, so the zip holds only the candidates that exist in
        // SOURCE_FOLDER.
        if(!f.exists()) {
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
            // Reads until the byte count reaches the length taken at the start, writing only the
            // bytes each read returned.
            while(pos < size) {
                int transfered = fis.read(buf);
                pos += transfered;
                out.write(buf, 0, transfered);
            }
        } finally {
            Utils.safeClose(fis);
        }
        out.closeEntry();
        
    }

}

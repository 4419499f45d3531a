/*
 * Stand-in for the Windows registry, for machines without it. It is not the JDK's class: it holds
 * only the three methods that ch.tkl.eep.eva.registry.ReadRegistry calls by reflection, and
 * answers them from a registry export (a .reg text file) whose path the system property
 * "eva.registry" gives. A key or value that the file lacks is not found, as when there is no file.
 * The build patches it into the java.prefs module (see pom.xml and README.md).
 */
package java.util.prefs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WindowsPreferences {

    private static final int ERROR_SUCCESS = 0;

    private static final int ERROR_FILE_NOT_FOUND = 2;

    private static final int ERROR_INVALID_HANDLE = 6;

    /** The predefined keys, 0x80000000 to 0x80000003. */
    private static final String[] HIVES = { "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS" };

    /** A string value line: "Name"="value", with \\ and \" escaped. */
    private static final Pattern STRING_VALUE = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"=\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** The values of each open key by handle, their names in lower case. */
    private static final Map<Integer, Map<String, String>> openKeys = new HashMap<>();

    private static int nextHandle = 1;

    private WindowsPreferences() {
    }

    private static synchronized int[] WindowsRegOpenKey(int hKey, byte[] subKey, int securityMask) {
        Map<String, String> values = readKey(HIVES[hKey - 0x80000000] + "\\" + toText(subKey));
        if (values == null) {
            return new int[] { 0, ERROR_FILE_NOT_FOUND };
        }
        openKeys.put(nextHandle, values);
        return new int[] { nextHandle++, ERROR_SUCCESS };
    }

    private static synchronized byte[] WindowsRegQueryValueEx(int hKey, byte[] valueName) {
        Map<String, String> values = openKeys.get(hKey);
        String value = values == null ? null : values.get(toText(valueName).toLowerCase(Locale.ROOT));
        if (value == null) {
            return null;
        }
        byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
        return Arrays.copyOf(text, text.length + 1);
    }

    private static synchronized int WindowsRegCloseKey(int hKey) {
        return openKeys.remove(hKey) == null ? ERROR_INVALID_HANDLE : ERROR_SUCCESS;
    }

    /** The bytes up to the terminating 0. */
    private static String toText(byte[] zeroTerminated) {
        return new String(zeroTerminated, 0, zeroTerminated.length - 1, StandardCharsets.ISO_8859_1);
    }

    /**
     * The string values of the key (a section "[key]", matched in any case), or null when the
     * file or the key is missing.
     */
    private static Map<String, String> readKey(String key) {
        String file = System.getProperty("eva.registry");
        byte[] bytes;
        try {
            bytes = file == null ? null : Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            bytes = null;
        }
        if (bytes == null) {
            return null;
        }
        // regedit writes its exports in UTF-16 with a byte order mark
        boolean utf16 = bytes.length > 1 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE;
        String text = new String(bytes, utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
        Map<String, String> values = null;
        boolean inKey = false;
        for (String line : text.split("\\R")) {
            line = line.strip();
            if (line.startsWith("[")) {
                inKey = line.equalsIgnoreCase("[" + key + "]");
                if (inKey && values == null) {
                    values = new HashMap<>();
                }
            } else if (inKey) {
                Matcher m = STRING_VALUE.matcher(line);
                if (m.matches()) {
                    values.put(unescape(m.group(1)).toLowerCase(Locale.ROOT), unescape(m.group(2)));
                }
            }
        }
        return values;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }
}

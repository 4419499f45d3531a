/*
 * Reads string values from the Windows registry by invoking methods of
 * java.util.prefs.WindowsPreferences through reflection. The three public getters each pass a
 * fixed hive number, key path and value name to readStringValue, which calls doReadStringValue;
 * that opens the key with openKey, reads with regQueryValueEx and closes with closeKey. Names go
 * in as zero-terminated byte arrays and results come back the same way, converted by
 * stringToByteArray and byteArrayToString. The only shared state is winPrefs, loaded once when the
 * class initialises.
 */
package ch.tkl.eep.eva.registry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Klasse zum Lesen von Werten aus der Windows Registry 
 * Verwendet die nicht dokumentierte Klasse java.util.prefs.WindowsPreferences.
 */
public class ReadRegistry {
	private static final int 	   KEY_QUERY_VALUE = 1;
	private static final int 	   KEY_READ = 131097;
	private static final int 	   NATIVE_HANDLE = 0;
	private static final int 	   ERROR_CODE = 1;
	private static final int 	   SUBKEYS_NUMBER = 0;
	private static final int 	   VALUES_NUMBER = 2;
	private static final int 	   MAX_KEY_LENGTH = 3;
	private static final int 	   MAX_VALUE_NAME_LENGTH = 4;
	
	private static final int 	   DISPOSITION = 2;
	private static final int 	   REG_CREATED_NEW_KEY 	  = 0x00000001;
	private static final int 	   REG_OPENED_EXISTING_KEY   = 0x00000002;
	
	private static final int 	   NULL_NATIVE_HANDLE = 0;
	private static final int 	   ERROR_SUCCESS 			 = 0;
	private static final int 	   ERROR_FILE_NOT_FOUND 	 = 2;
	private static final int 	   ERROR_ACCESS_DENIED 	  = 5;
	
	private static final int EEP6_HIVE=0x80000002;
	private static final String EEP6_PATH="Software\\Classes\\Software\\Software Untergrund\\EEXP";
	private static final String EEP6_RESBASE="ResBase";

	private static final int EEP7_HIVE=0x80000002;
	private static final String EEP7_PATH="Software\\Trend\\EEP 7.00\\EEXP";
	private static final String EEP7_RESBASE="ResBase";

	private static final int USER_HIVE=0x80000001;
	private static final String USER_SHELL_FOLDERS="Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
	private static final String PERSONAL="Personal";
	
	
	/**
	 * If the class cannot be found the exception is swallowed and winPrefs stays null.
	 */
	private static Class<?> winPrefs;
	static {
		try {winPrefs = Class.forName("java.util.prefs.WindowsPreferences");}
		catch (ClassNotFoundException e) {}
	}
	   
	/**
	 * Each char is cast to byte, keeping only its low 8 bits, and a 0 byte is appended as
	 * terminator, so "ab" becomes three bytes with 0 last.
	 */
	private static byte[] stringToByteArray(String str) {
		byte[] result = new byte[str.length() + 1];
		for (int i=0; i < str.length(); i++)
			result[i] = (byte) str.charAt(i);
		result[str.length()] = 0;
		return result;
	}
	
	/**
	 * Characters below 0x20 or above 0x7f are rejected; for example "a/B" becomes the characters
	 * a, backslash, slash, B, then the terminating 0.
	 */
	private static byte[] toWindowsName(String javaName) {
		StringBuffer windowsName = new StringBuffer();
		for (int i=0; i < javaName.length(); i++) {
			char ch = javaName.charAt(i);
			if ((ch < 0x0020) || (ch > 0x007f))
				throw new IllegalArgumentException("Invalid Windows RegEntry Name " + javaName);
			// Backslash is escaped as //.
			if (ch == '\\') windowsName.append("//");
			// For windows \ means subkey separator, so replace by /,
			// which is illegal in java.
			else if (ch == '/') windowsName.append('\\');
			// Java capital letters coded as /capital letter
			else if ((ch >= 'A') && (ch  <= 'Z'))
				windowsName.append("/" + ch);
			else windowsName.append(ch);
		} 
		return stringToByteArray(windowsName.toString());
	}
	
	/**
	 * Drops the last byte as the terminator and masks every other byte with 0xff so it maps to a
	 * char from 0 to 255 rather than a negative value; {'h','i',0} gives "hi", and an empty array
	 * gives "".
	 */
	private static String byteArrayToString(byte[] array) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < array.length - 1; i++) {
			result.append((char) (array[i] & 0xff));
		}
		return result.toString();
	}
	
	/**
	 * Undoes the escaping: /X for a capital X gives X, // gives a backslash, a lone backslash
	 * gives /, /u with four hex digits gives the char with that code, and any other slash is kept;
	 * a /u followed by fewer than four characters ends the conversion.
	 */
	private static String toJavaValueString(byte[] windowsNameArray) {
		String windowsName = byteArrayToString(windowsNameArray);
		StringBuffer javaName = new StringBuffer();
		for (int i=0; i < windowsName.length(); i++) {
			char ch = windowsName.charAt(i), next;
			if (ch == '/') {
				next = ' ';
				if ((windowsName.length() > i + 1) && 
					((next = windowsName.charAt(i + 1))== 'u')) {
					if (windowsName.length() < i + 6) break; // ignore invalid ending
					ch = (char) Integer.parseInt(windowsName.substring(i+2, i+6), 16);
					// Together with the loop's own increment this skips the slash, the u and the
					// four hex digits.
					i+=5;
				} 
				else if ((windowsName.length() > i + 1) && (windowsName.charAt(i+1) >= 'A') && (next <= 'Z')) {
					ch = next;
					i++;
				} else if ((windowsName.length() > i + 1) && (next == '/')) {
					ch = '\\';
					i++;
				}
			} else if (ch == '\\') ch = '/';
			javaName.append(ch);
		} 	
		return javaName.toString();
	}

	/**
	 * Liest das Pfad des Verzeichnis, in dem EEP6 installiert wurde aus der Windows Registry.
	 * @return Pfad zum EEP6 Installationsverzeichnis
	 */
	public static String getEep6ResBase(){
		return readStringValue( EEP6_HIVE, EEP6_PATH, EEP6_RESBASE );
	}

	/**
	 * Liest das Pfad des Verzeichnis, in dem EEP7 installiert wurde aus der Windows Registry.
	 * @return Pfad zum EEP7 Installationsverzeichnis
	 */
	public static String getEep7ResBase(){
		return readStringValue( EEP7_HIVE, EEP7_PATH, EEP7_RESBASE );
	}

	/**
	 * Liest das Pfad des aktuellen Benutzer-Dokumentenverzeichnisses aus der Windows Registry.
	 * @return Pfad zum Dokumente-Verzeichnis des aktuellen Benutzers.
	 */
	public static String getUserDocuments(){
		return readStringValue( USER_HIVE, USER_SHELL_FOLDERS, PERSONAL );
	}
	
	/**
	 * Any reflection failure yields "". A missing key or value yields null from doReadStringValue,
	 * so callers can get either.
	 */
	private static String readStringValue( int hive, String path, String key ){
		try {
			return doReadStringValue(hive, path, key );
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return "";
	}
	
	
	private static String doReadStringValue( int hive, String path, String key )
		throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
	{
		// A failed open gives NULL_NATIVE_HANDLE, and the method returns null with no handle to
		// close.
		int nativeHandle = openKey(hive, path, KEY_QUERY_VALUE);
		
		if (nativeHandle == NULL_NATIVE_HANDLE) return null;
		Object resultObject = regQueryValueEx(nativeHandle, stringToByteArray(key));
		
		// The handle is closed on both branches before returning; a null result means the value
		// was not read.
		if (resultObject == null) {
			closeKey(nativeHandle);
			return null;
		}
		else {
			closeKey(nativeHandle);
			// The cast expects the query to return the value as a zero-terminated byte array.
			return byteArrayToString( (byte[]) resultObject);
		}
	}


	static int openKey(int base, String key, int accessSecurityMask)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		// Looked up by name and parameter types on every call; invoke is given null as target,
		// which works only for a static method.
		Method m = winPrefs.getDeclaredMethod("WindowsRegOpenKey", int.class,
				byte[].class, int.class);
		// setAccessible(true) lets invoke bypass Java access checks on the looked-up method.
		m.setAccessible(true);
		// The returned array holds the handle at index NATIVE_HANDLE and the status at index
		// ERROR_CODE; any status other than ERROR_SUCCESS yields NULL_NATIVE_HANDLE.
		int[] result = (int[]) m.invoke(null, base, stringToByteArray(key),
				accessSecurityMask);
		if (result[ERROR_CODE] == ERROR_SUCCESS) {
			return result[NATIVE_HANDLE];
		} else {
			return NULL_NATIVE_HANDLE;
		}
	}

	static Object regQueryValueEx(int nativeHandle, byte[] name)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		Method m = winPrefs.getDeclaredMethod("WindowsRegQueryValueEx",
				new Class[] { int.class, byte[].class });
		m.setAccessible(true);
		// Returns the raw result unchanged; doReadStringValue treats null as no value and
		// otherwise casts it to byte[].
		return m.invoke(null, new Object[] { nativeHandle,
				name });
	}

	static void closeKey(int nativeHandle) throws SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Same reflective lookup and access step as openKey, taking only the handle.
		Method m = winPrefs.getDeclaredMethod("WindowsRegCloseKey",
				new Class[] { int.class });
		m.setAccessible(true);
		int result = (Integer) m.invoke(null,
				new Object[] { nativeHandle });
		if (result != ERROR_SUCCESS) {
		}
	}
}

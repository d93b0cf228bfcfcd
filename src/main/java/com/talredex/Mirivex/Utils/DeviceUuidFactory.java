/*
 * Gives the app a per-install identifier: a random UUID written once to a file named INSTALLATION
 * in the app's files directory and read back on later starts. The value is cached in a static
 * field, so only the first constructor call in a process touches the file.
 */
package com.talredex.Mirivex.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceUuidFactory {

	private static final String INSTALLATION = "INSTALLATION";
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	protected static String uuid;

	public DeviceUuidFactory(Context context) {     
	    if (uuid == null) {
	        final File installation = new File(context.getFilesDir(), INSTALLATION);
	        try {
	            if (!installation.exists())
	                writeInstallationFile(installation);
	            uuid = readInstallationFile(installation);
	        } catch (Exception e) {
	            // I/O failures surface as unchecked exceptions from the constructor.
	            throw new RuntimeException(e);
	        }
	    }
	}

	private static String readInstallationFile(File installation) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(installation, "r");
	    byte[] bytes = new byte[(int) f.length()];
	    f.readFully(bytes);
	    f.close();
	    // The whole file, decoded with the platform default charset, becomes the id.
	    return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
	    FileOutputStream out = new FileOutputStream(installation);
	    String id = UUID.randomUUID().toString();
	    out.write(id.getBytes());
	    out.close();
	}
	
	public String getDeviceUuid(){
		return uuid;
	}
}

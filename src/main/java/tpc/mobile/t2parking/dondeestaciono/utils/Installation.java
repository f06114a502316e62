/*
 * A process-wide cache backed by a file in the app's private files directory.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Id of this install: a random UUID written once to a private file and read back afterwards.
 */
public class Installation {

	private static final String FILE_NAME = "INSTALLATION";
	private static String sId;

	public static synchronized String id(Context context) {
		// After the first call the id comes from memory, so the file is read at most once per
		// process.
		if (sId == null) {
			File file = new File(context.getFilesDir(), FILE_NAME);
			try {
				// Only a fresh install, with no file yet, gets a new random UUID.
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				// The buffer is sized to the whole file so the full id is read back.
				byte[] bytes = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				in.read(bytes);
				in.close();
				sId = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// Storage failures become unchecked, so callers get no id rather than an empty
				// one.
				throw new RuntimeException(e);
			}
		}
		return sId;
	}
}

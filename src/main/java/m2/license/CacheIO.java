/*
 * Exposes file read, write and delete to ActionScript through one function whose first argument
 * picks the operation, plus a code that returns a fixed file name. Paths may arrive as file: URLs,
 * and formatPath turns them into absolute paths before any access. Failures are swallowed, so
 * callers get null, an empty string or false instead of an error.
 */
package m2.license;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Simple file access: 1 = read, 2 = write, 3 = delete, 65280 = identifier.
 */

public class CacheIO implements FREFunction {

	/**
	 * Walks up to the nearest existing ancestor, then creates each missing directory on the way
	 * back down; returns at once if the path already exists.
	 */
	private void createDirectory(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			return;
		}
		createDirectory(dir.getParent());
		dir.mkdir();
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject re = null;
		try {
			int handle = args[0].getAsInt();
			// Unknown codes and any thrown exception leave re null, so the caller receives null.
			switch (handle) {
			case 1:
				re = FREObject.newObject(read(args[1].getAsString()));
				break;
			case 2:
				re = FREObject.newObject(write(args[1].getAsString(), args[2].getAsString()));
				break;
			case 3:
				unlink(args[1].getAsString());
				re = FREObject.newObject(true);
				break;
			case 65280:
				re = FREObject.newObject("WayTouchMobile.license");
			}
		} catch (Exception e) {
			
		}
		return re;
	}
	
	private String formatPath(String path) {
		if (path.startsWith("file:")) {
			String tmp = path.substring(5);
			while (tmp.length() > 0 && tmp.charAt(0) == '/') {
				tmp = tmp.substring(1);
			}
			return "/" + tmp;
		}
		return path;
	}
	
	public boolean unlink(String path) {
		path = formatPath(path);
		File file = new File(path);
		// The result of delete is ignored, and true is returned whether or not a file was removed.
		file.delete();
		return true;
	}
	
	public String read(String path) {
		String buf = "";
		FileInputStream fi = null;
		try {
			path = formatPath(path);
			File f = new File(path);
			if (f.exists()) {
				fi = new FileInputStream(path);
				// The buffer is sized from available(); a missing file or any read error leaves
				// the empty string as the result.
				byte[] _buf = new byte[fi.available()];
				fi.read(_buf);
				buf = new String(_buf, "UTF-8");
			}
		} catch (Exception e) {
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception e2) {
					
				}
			}
		}
		return buf;
	}
	
	public boolean write(String path, String str) {
		boolean status = false;
		String file = formatPath(path);
		FileOutputStream fo = null;
		try {
			File f = new File(file);
			
			// Builds missing parent directories first so the output stream can be opened.
			createDirectory(f.getParent());
			
			fo = new FileOutputStream(file);
			fo.write(str.getBytes());
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (Exception e2) {
					
				}
			}
		}
		return status;
	}

}

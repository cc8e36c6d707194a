package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the game's resource files.
 */
public class FileLoader {

	/**
	 * The whole file, or null when it is missing.
	 */
	public final byte[] loadAnimation(String path) {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			GameCanvas.log("missing resource " + path);
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The lines of a UTF-8 text file, without their line ends; an empty array when it is missing.
	 */
	public final String[] readLines(String path) {
		byte[] data = loadAnimation(path);
		if (data == null) {
			return new String[0];
		}
		String text;
		try {
			text = new String(data, "UTF-8");
		} catch (IOException e) {
			text = new String(data);
		}
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				if (i < text.length() || start < i) {
					String line = text.substring(start, i);
					if (line.endsWith("\r")) {
						line = line.substring(0, line.length() - 1);
					}
					lines.addElement(line);
				}
				start = i + 1;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * A table of numbers, one row a line, separated by spaces. Blank lines and lines starting with
	 * '#' are left out.
	 */
	public final short[][] loadTable(String path) {
		String[] lines = readLines(path);
		Vector rows = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			Vector values = new Vector();
			int start = -1;
			for (int j = 0; j <= line.length(); j++) {
				boolean space = j == line.length() || line.charAt(j) == ' ' || line.charAt(j) == '\t';
				if (!space && start < 0) {
					start = j;
				} else if (space && start >= 0) {
					values.addElement(line.substring(start, j));
					start = -1;
				}
			}
			short[] row = new short[values.size()];
			for (int j = 0; j < row.length; j++) {
				row[j] = Short.parseShort((String) values.elementAt(j));
			}
			rows.addElement(row);
		}
		short[][] table = new short[rows.size()][];
		rows.copyInto(table);
		return table;
	}
}

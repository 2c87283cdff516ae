/*
 * Loads a keyed string table from a resource. The data is an unsigned-short count, then that many
 * pairs of an unsigned-short key and a UTF string. getString searches the keys in order and
 * returns null for an unknown key.
 */
import java.io.DataInputStream;

public final class TextTable {
	private int count;
	private String[] values;
	private int[] keys;

	protected TextTable() {
	}

	public final void clear() {
		values = null;
		keys = null;
	}

	private static TextTable read(DataInputStream in) {
		TextTable result = new TextTable();
		try {
			result.count = in.readUnsignedShort();
			result.values = new String[result.count];
			result.keys = new int[result.count];
			for(int i = 0; i < result.count; i++) {
				result.keys[i] = in.readUnsignedShort();
				result.values[i] = in.readUTF();
			}
		} catch (Throwable t) {
			result.clear();
			result = null;
		}
		return result;
	}

	public static final TextTable load(String resource) {
		DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(resource));
		TextTable result = TextTable.read(in);
		try {
			in.close();
		} catch (Exception e) {
		}
		System.gc();
		return result;
	}

	public final String getString(int key) {
		for(int i = 0; i < count; i++) {
			if(key == keys[i]) {
				return values[i];
			}
		}
		return null;
	}
}

/*
 * Keeps a per-thread tracking id, which a thread can set to a random UUID, replace or clear. getID
 * returns null until that thread sets one.
 */
package garrato.core;

import java.util.UUID;

public final class TrackerID {
	private final static ThreadLocal<String>  id = new ThreadLocal<String>();
	private TrackerID(){}
	public static String newID() {
		String i = UUID.randomUUID().toString();
		id.set(i);
		return i;
	}
	
	public static void resetID() {
		id.set(null);
	}
	
	public static void overrideID(String newID) {
		id.set(newID);
	}
	
	public static String getID() {
		return id.get();
	}

}

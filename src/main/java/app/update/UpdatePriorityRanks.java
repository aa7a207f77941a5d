/*
 * Fills once, at class load, a table that sends each UpdatePriority ordinal to its case number:
 * FORCE 1, CRITICAL 2, RECOMMENDED 3, OPTIONAL 4 and SILENT 5. Because it indexes by ordinal(),
 * the mapping survives a reordering of the enum.
 */
package app.update;

import com.dorvivik.core.network.update.UpdatePriority;

/** Switch table over {@link UpdatePriority} ordinals. */
public abstract class UpdatePriorityRanks {
	public static final int[] $SwitchMap$com$dorvivik$core$network$update$UpdatePriority;

	static {
		int[] priorityMap = new int[UpdatePriority.values().length];
		try {
			priorityMap[UpdatePriority.FORCE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			priorityMap[UpdatePriority.CRITICAL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			priorityMap[UpdatePriority.RECOMMENDED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			priorityMap[UpdatePriority.OPTIONAL.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			priorityMap[UpdatePriority.SILENT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$dorvivik$core$network$update$UpdatePriority = priorityMap;
	}
}

/*
 * Maps Resource ordinals to switch case numbers at class load: ordinal 3 gives case 1 and ordinal
 * 0 gives case 2, while every other slot stays 0.
 */
package app.update;

import states.Resource;

/** Switch table over {@link Resource} ordinals. */
public abstract class SpaceStatusMaps {
	public static final int[] $SwitchMap$states$Resource;

	static {
		int[] resourceMap = new int[Resource.values().length];
		try {
			Resource resource = Resource.ESPACIO;
			resourceMap[3] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			Resource resource = Resource.ESPACIO;
			resourceMap[0] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$states$Resource = resourceMap;
	}
}

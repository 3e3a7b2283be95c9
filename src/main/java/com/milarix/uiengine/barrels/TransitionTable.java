package com.milarix.uiengine.barrels;

import com.badlogic.gdx.utils.Array;

/**
 * Holds the fixed table of BarrelConfig entries and looks them up by id. The lookup first tries
 * the entry whose index equals the id, which matches the layout of the table. It scans the table
 * only when that index is out of range. When no entry is found, it returns the first entry.
 */
public class TransitionTable {
	
	/**
	 * Entries are listed in id order from 0 to 26, so the array index equals the id, which find
	 * relies on. BarrelSlideAction appears twice, under ids 0 and 25, with different settings;
	 * both can be reached because lookup goes by id, not by name.
	 */
	private static BarrelConfig[] PROPERTIES = new BarrelConfig[] {
		new BarrelConfig(BarrelSlideAction.class.getSimpleName(), 0, false, 1.0f, 0.0f, false, false, false, 12),
		new BarrelConfig(FlipYTransition.class.getSimpleName(), 1, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(ArcFlipTransition.class.getSimpleName(), 2, false, 1.0f, 0.0f, false, false, true, 5),
		new BarrelConfig(BarrelSlideTransition.class.getSimpleName(), 3, true, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(FlipTransition.class.getSimpleName(), 4, true, 1.0f, 0.0f, false, false, true, 5),
		new BarrelConfig(PageFoldTransition.class.getSimpleName(), 5, false, 1.0f, 0.0f, false, false, false, 5),
		new BarrelConfig(BarrelSpinTransition.class.getSimpleName(), 6, false, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(BarrelFlipCullTransition.class.getSimpleName(), 7, false, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(FlipTransition2.class.getSimpleName(), 8, false, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(SlideTransition.class.getSimpleName(), 9, true, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(BarrelRollFadeTransition.class.getSimpleName(), 10, true, 1.0f, 0.0f, true, false, true, 31),
		new BarrelConfig(CrystalPageTransition.class.getSimpleName(), 11, false, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(BarrelTransition.class.getSimpleName(), 12, false, 1.0f, 0.0f, false, false, false, 31),
		new BarrelConfig(CellCylinderTransition.class.getSimpleName(), 13, true, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(BarrelCylinderTransition.class.getSimpleName(), 14, true, 1.0f, 0.0f, false, false, true, 31),
		new BarrelConfig(BarrelRollTransition.class.getSimpleName(), 15, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(FadeTransition.class.getSimpleName(), 16, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(ZoomTransition.class.getSimpleName(), 17, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(SwingTransition.class.getSimpleName(), 18, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(PageTurnTransition.class.getSimpleName(), 19, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(BarrelDiagonalTransition.class.getSimpleName(), 20, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(BarrelPassThroughTransition.class.getSimpleName(), 21, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(BarrelIdleTransition.class.getSimpleName(), 22, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(BarrelScaleTransition.class.getSimpleName(), 23, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(BarrelArcAction.class.getSimpleName(), 24, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(BarrelSlideAction.class.getSimpleName(), 25, false, 1.0f, 0.0f, false, true, false, 31),
		new BarrelConfig(Flip3DTransition.class.getSimpleName(), 26, false, 1.0f, 0.0f, false, false, true, 31),
	};
	
	/**
	 * Wraps the table in a libGDX Array that find indexes.
	 */
	private static Array<BarrelConfig> propertyList = new Array<BarrelConfig>(PROPERTIES);
	
	public static BarrelConfig find(int id) {
		
		/*
		 * 由于序列号与id是一一对应的，所以直接按索引号查找较快
		 */
		try {
			// A negative index, or one at or past the size, throws an IndexOutOfBoundsException or
			// one of its subclasses, and both are caught below. Example: find(5) returns the
			// PageFoldTransition entry directly.
			BarrelConfig property = propertyList.get(id);
			// When the entry at this index has another id, the code falls straight to the default,
			// because the scan runs only inside the catch.
			if(property != null && property.getId() == id) {
				return property;
			}
		} catch(IndexOutOfBoundsException e) {
			// 可能不是一一对应，重取遍历
			for(int i = 0; i < PROPERTIES.length; i++) {
				// The loop is bounded by the array's length, which equals the Array's size, so
				// this get never throws.
				BarrelConfig property = propertyList.get(i);
				if(property != null && property.getId() == id) {
					return property;
				}
			}
		}
		// 无法找时返回默认过渡效果
		return propertyList.get(0);
	}
}

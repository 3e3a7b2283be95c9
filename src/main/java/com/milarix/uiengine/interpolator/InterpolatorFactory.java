/*
 * Maps a numeric id to a new easing instance, so callers never share mutable tension state between
 * returned objects.
 */
package com.milarix.uiengine.interpolator;

public class InterpolatorFactory {

	/**
	 * Ids 0–34 each select one curve, and any other id, including negatives, yields QuintOut. Ids
	 * 14, 15, 20 and 21 give the same classes as 11, 12, 17 and 18.
	 */
	public static Interpolator createInterpolator(int id) {
		Interpolator i;
		switch (id) {
		// 正弦平滑渐进渐出插值器
		case 0:
			i = new SineInOut();
			break;
		// 幂函数插值器
		case 1:
			i = new PowerIn();
			break;
		// 幂函数插值器
		case 2:
			i = new PowerOut();
			break;
		// 倒退插值器
		case 3:
			i = new BackIn();
			break;
		// 倒退插值器
		case 4:
			i = new BackInOut();
			break;
		// 倒退插值器
		case 5:
			// This BackOut has its tension set to 2, so t=0.5 gives 0.25·(3·(−0.5) + 2) + 1 =
			// 1.125 instead of about 1.088.
			i = new BackOut();
			((BackOut)i).setTension(2);
			break;
		// 弹跳渐入插值器
		case 6:
			i = new BounceIn();
			break;
		// 弹跳插值器
		case 7:
			i = new BounceInOut();
			break;
		// 弹跳插值器
		case 8:
			i = new QuadSteppedBounce();
			break;
		// 弹跳渐出插值器
		case 9:
			i = new BounceOut();
			break;
		case 10:
			i = new CircIn();
			break;
		case 11:
			i = new CircInOut();
			break;
		case 12:
			i = new CircOut();
			break;
		case 13:
			i = new CubicIn();
			break;
		case 14:
			i = new CircInOut();
			break;
		case 15:
			i = new CircOut();
			break;
		case 16:
			i = new ElasticIn();
			break;
		case 17:
			i = new ElasticInOut();
			break;
		case 18:
			i = new ElasticOut();
			break;
		case 19:
			i = new ExpoIn();
			break;
		case 20:
			i = new ElasticInOut();
			break;
		case 21:
			i = new ElasticOut();
			break;
		case 22:
			i = new Linear();
			break;
		case 23:
			i = new QuadIn();
			break;
		case 24:
			i = new QuadInOut();
			break;
		case 25:
			i = new QuadOut();
			break;
		case 26:
			i = new QuartIn();
			break;
		case 27:
			i = new QuartInOut();
			break;
		case 28:
			i = new QuartOut();
			break;
		case 29:
			i = new QuintIn();
			break;
		case 30:
			i = new QuintInOut();
			break;
		case 31:
			i = new QuintOut();
			break;
		case 32:
			i = new SineIn();
			break;
		case 33:
			i = new CosineInOut();
			break;
		case 34:
			i = new SineOut();
			break;
		default:
			i = new QuintOut();
			break;
		}
		return i;
	}
		
}

/*
 * Holds the requested type ids in a public field, by reference and uncopied, so changes to the
 * caller's list show through.
 */
package com.melrelix.livesdk.modules.categoryfolder;

import java.util.List;

/**
 * A request for recommended apps: the app type ids asked for; its events carry it back.
 */
public class RecommendRequestTag {

	public List<Integer> appTypeIds;

	public RecommendRequestTag(List<Integer> appTypeIds) {
		this.appTypeIds = appTypeIds;
	}
}

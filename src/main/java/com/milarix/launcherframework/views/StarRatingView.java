/*
 * A five-star rating display that shows a lit star in each slot below the rating and a dark star
 * in each remaining slot. Both sets of sprites are built once in the constructor, and every
 * setRating call re-runs layoutStars, which swaps each slot's sprite in place and resizes the view
 * to fit all five slots.
 */
package com.milarix.launcherframework.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.launcherframework.resources.TextureAtlasCache;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Sprite;

import java.util.ArrayList;

/**
 * 星级评价控件
 */
public class StarRatingView extends InputView {

	/**
	 * Gap between neighbouring stars, scaled by screen density so it stays the same physical size;
	 * for example, 3 at density 1 or 6 at density 2.
	 */
	private static final float starSpacing = (3 * Gdx.graphics.getDensity());
	/**评分,当前几颗星**/
	private int rating=0;
	/**
	 * Fixed pool of five lit and five dark sprites, indexed by slot, reused on every layout
	 * instead of being recreated.
	 */
	private ArrayList<Sprite> lightStars = new ArrayList<Sprite>(5);
	private ArrayList<Sprite> darkStars = new ArrayList<Sprite>(5);
	
	public StarRatingView() {
		
		TextureRegion lightStarRegion = TextureAtlasCache.getRegion("star.atlas", "heigh_light_star");
		TextureRegion darkStarRegion = TextureAtlasCache.getRegion("star.atlas", "dark_star");
		Sprite star1 = new Sprite(lightStarRegion);
		Sprite star2 = new Sprite(lightStarRegion);
		Sprite star3 = new Sprite(lightStarRegion);
		Sprite star4 = new Sprite(lightStarRegion);
		Sprite star5 = new Sprite(lightStarRegion);
		lightStars.add(star1);
		lightStars.add(star2);
		lightStars.add(star3);
		lightStars.add(star4);
		lightStars.add(star5);
		
		Sprite darkStar1 = new Sprite(darkStarRegion);
		Sprite darkStar2 = new Sprite(darkStarRegion);
		Sprite darkStar3 = new Sprite(darkStarRegion);
		Sprite darkStar4 = new Sprite(darkStarRegion);
		Sprite darkStar5 = new Sprite(darkStarRegion);
		darkStars.add(darkStar1);
		darkStars.add(darkStar2);
		darkStars.add(darkStar3);
		darkStars.add(darkStar4);
		darkStars.add(darkStar5);
		layoutStars();
	}

	public void setRating(int rating) {
		this.rating = rating;
		layoutStars();
	}

	/**
	 * For each slot, both sprites are detached before the chosen one is added, so a slot never
	 * holds two stars. A rating of 5 or more lights all five, and 0 or less leaves all of them
	 * dark.
	 */
	private void layoutStars() {
		for(int i=0; i<5; i++) {
			if(i<rating) {
				Sprite star = lightStars.get(i);
				star.removeFromParent();
				darkStars.get(i).removeFromParent();
				addChild(star);
				
				// Centres the star in slot i: with width 20 and spacing 3, slot 2 is at x = 23*2 +
				// 10 = 56.
				star.setPosition((star.getWidth()+starSpacing)*i+star.getWidth() / 2, star.getHeight() / 2);
			}
			else {
				Sprite darkStar = darkStars.get(i);
				darkStar.removeFromParent();
				lightStars.get(i).removeFromParent();
				addChild(darkStar);
				
				darkStar.setPosition((darkStar.getWidth()+starSpacing)*i+darkStar.getWidth() / 2, darkStar.getHeight() / 2);
			}
		}
		
		Sprite markStar = lightStars.get(0);
		// The width covers five stars and four gaps, for example 20*5 + 3*4 = 112, measured from
		// the first lit star.
		setSize(markStar.getWidth()*5 + starSpacing*4, markStar.getHeight());
	}

}

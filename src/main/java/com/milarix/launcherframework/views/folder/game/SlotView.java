/*
 * Stacks a list of sprites into one input view in order of rising y.
 */
package com.milarix.launcherframework.views.folder.game;

import android.util.Log;

import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Sprite;

import java.util.ArrayList;

public class SlotView extends InputView {
    
    private float lastSpriteY;
    
    /**
     * Each sprite sits at x 0 with its anchor at its corner. Two 50-high sprites with spaceY 10
     * land at y 0 and 60, and the height comes out as 120 - 10 = 110.
     */
    public SlotView(ArrayList<Sprite> items, float width, float spaceY){
        Log.i("devtest", "SlotView: width=" + width+",space="+spaceY);
        float posY = 0;
        for (Sprite item : items) {
            item.setAnchorPoint(0, 0);
            item.setPosition(0, posY);
            this.addChild(item);
            lastSpriteY = posY;
            posY = lastSpriteY + item.getHeight()  + spaceY;
        }
        
        float height = posY-spaceY;
        setSize(width, height);
    }

    public float getLastSpriteY() {
        return lastSpriteY;
    }
}

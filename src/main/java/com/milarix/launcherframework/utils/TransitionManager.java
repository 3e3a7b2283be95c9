/*
 * Builds a list of transition entries once and caches it in a static field. The entries come from
 * a string array resource whose items are "name,id" pairs. Each name is lowercased and stripped of
 * spaces, then used to look up a title string and a drawable id through ResourceManager. Entries
 * with id 4 are left out when LauncherConfigPrefs.getQcom is true. The position-based and id-based
 * getters build the list on first use and read the cache afterwards, so later changes to that
 * setting have no effect.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.launcherframework.resources.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;

public class TransitionManager {
    /**
     * Stays null until the first build, and after that it is never rebuilt.
     */
    private static ArrayList<TransitionModel> transitions = null;

    public static class TransitionModel implements Serializable {
        private int id = 0;
        private int iconResId = 0;
        private String title = "";

        public boolean hasIcon() {
            return iconResId != 0;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int imagesrc) {
            iconResId = imagesrc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String titleText) {
            title = titleText;
        }

        public void setId(int modelId) {
            id = modelId;
        }
        public int getId() {
            return id;
        }
    }


    public static ArrayList<TransitionModel> getTransitions(Context context) {
        if (transitions == null) {
            transitions = new ArrayList<TransitionModel>();
            ResourceManager res = ResourceManager.getInstance();
            String[] animation = res.getStringArray2(context,
                    R.array.lf_enterdrawer_transition_preference);
            for (int j = 0; j < animation.length; j++) {
                TransitionModel model = new TransitionModel();
                String[] entry = animation[j].split(",");
                // For example, "Scale In,3" becomes name "scalein" with id 3. A non-numeric id
                // throws NumberFormatException, a subclass of IllegalArgumentException, so that
                // entry is logged and skipped.
                try {
                    String name = entry[0].toLowerCase().replace(" ", "");
                    model.setId(Integer.parseInt(entry[1]));
                    
                    String title = res.getStringByName(name);
                    model.setTitle(title);
                    
                    int icon = res.getDrawableId(name);
                    model.setIconResId(icon);
                    if(LauncherConfigPrefs.getQcom(context) && model.getId()==4){
                    	continue;
                    }
                    transitions.add(model);
                    
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return transitions;
    }

    public static String getTitle(Context context, int position) {
        if (null == transitions) {
            getTransitions(context);
        }
        // The position indexes the filtered list, so positions shift when id 4 is left out; an
        // out-of-range position throws IndexOutOfBoundsException.
        return transitions.get(position).getTitle();
    }

    public static int getTransitionId(Context context, int position) {
        if (null == transitions) {
            getTransitions(context);
        }
        return transitions.get(position).getId();
    }

    public static String getTitleById(Context context, int value) {
        String name = null;
        if (null == transitions) {
            getTransitions(context);
        }
        // Scans the whole list without stopping, so if ids repeat the last match wins; returns
        // null when no entry has that id.
        for (int i = 0; i < transitions.size(); i++) {
            if (value == transitions.get(i).id) {
                name = transitions.get(i).title;
            }
        }
        return name;
    }
}

/*
 * Default atlas file and region names for the drawer's edit-mode marks; the fields are public and
 * not final, so callers can replace any of them.
 */
package com.milarix.launcherframework.views.drawer.model;

/**
 * The drawer icons' state marks: the atlas and the regions of the selected, unselected, uninstall
 * and locate marks that drawer icons show in their edit modes.
 */
public class LiveItemStyle {

    public String atlas = "launcher.atlas";
    public String appSelect = "app_select";
    public String appUnselect = "app_unselect";
    public String appUninstall = "app_uninstall";
    public String locateIcon = "app_locate";
}

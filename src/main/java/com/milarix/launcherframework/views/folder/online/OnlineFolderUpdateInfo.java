/*
 * Mutable bean filled by setters before OnlineFolderHelper saves or reports it: saveUpdateInfo
 * stores screen, cell, content and status, while apply sends only the folder id and the operation.
 * Numbers start at 0 and strings at null until set, so a report built without setFolderId names
 * folder 0.
 */
package com.milarix.launcherframework.views.folder.online;

/**
 * What the launcher reports about an online folder: where it is, its items, and what happened to
 * it (operation 1 opened, 2 removed, 3 an item dropped in, others updated).
 */
public class OnlineFolderUpdateInfo {

    /**
     * With screen, saved by saveUpdateInfo as "screen,cellX,cellY", for example "1,3,0".
     */
    private int cellX;
    private int cellY;
    private int screen;
    private long folderId;
    private String folderItems;
    /**
     * Holds buildContent's package list, such as "a.b,c.d", which saveUpdateInfo stores as given.
     */
    private String content;
    private String identity;
    private int operation;
    /**
     * Stored as given, with no range check.
     */
    private int status;

    public int getCellX() {
        return cellX;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getFolderItems() {
        return folderItems;
    }

    public void setFolderItems(String folderItems) {
        this.folderItems = folderItems;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    /**
     * Another name for setOperation; both write the same field.
     */
    public void setType(int type) {
        setOperation(type);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

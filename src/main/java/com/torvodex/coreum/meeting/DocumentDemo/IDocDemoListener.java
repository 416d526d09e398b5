/*
 * Callbacks for changes to a demo document: page import and selection, hotspot, line added,
 * element deleted or all cleared, rotation, zoom, thumbnail display, rename and close. Every
 * callback except rename carries the owner string of whoever made the change; rename gives the old
 * and new names.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public interface IDocDemoListener {
    public void onImportPage(Page page, String owner);

    public void onSetCurrentPage(int pageID, String owner);

    public void onSetHotspot(int hotspotX, int hotspotY, int showRadius, String owner);

    public void onAddLine(int pageID, LineElement element, String owner);

    public void onDeleteElement(int pageID, ElementID idElement, String owner);

    public void onClearAllElement(int pageID, String owner);

    public void onChangeRotation(int rotation, String owner);

    public void onChangeScale(int sacleValue, String owner);

    public void onShowThumbnail(boolean show, String owner);

    public void onChangeName(String oldName, String newName);

    public void onClose(String owner);
}

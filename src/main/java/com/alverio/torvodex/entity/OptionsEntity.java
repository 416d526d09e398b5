package com.alverio.torvodex.entity;

/**
 * 聊天更多选项: one cell of the chat options grid, its icon, its label and whether a red dot
 * marks it.
 */
public class OptionsEntity {
    private int drawableId;
    private int stringId;
    private boolean redDot;

    public OptionsEntity(int drawableId, int stringId, boolean redDot) {
        this.drawableId = drawableId;
        this.stringId = stringId;
        this.redDot = redDot;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getStringId() {
        return stringId;
    }

    public boolean isRedDot() {
        return redDot;
    }
}

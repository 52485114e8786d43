package com.mirozo.qzqfightoutside.widget.bottomDialog;

/**
 * One row of a BottomDialog: the text shown, and an optional second line.
 */
public class BottomDialogBean {
    public String name;
    public String desc;

    public BottomDialogBean(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }
}

package com.elnovio.im.audio;

public abstract class AlertDialogBuilder {
    /** The theme of the app's plain dialogs (no title, the layout draws its own background). */
    public static int dialogTheme = com.elnovio.lover.R.style.d;
}

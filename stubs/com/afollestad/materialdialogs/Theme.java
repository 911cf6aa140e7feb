// Stand-in for the dialog library's theme enum (Theme): the dialog builder's light theme.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT(android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

    final int style;

    Theme(int style) {
        this.style = style;
    }
}

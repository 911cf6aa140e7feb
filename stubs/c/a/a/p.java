// Stand-in for the dialog library's theme enum (c.a.a.p): the dialog builder's light theme.
package c.a.a;

public enum p {
    LIGHT(android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

    final int style;

    p(int style) {
        this.style = style;
    }
}

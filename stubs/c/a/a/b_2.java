// Stand-in for the dialog library's button enum (c.a.a.b_2): which dialog button was pressed.
package c.a.a;

public enum b_2 {
    POSITIVE, NEGATIVE
}

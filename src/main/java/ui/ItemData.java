/*
 * Mutable holder for one drawn text item's look, age and position.
 */
package ui;

public final class ItemData {
    public String text;
    public int color;
    public float textSize, age, x, y;
}

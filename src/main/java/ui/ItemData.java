package ui;

/**
 * Plain mutable holder; its fields start as null or zero.
 */
public final class ItemData {
    public String name;
    public int level;
    public float weight, cost, speed, power;
}

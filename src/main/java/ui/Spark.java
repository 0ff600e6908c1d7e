package ui;

/** 파티클 하나: 위치, 속도, 수명과 모양. */
public final class Spark {
    public float x, y, vx, vy, life, age, size, angle, spin, gravity;
    public int type, color;
}

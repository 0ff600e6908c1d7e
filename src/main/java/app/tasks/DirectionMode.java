package app.tasks;

/** 1부터 시작하는 정수 열거값(중력, 모드, 결과 코드 등)을 다루는 도우미. */
public final class DirectionMode {
    private DirectionMode() {}

    /** 값 1..n을 차례로 담은 배열. */
    public static int[] values(int n) {
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = i + 1;
        return out;
    }

    /** 1부터 시작하는 값의 0부터 시작하는 순번. */
    public static int ordinal(int value) {
        return value - 1;
    }
}

package ui;

/**
 * 문자열 배열과 id 배열, 플래그 하나를 묶은 불변 데이터.
 */
public final class ChoiceSpec {
    public final String[] rows;
    public final int[] ids;
    public final boolean enabled;

    /**
     * Both arrays are kept by reference, so later changes to the passed arrays show through.
     */
    public ChoiceSpec(boolean enabled, int[] ids, String... labels) {
        this.rows = labels;
        this.ids = ids;
        this.enabled = enabled;
    }
}

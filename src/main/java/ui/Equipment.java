package ui;

/**
 * 상점 장비 한 가지. slot 0=타일 몸체, 1=테이블 배경, 2=연결선, 3=터지는 효과.
 * colors는 몸체(위, 아래, 테두리)나 배경(위, 아래, 무늬)의 색이다.
 */
public final class Equipment {
    public final String id;
    public final int slot, price, nameRes;
    public final int[] colors;

    public Equipment(String id, int slot, int price, int nameRes, int... colors) {
        this.id = id;
        this.slot = slot;
        this.price = price;
        this.nameRes = nameRes;
        this.colors = colors;
    }
}

package ui;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kr.mxs.pandalink.R;

/** 타일 얼굴 테마 8가지: 에셋 폴더 이름, 표시 이름, 구매 가격, 얼굴 목록. */
public final class ThemeCatalog {
    public static final String[] THEME_KEYS = {"fruit", "veggie", "sea", "flower", "sweets", "animal", "treasure", "space"};
    public static final int[] THEME_NAME_IDS = {R.string.theme_fruit, R.string.theme_veggie, R.string.theme_sea,
            R.string.theme_flower, R.string.theme_sweets, R.string.theme_animal, R.string.theme_treasure, R.string.theme_space};
    public static final int[] THEME_THRESHOLDS = {0, 600, 900, 1200, 1600, 2000, 2500, 3000};
    /** 테마 키 → (얼굴 키 → 이름). CollectionGridView가 채운다. */
    public static final HashMap<String, Object> NAME_CACHE = new HashMap<>();

    private ThemeCatalog() {}

    /** 테마의 얼굴 키 36개: faces/&lt;키&gt;/ 아래 .webp 파일 이름을 정렬한 것. */
    public static List<String> listFaceNames(Context context, int theme) {
        List<String> faces = new ArrayList<>();
        try {
            String[] files = context.getAssets().list("faces/" + THEME_KEYS[theme]);
            Arrays.sort(files);
            for (String f : files) if (f.endsWith(".webp")) faces.add(f.substring(0, f.length() - 5));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return faces;
    }
}

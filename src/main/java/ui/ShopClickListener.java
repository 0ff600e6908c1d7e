package ui;

import android.view.View;

// 아무 동작도 하지 않는 클릭 리스너
public final class ShopClickListener implements View.OnClickListener {
    /**
     * Clicks are consumed with no effect; setting a listener also makes the view clickable.
     */
    @Override
    public void onClick(View v) {
    }
}

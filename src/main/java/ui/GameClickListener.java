package ui;

import android.view.View;

import com.callevex.pandalink.GameActivity;

/**
 * 게임 화면의 버튼. 0=안내 확인, 1=일시 정지, 2=힌트, 3=섞기, 4=되돌리기, 5=확대, 6=부활, 7=끝내기(시간 초과),
 * 8=계속하기, 9=다시 하기, 10=포기, 그 외=홈
 */
public final class GameClickListener implements View.OnClickListener {
    public final GameActivity activity;
    public final int code;

    public GameClickListener(GameActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        GameActivity a = activity;
        PuzzleState s = a.state;
        switch (code) {
            case 0:
            case 8:
                a.hideOverlay();
                return;
            case 1:
                a.createPause();
                return;
            case 2:
                // 힌트: 이을 수 있는 짝을 보여 주고 하나 쓴다
                if (!a.showHint()) a.sound.play(4);
                return;
            case 3:
                // 섞기: 남은 타일을 풀 수 있게 다시 놓는다
                if (s.phase == 1 && s.shufflesLeft > 0) {
                    s.shufflesLeft--;
                    s.shufflesUsed++;
                    s.reshuffle();
                    a.boardView.hint = null;
                    a.sound.play(11);
                } else a.sound.play(4);
                break;
            case 4:
                // 되돌리기: 마지막 짝을 지우기 전으로
                if (s.phase == 1 && s.undosLeft > 0 && !s.undoStack.isEmpty()) {
                    s.undosLeft--;
                    s.undosUsed++;
                    ((SavedSnapshot) s.undoStack.remove(s.undoStack.size() - 1)).restore(s);
                    a.boardView.hint = null;
                    a.sound.play(12);
                } else a.sound.play(4);
                break;
            case 5:
                a.boardView.setZoom(a.boardView.zoom > 1f ? 1f : 1.6f);
                return;
            case 6: {
                // 부활: 300코인으로 60초를 더 받는다. 한 판에 한 번
                SaveStore store = a.saveStore;
                if (s.bonusUsed || store.getCoins() < 300) return;
                store.prefs.edit().putInt("coins", store.getCoins() - 300).apply();
                s.bonusUsed = true;
                s.remainingMillis = 60000L;
                s.limitMillis = Math.max(s.limitMillis, s.remainingMillis);
                s.phase = 2;
                a.sound.play(15);
                a.hideOverlay();
                return;
            }
            case 7:
                a.showResult(a.buildResultStats());
                return;
            case 9:
                a.navigate(1);
                return;
            case 10:
                // 포기: 진 판으로 기록하고 결과를 보여 준다
                s.phase = 4;
                a.showResult(a.buildResultStats());
                return;
            default:
                a.navigate(0);
                return;
        }
        a.boardView.invalidate();
        a.updateHud();
    }
}

package app.tasks;

/** 지연 작업(DelayedTask 종류 0)이 넘겨준 토큰과 값을 리스너에 전달한다. */
public final class EventRelay {
    public interface Listener {
        void onEvent(int token, Object payload);
    }

    public final Listener listener;

    public EventRelay(Listener listener) {
        this.listener = listener;
    }
}

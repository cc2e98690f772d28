package app.floatball;

/**
 * Where the user last left the floating ball, shared by the balls of all activities in this
 * process. -1 means no position has been saved yet.
 */
public class FloatBallPositionStore implements FloatBallPosition {

    private static class Holder {
        private static final FloatBallPositionStore INSTANCE = new FloatBallPositionStore();
    }

    public static FloatBallPositionStore getInstance() {
        return Holder.INSTANCE;
    }

    private int x = -1;
    private int y = -1;

    private FloatBallPositionStore() {
    }

    @Override
    public synchronized int[] getPosition() {
        return new int[]{x, y};
    }

    @Override
    public synchronized void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

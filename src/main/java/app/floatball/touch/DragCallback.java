package app.floatball.touch;

/**
 * Told of each step of a ball's move and of its end.
 */
public interface DragCallback {

    void onDragFinished();

    void onDragMoved(int fromX, int fromY, int toX, int toY);
}

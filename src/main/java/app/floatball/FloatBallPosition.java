/*
 * Declares getting and setting a ball position as an x, y pair.
 */
package app.floatball;

public interface FloatBallPosition {

    public int[] getPosition();

    public void setPosition(int x, int y);
}

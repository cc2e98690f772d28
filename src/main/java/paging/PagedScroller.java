/*
 * Tracks a page position with its previous value, a drag gesture with its velocity, and a drag
 * range derived from content size and zoom. setPage is the only method that moves the page. It
 * records the old page and calls the onPageChanged hook, and the boundary checks compare those two
 * values. initDrag should run before onDrag so the stored point and pickup page refer to the
 * gesture's start.
 */
package paging;

import android.graphics.PointF;

public class PagedScroller {
    private int contentSize;
    private int current_page;
    /**
     * Normally contentSize times zoom and recomputed by setZoom and setContentSize; setPageSize
     * sets it directly instead.
     */
    protected int drag_range = 0;
    private PointF drag_point = new PointF();
    private int last_page;
    /**
     * Negative means no explicit limit, so getPageLimit falls back to contentSize.
     */
    private int pageLimit = -1;
    private int pickup_page;
    private float pinch_scale = 1.2f;
    private float sensitively = 1.7f;
    private int special_page;
    private boolean under_drag;
    private float velocity_x;
    private float velocity_y;

    public float getZoom() {
        return this.pinch_scale;
    }

    public float getDragFactor() {
        return this.sensitively;
    }

    public void setDragFactor(float f) {
        this.sensitively = f;
    }

    public final void setPage(int i) {
        this.last_page = this.current_page;
        this.current_page = i;
        onPageChanged(i, this.last_page);
    }

    protected void onPageChanged(int i, int i2) {
    }

    /**
     * Copies only the pages and contentSize; drag_range, zoom and velocities keep this instance's
     * values.
     */
    public void snapFrom(PagedScroller pagedScroller) {
        this.current_page = pagedScroller.current_page;
        this.last_page = pagedScroller.last_page;
        this.contentSize = pagedScroller.contentSize;
    }

    public void initDrag(float f, float f2) {
        this.under_drag = true;
        this.pickup_page = this.current_page;
        this.drag_point.set(f, f2);
    }

    public void stopDrag() {
        this.under_drag = false;
    }

    public int getPage() {
        return this.current_page;
    }

    /**
     * The delta is taken from the previous point before that point is updated: moving from (10,
     * 20) to (13, 37) passes deltas 3 and 17.
     */
    public final void onDrag(float f, float f2) {
        PointF last = this.drag_point;
        onScroll(f, f2, f - last.x, f2 - last.y);
        this.drag_point.set(f, f2);
    }

    protected void onScroll(float f, float f2, float f3, float f4) {
        // Only the vertical delta is damped: with the default factor 1.7, a dy of 17 gives a y
        // velocity of 10, while dx is kept as is.
        setVelocity(f3, f4 / this.sensitively);
    }

    public boolean isPageChanged() {
        return this.current_page != this.pickup_page;
    }

    public int getScrollRange() {
        return this.drag_range;
    }

    public boolean isFirstPage() {
        return this.current_page == 0;
    }

    public boolean isAfterFirstPage() {
        return this.current_page > 0;
    }

    public boolean isLeavingFirstPage() {
        return this.last_page != 0 && isFirstPage();
    }

    public boolean isNegative(int i) {
        return i < 0;
    }

    public boolean isDragging() {
        return this.under_drag;
    }

    /**
     * True only when the latest setPage moved from below the range to at or above it: last 3,
     * current 5 and range 4 gives true.
     */
    public boolean crossedScrollRange() {
        int i = this.last_page;
        return i < getScrollRange() && this.current_page >= getScrollRange();
    }

    public void setZoom(float f) {
        this.pinch_scale = f;
        // With contentSize 100 and zoom 1.2 the range becomes 120, truncated toward zero.
        this.drag_range = (int) (((float) this.contentSize) * f);
    }

    public boolean reachedEnd() {
        return this.current_page >= getScrollRange();
    }

    public boolean crossedContentEdge() {
        int i = this.last_page;
        int i2 = this.contentSize;
        return i < i2 && this.current_page >= i2;
    }

    public void markPage() {
        this.special_page = this.current_page;
    }

    /**
     * special_page starts at 0, so before markPage any non-negative page counts as reached.
     */
    public boolean reachedMarkedPage() {
        return this.current_page >= this.special_page;
    }

    public boolean isOnFirstPageAndIdle() {
        return this.last_page == 0 && isAfterFirstPage();
    }

    public int getPageLimit() {
        int i = this.pageLimit;
        return i < 0 ? this.contentSize : i;
    }

    public void setPageLimit(int i) {
        this.pageLimit = i;
    }

    public boolean isOnPage(int i) {
        return this.current_page == i;
    }

    public boolean isPastLimit() {
        return this.current_page > getPageLimit();
    }

    public int getLastPage() {
        return this.last_page;
    }

    public void setContentSize(int i) {
        this.contentSize = i;
        setDragRange();
    }

    public void setPageSize(int i) {
        // integer quotient, stored as float
        this.pinch_scale = (float) (this.contentSize / i);
        // With contentSize 250 and a page size of 100, zoom becomes 2.0 while the range is set to
        // 100, not 250 times 2; a page size of 0 throws ArithmeticException.
        this.drag_range = i;
    }

    protected void setDragRange() {
        this.drag_range = (int) (this.pinch_scale * ((float) this.contentSize));
    }

    public float getVelocityX() {
        return this.velocity_x;
    }

    public float getVelocityY() {
        return this.velocity_y;
    }

    protected void setVelocity(float f, float f2) {
        this.velocity_x = f;
        this.velocity_y = f2;
    }
}

/*
 * Draws a draggable, resizable crop frame with close, confirm and resize handles, and reports the
 * chosen region to an OnViewActionListener. A touch-down picks a gesture code from where the
 * finger lands. Later move events then drag the frame or grow it from the bottom-right, and the
 * release fires the close, confirm or resize-finished callback. The frame can sit in a normal
 * parent or, after show, in its own WindowManager window. The inWindow flag switches most position
 * reads and writes between the view's layout bounds and layoutParams.x/y. Handle rectangles are
 * rebuilt in onSizeChanged before onDraw uses them.
 */
package com.meta.android.mpg.tool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class GameCutView extends View implements View.OnTouchListener {

  /**
   * Set by show and cleared by hide; while true, drags and resizes write layoutParams, and the
   * reported locations come from it.
   */
  private boolean inWindow = false;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;

  private OnViewActionListener listener;

  /*状态变量*/
  private boolean closeArmed; // 点击 close 后置为 true，松手执行后复位
  private boolean confirmArmed; // 点击 confirm 后置为 true，松手执行后复位

  /**
   * Gesture code chosen on touch-down: 17 close, 18 confirm, 20 bottom-right resize, 25 drag. It
   * is reset to 0 on release, so a stray move does nothing.
   */
  private int direction;

  /*尺寸与触摸区域阈值*/
  private int padding;
  /**
   * Width of the confirm hit area; halved, it becomes rightInset. edgeSize is the confirm area's
   * height.
   */
  private int closeSize;
  private int handleSize;
  private int edgeSize;
  private int cornerRadius;

  /*默认宽高*/
  private int defaultHeight;
  private int defaultWidth;

  /*View 初始位置 */
  private int initialLeft;
  /**
   * Bounds captured on touch-down. Resizing moves initialRight and initialBottom, and every
   * non-drag move re-lays the view out to these four values.
   */
  private int initialRight;
  private int initialTop;
  private int initialBottom;

  /*最小宽度限制*/
  private int minWidth = 90;

  /*画笔与图标*/
  protected Paint borderPaint = new Paint();
  private Drawable closeIcon;
  private Drawable confirmIcon;
  private Drawable scaleIcon;
  private Drawable dashIcon;
  /**
   * Set equal to padding in init; it is the top offset in onConfirmClick and the bottom offset in
   * getRightBottomLocation.
   */
  private int bottomInset;
  /**
   * Replaced by closeSize / 2 in init; the border, the cut width and the right-hand anchors all
   * subtract it.
   */
  private int rightInset = 48;

  /*当前 view 引用*/
  private View anchorView;
  /**
   * Hit and draw rectangles for the icons, built in onSizeChanged; onDraw needs them set first.
   */
  private Rect closeBounds;
  private Rect confirmBounds;
  private Rect scaleBounds;
  private Rect dashBounds;

  /*屏幕高度和宽度*/
  protected int screenWidth;
  protected int screenHeight;

  /*last touch coordinates*/
  protected int lastRawX;
  /**
   * Raw screen coordinates of the previous event, so each move applies only the change since the
   * last one.
   */
  protected int lastRawY;

  /**
   * Order matters here: screen size and default size must be set before createLayoutParams, which
   * centers the window using them. Example at density 2: handleSize 40, padding 20, closeSize 64,
   * rightInset 32, and a default size of 232 x 240.
   */
  protected void init(final Context context) {
    screenHeight = this.getResources().getDisplayMetrics().heightPixels;
    screenWidth = this.getResources().getDisplayMetrics().widthPixels;

    minWidth = dpToPx(90f);
    handleSize = dpToPx(20f);
    closeSize = dpToPx(32f);
    edgeSize = dpToPx(20f);
    cornerRadius = dpToPx(4f);
    padding = handleSize / 2;

    bottomInset = padding;
    rightInset = closeSize / 2;

    this.dashIcon = ResourceUtil.getDrawable(getContext(), "mpg_icon_screen_shot_dash_anchor");
    this.closeIcon = ResourceUtil.getDrawable(getContext(), "mpg_icon_screen_shot_close");
    this.confirmIcon = ResourceUtil.getDrawable(getContext(), "mpg_btn_screen_shot_confirm");
    this.scaleIcon = ResourceUtil.getDrawable(getContext(), "mpg_icon_creen_shot_scale");

    this.borderPaint.setColor(Color.parseColor("#FFF072"));
    this.borderPaint.setStrokeWidth(dpToPx(2));
    this.borderPaint.setStyle(Paint.Style.STROKE);

    defaultWidth = dpToPx(116f);
    defaultHeight = dpToPx(120f);
    layoutParams = createLayoutParams(context, defaultWidth, defaultHeight);
  }

  public GameCutView(final Context context) {
    super(context);
    // The view is its own touch listener, so onTouch gets every event aimed at it.
    setOnTouchListener(this);
    init(context);
  }

  /**
   * 计算 direction
   */
  protected int getTouchDirection(View view, int x, int y) {
    // x and y are relative to the view, and the regions are tested in order, so a point inside two
    // regions takes the first. Example at density 2, size 232 x 240: (10,10) gives close; (200,10)
    // gives confirm since 232-200=32 < 64; (200,230) gives resize; anything else drags.
    int left = view.getLeft();
    int right = view.getRight();
    int bottom = view.getBottom();
    int top = view.getTop();
    int width = right - left;
    int height = bottom - top;
    Log.i("windowmanager", "getDirection: mWindowLayoutParams.x"+layoutParams.x+" mWindowLayoutParams.y="+layoutParams.y);
    if (inWindow) {
      Log.i("windowmanager", "getDirection: mWindowLayoutParams.x"+layoutParams.x+" mWindowLayoutParams.y="+layoutParams.y);
    }
    /*1. 左上角 close 区域：x < handleSize && y < handleSize */
    if (x < handleSize && y < handleSize) {
      // onCloseClick checks this flag on release and clears it.
      closeArmed = true;
      return 17;
    }
    /*2.1 右上角 confirm 区域：y < edgeSize && width - x < closeSize */
    else if (y< edgeSize && width - x < closeSize) {
      confirmArmed = true;
      return 18;
    }/*2.2. 右下角拉伸区域：width - x < closeSize &&height - y < handleSize*/
    else if (width - x < closeSize && height - y < handleSize) {
      return 20;
    }
    /*3.其他区域：整体移动*/
    else {
      return 25;
    }
  }
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The float drawRoundRect overload needs API 21, so older devices draw only the icons, without
    // the border.
    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){

      canvas.drawRoundRect(
              padding,
              padding,
              getWidth() - rightInset,
              getHeight() - padding,
              cornerRadius,
              cornerRadius,
              borderPaint);
    }

    /*1.绘制虚线框*/
    dashIcon.setBounds(dashBounds);
    dashIcon.draw(canvas);

    /*2. 绘制左上角 close 按钮*/
    closeIcon.setBounds(closeBounds);
    closeIcon.draw(canvas);

    /*3. 绘制右上角确认 confirm 按钮*/
    confirmIcon.setBounds(confirmBounds);
    confirmIcon.draw(canvas);

    /*4. 绘制右下角拉伸按钮*/
    scaleIcon.setBounds(scaleBounds);
    scaleIcon.draw(canvas);
    // The first draw makes the view its own anchor, so the location getters stop returning null.
    if(anchorView == null){
      anchorView = this;
    }
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Rebuilt on every size change so the icons follow a resize; scaleBounds is two paddings
    // square, set 6dp in from the right edge.
    dashBounds = new Rect(
            padding + dpToPx(7f),  // 左内边距 = padding + 额外7dp
            padding + dpToPx(8f),   // 顶内边距 = padding + 额外8dp
            getWidth() - rightInset - dpToPx(7f), // 右内边距 = rightInset + 额外7dp
            getHeight() - padding - dpToPx(8f) // 底内边距 = padding + 额外8dp
    );
    closeBounds = new Rect(0, 0, handleSize, handleSize);
    confirmBounds = new Rect(getWidth() - closeSize, 0, getWidth(), edgeSize);
    scaleBounds = new Rect(getWidth() - padding * 2 - dpToPx(6f), getHeight() -  padding * 2, getWidth() - dpToPx(6f), getHeight());
  }

  @Override
  public boolean onTouch(final View view, final MotionEvent event) {
    // 记录当前触摸的 view
    anchorView = view;
    final int action = event.getAction();
    // ACTION_DOWN records the start bounds and picks the gesture that every later MOVE and UP in
    // this stream follows.
    if (action == MotionEvent.ACTION_DOWN) {
      initialLeft = view.getLeft();
      initialRight = view.getRight();
      initialTop = view.getTop();
      initialBottom = view.getBottom();

      lastRawX = (int) event.getRawX();
      lastRawY = (int) event.getRawY();
      Log.i("down", "down lastx =" + lastRawX + " lastY=" + lastRawY + ", x=" + (int) event.getX() + ", y=" + (int) event.getY());
      direction = getTouchDirection(view, (int) event.getX(), (int) event.getY());
    }
    handleTouchAction(view, event, action);
    // Redraws after every event, and returning true keeps the rest of the gesture coming to this
    // view.
    invalidate();
    return true;
  }

  protected void handleTouchAction(final View view, final MotionEvent event, final int action) {
    switch (action) {
      case MotionEvent.ACTION_MOVE:
        final int moveRawX = (int) event.getRawX();
        final int moveRawY = (int) event.getRawY();
        // Deltas are measured from the previous event, not from the touch-down, because lastRaw*
        // is updated at the end of each move.
        int dx = moveRawX - lastRawX;
        int dy = moveRawY - lastRawY;

        switch (direction) {
          case 20:
            resizeFromBottomRight(view, dx, dy);
            break;
          case 25:
            dragBy(view, dx, dy);
            break;
          // confirm / close 不在 move 中移动
          default:
            break;
        }
        // For a resize, this applies the bounds that resizeFromBottomRight just changed; for close
        // and confirm, it pins the view at its touch-down bounds.
        if(direction != 25){
          view.layout(initialLeft, initialTop, initialRight, initialBottom);
        }
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
        switch (direction) {
          case 17:
            onCloseClick(view);
            break;

          case 18:
            onConfirmClick(view);
            break;

          case 20:
            if(listener != null){
              listener.onResizeFinished();
            }
          // The resize case falls through to here, and this case only breaks.
          case 25:
            break;
          default:
            break;
        }
        // Clearing the gesture sends later moves to the default case until the next touch-down.
        direction = 0;
        break;
      default:
        break;
    }
  }

  private void onCloseClick(final View view) {
    // Fires only when the press began on the close area; the flag is cleared whether or not it
    // fired.
    if (closeArmed) {
      if(listener != null){
        Log.i("tagtag", "点击了关闭按钮");
        listener.onClose(this);
      }
    }
    closeArmed = false;
  }


    private void onConfirmClick(final View view) {
      if (confirmArmed) {
        if(listener != null){
          // 坐标用相对主容器的位置
          Log.i("tagtag","点击了确认按钮");
          // Reports the top-left of the cut area: the frame's origin plus the left padding and top
          // inset, read from layoutParams when the frame is shown in a window.
          int paddingLeft = anchorView.getLeft()+padding;
          int paddingTop = anchorView.getTop()+bottomInset;
          if(inWindow){
            paddingLeft = layoutParams.x + padding;
            paddingTop = layoutParams.y + bottomInset;
          }
          listener.onConfirm(this,paddingLeft,
                  paddingTop,
                  getCutWidth(), getCutHeight());
        }
      }
      confirmArmed = false;
    }


  private void resizeFromBottomRight(final View view, final int dx, final int dy) {
    Log.i("xxx", "right bottom=oriRight=" + initialRight + ", dx =" + dx + " " + dy);
    // Both axes change by min(dx, dy), so width and height change by the same amount; a move with
    // no change on either axis is ignored. Example: dx 12 and dy 5 change both by 5.
    if (dx == 0 || dy == 0) {
      return;
    }
    int delta = Math.min(dx, dy);
    // A move toward the top-left stops shrinking once the cut width has reached minWidth.
    if (dx < 0 && dy < 0) {
      if (getCutWidth() <= minWidth) {
        Log.i("xxx", "已经是最小宽度了");
        return;
      }
    }
    initialRight += delta;
    if (initialRight > screenWidth) {
      initialRight = screenWidth;
    }
    // Keeps at least 100 px of cut area plus two paddings: with initialLeft 0 and padding 20,
    // right never drops below 140.
    if (initialRight - initialLeft - padding * 2 < 100) {
      initialRight = initialLeft + padding * 2 + 100;
    }
    initialBottom += delta;
    // 拉伸限制 - 屏幕高度 + padding
    if (initialBottom > screenHeight + padding) {
      initialBottom = screenHeight + padding;
    }
    if (initialBottom - initialTop - padding * 2 < 100) {
      initialBottom = initialTop + 100 + padding * 2;
    }
    // In a window, the new right and bottom values become the window's width and height and are
    // applied at once.
    if(inWindow){
      layoutParams.width = initialRight;
      layoutParams.height = initialBottom;
      attachToWindow(this, layoutParams);
    }
    Log.i("xxx", "right bottom=getWidth=" + getCutWidth() + " " + getCutHeight());

  }

  private void moveView(View view, int dx, int dy) {
    // 计算新位置
    int left = view.getLeft() + dx;
    int top = view.getTop() + dy;
    int right = view.getRight() + dx;
    int bottom = view.getBottom() + dy;

    // 左右边界限制
    if (left < 0) {
      left = 0;
      right = left + view.getWidth();
    }
    if (right > screenWidth) {
      right = screenWidth;
      left = right - view.getWidth();
    }

    // 上下边界限制
    if (top < 0) {
      top = 0;
      bottom = top + view.getHeight();
    }
    if (bottom > screenHeight + padding) {
      bottom = screenHeight + padding;
      top = bottom - view.getHeight();
    }

    view.layout(left, top, right, bottom);
  }

  private void dragBy(final View view, final int dx, final int dy) {
    // Moves the window when the frame is shown in one; otherwise it re-lays the view out within
    // its parent.
    if(inWindow){
      moveWindow(view,dx,dy);
    }else{
      moveView(view,dx,dy);
    }
  }

  public int dpToPx(final float dp) {
    // Adds 0.5 before truncating, which rounds to the nearest pixel: 90dp at density 2.75 is
    // 247.5, plus 0.5 gives 248.
    return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
  }

  /*
   * 返回需要裁剪的区域宽度和高度
   */
  public int getCutHeight() {
    // Cut height drops the top and bottom padding, and cut width drops the left padding and
    // rightInset. Example: a 232 x 240 frame at density 2 gives 180 x 200.
    return getHeight() - padding * 2;
  }

  public int getCutWidth() {
    return getWidth() - padding - rightInset;
  }

  /*
   * 获取左下角锚点
   */
  public int[] getLeftBottomLocation() {
    // Returns null until anchorView is set by the first draw or touch. Coordinates are relative to
    // the parent, or come from layoutParams when the frame is shown in a window.
    if (anchorView != null) {
      int x = anchorView.getLeft() + padding;
      int y = anchorView.getTop() + getHeight() - padding;
      if (inWindow) {
        x = layoutParams.x + padding;
        y = layoutParams.y + getHeight() - padding;
      }
      return new int[]{x, y};
    }
    return null;
  }
  /*
   * 获取左上角锚点
   */
  public int[] getLeftTopLocation() {
    if (anchorView != null) {
      // Same rules as getLeftBottomLocation, applied to the top-left corner of the cut area.
      int x = anchorView.getLeft() + padding;
      int y = anchorView.getTop() + padding;
      if (inWindow) {
        x = layoutParams.x + padding;
        y = layoutParams.y + padding;
      }
      Log.e("GameCutView", "getLeftTopLocation: "+x+"\n"+y);
      return new int[]{x, y};
    }
    return null;
  }

  public int[] getRightBottomLocation() {
    if (anchorView != null) {
      // The right-hand corners subtract rightInset from the width; the bottom uses bottomInset,
      // which equals padding.
      int x = anchorView.getLeft() + getWidth() - rightInset;
      int y = anchorView.getTop() + getHeight() - bottomInset;
      if (inWindow) {
        x = layoutParams.x + getWidth() - rightInset;
        y = layoutParams.y + getHeight() - bottomInset;
      }
      return new int[]{x, y};
    }
    return null;
  }public int[] getRightTopLocation() {
    if (anchorView != null) {
      int x = anchorView.getLeft() + getWidth() - rightInset;
      int y = anchorView.getTop() + padding;
      if (inWindow) {
        x = layoutParams.x + getWidth() - rightInset;
        y = layoutParams.y + padding;
      }
      Log.e("GameCutView", "getLeftTopLocation: "+x+"\n"+y);
      return new int[]{x, y};
    }
    return null;
  }

  public void setOnViewActionListener(final OnViewActionListener listener) {
    this.listener = listener;
  }

  public void show(WindowManager windowManager) {
    // The manager is stored first because attachToWindow uses the field; the window is added only
    // once.
    this.windowManager = windowManager;
    if (!inWindow) {
      // 添加到 WindowManager
      attachToWindow(this, layoutParams);
      inWindow = true;
    }
  }

  private void attachToWindow(View view, WindowManager.LayoutParams layoutParams) {
    // Updates the window if the view is already attached and adds it otherwise. Before API 19,
    // where isAttachedToWindow is unavailable, it removes and re-adds the view. Exceptions are
    // printed and not rethrown.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        if (view.isAttachedToWindow()) {
          windowManager.updateViewLayout(view, layoutParams);
        } else {
          windowManager.addView(view, layoutParams);
        }
      } else {
        removeFromWindow(view);
        windowManager.addView(view, layoutParams);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void removeFromWindow(View v) {
    try {
      // Any error raised during removal is ignored.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        if (v.isAttachedToWindow()) {
          windowManager.removeViewImmediate(v);
        }
      } else {
        windowManager.removeViewImmediate(v);
      }
    } catch (Exception e) {
    }
  }

  public void hide(WindowManager windowManager) {
    // Removes the view through the stored manager only when it is shown and the argument is
    // non-null; the stored manager is cleared either way.
    if (inWindow && windowManager != null) {
      removeFromWindow(this);
      inWindow = false;
    }
    this.windowManager = null;
  }

  public interface OnViewActionListener {

    /**
     * onConfirm receives the cut area's top-left and size as computed in onConfirmClick;
     * onResizeFinished fires on the release that ends a resize gesture.
     */
    void onClose(View v);

    void onConfirm(View view, int x, int y, int cutWidth, int cutHeight);

    void onResizeFinished();
  }


  private void moveWindow(View view, int dx, int dy) {
    // Keeps the whole window on screen: with screenWidth 1080 and a width of 232, x is held within
    // 0..848.
    layoutParams.x += dx;
    layoutParams.y += dy;

    if (layoutParams.x < 0) {
      layoutParams.x = 0;
    }
    if (layoutParams.y < 0) {
      layoutParams.y = 0;
    }
    if (layoutParams.x > screenWidth - view.getWidth()) {
      layoutParams.x = screenWidth - view.getWidth();
    }
    if (layoutParams.y > screenHeight - view.getHeight()) {
      layoutParams.y = screenHeight - view.getHeight();
    }
    attachToWindow(this, layoutParams);
  }

  /**
   * 创建 WindowManager LayoutParams
   */
  public WindowManager.LayoutParams createLayoutParams(
          Context context, int width, int height) {
    final int sdkVersion = Build.VERSION.SDK_INT;

    WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    // Not focusable, so key input stays with other windows; not touch-modal, so touches outside
    // the frame go to the windows behind it.
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 不阻止底层/其他窗口收到事件
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

    // 根据版本与上下文选择窗口类型
    if (context != null && context instanceof Activity) {
      // An Activity context gets an ordinary application window; any other context gets an overlay
      // type picked by API level.
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    } else {
      // API 19 to 24 use TYPE_TOAST except on one manufacturer, API 26 and up use
      // TYPE_APPLICATION_OVERLAY, and API 25 and anything below 19 use TYPE_PHONE.
      if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
        if (sdkVersion < Build.VERSION_CODES.N_MR1) {
          //noinspection deprecation
          if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
          } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
          }
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
          params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
          params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
      } else {
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
      }
    }

    if (sdkVersion >= Build.VERSION_CODES.P && (context instanceof Activity)) {
      // Copies the Activity's display cutout mode, so the frame lays out around the cutout the
      // same way the Activity does.
      params.layoutInDisplayCutoutMode = ((Activity) context).getWindow().getAttributes()
              .layoutInDisplayCutoutMode;
    }

    params.format = PixelFormat.RGBA_8888;
    params.gravity = Gravity.LEFT | Gravity.TOP;
    // Starts centered using the default size, whatever width and height were passed in: a screen
    // 1080 wide with a default width of 232 gives x 424.
    int x = (screenWidth - defaultWidth) / 2;
    int y = (screenHeight - defaultHeight) / 2;
    params.x = x;
    params.y = y;
    params.width = width;
    params.height = height;
    return params;
  }
}

/*
 * Lets the user frame part of the game screen and turns it into an AI task. show lays a crop frame
 * over the activity, and each call first removes the previous frame. On confirm, the framed screen
 * rectangle is mapped into window coordinates and copied into a bitmap, with PixelCopy or else by
 * drawing the decor view. The bitmap is written as a PNG in the cache on the IO executor and sent
 * through PaymentDispatcher. A returned task id starts TaskStatusLoop on the main thread.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

import app.analytics.EventReporter;
import app.dordarex.task.TaskStatusLoop;
import app.util3.BitmapUtil;
import app.util3.ExecutorProvider;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import b.b.a.a.d.pay.PayCallback;
import b.b.a.a.d.pay.PayRequest;
import b.b.a.a.d.pay.PaymentDispatcher;

import com.meta.android.mpg.shared.data.model.CaptureRect;
import com.meta.android.mpg.tool.view.GameCutView;

/**
 * Starts making a cut-out: shows the crop frame (GameCutView) over the game, and on confirm takes
 * the framed part of the game window as a picture, uploads it and creates the AI task
 * (PaymentDispatcher). The task id then goes to TaskStatusLoop, whose result the task page shows.
 */
public class DialogManager {
    /**
     * Created lazily on first use; holds the frame currently on screen.
     */
    private static DialogManager instance;

    private GameCutView cutView;
    /**
     * Kept from show, so hideCutView removes the frame through the same window manager that added
     * it.
     */
    private WindowManager windowManager;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the crop frame on the activity. Only one frame is shown at a time.
     */
    public void show(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Drops any frame already on screen before adding a new one.
        hideCutView();
        final GameCutView view = new GameCutView(activity);
        view.setOnViewActionListener(new GameCutView.OnViewActionListener() {
            @Override
            public void onClose(View v) {
                EventReporter.trackScreenshotPluginClose();
                hideCutView();
            }

            @Override
            public void onConfirm(View v, int x, int y, int cutWidth, int cutHeight) {
                EventReporter.trackScreenshotPluginConfirmClick();
                hideCutView();
                capture(activity, new CaptureRect(x, y, cutWidth, cutHeight));
            }

            @Override
            public void onResizeFinished() {
                EventReporter.trackScreenshotPluginAdjust();
            }
        });
        windowManager = activity.getWindowManager();
        cutView = view;
        view.show(windowManager);
        EventReporter.trackScreenshotPluginShow();
    }

    /**
     * Shown when the result page is left to make another one: the same crop frame as show.
     */
    public void showExitDialog(Activity activity) {
        show(activity);
    }

    private void hideCutView() {
        if (cutView != null) {
            cutView.hide(windowManager);
            cutView = null;
        }
    }

    /**
     * Copies the framed area of the activity window (screen coordinates) into a bitmap.
     */
    private void capture(final Activity activity, CaptureRect rect) {
        Logger.debug("DialogManager capture " + rect);
        // A finishing activity or a frame with zero or negative size produces no picture.
        if (activity.isFinishing() || rect.width <= 0 || rect.height <= 0) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        int[] origin = new int[2];
        decor.getLocationOnScreen(origin);
        // The frame is taken as screen coordinates and shifted by the decor's screen origin.
        // Example: with the decor at (0, 80), a 300 by 400 frame at (100, 200) becomes (100, 120)
        // to (400, 520).
        final Rect area = new Rect(rect.x - origin[0], rect.y - origin[1],
                rect.x - origin[0] + rect.width, rect.y - origin[1] + rect.height);
        // intersect clips the rectangle in place. With a 1080 by 500 window the example becomes
        // (100, 120) to (400, 500), 300 by 380; a frame wholly outside returns false.
        if (!area.intersect(0, 0, decor.getWidth(), decor.getHeight())) {
            Logger.debug("DialogManager capture area is outside the window");
            return;
        }
        EventReporter.trackModelMakeStart();
        // The bitmap takes the clipped size, so it holds exactly the framed area.
        final Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // On API 26 and up, PixelCopy reads the window's rendered pixels. Its listener
                // runs on the main looper, and any non-success code falls back to drawing the
                // view.
                PixelCopy.request(activity.getWindow(), area, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult == PixelCopy.SUCCESS) {
                            saveAndCreate(activity, bitmap);
                        } else {
                            drawAndCreate(activity, decor, area, bitmap);
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
                // Returning here keeps the drawing fallback below from also running while the copy
                // is pending.
                return;
            } catch (RuntimeException e) {
                // If request throws, the exception is logged and the drawing fallback below is
                // used instead.
                Logger.exception(e);
            }
        }
        drawAndCreate(activity, decor, area, bitmap);
    }

    private void drawAndCreate(Activity activity, View decor, Rect area, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Shifting the canvas by the area's top-left corner puts that corner at the bitmap origin,
        // so only the framed part of the decor lands in the bitmap.
        canvas.translate(-area.left, -area.top);
        decor.draw(canvas);
        saveAndCreate(activity, bitmap);
    }

    /**
     * Writes the picture to the cache directory and sends it through the upload and create chain.
     */
    private void saveAndCreate(Activity activity, final Bitmap bitmap) {
        // Each file is named by a millisecond timestamp, inside an egg_asset folder under the
        // activity's cache directory.
        final File file = new File(new File(activity.getCacheDir(), "egg_asset"),
                "egg_" + System.currentTimeMillis() + ".png");
        final android.content.Context context = activity.getApplicationContext();
        ExecutorProvider.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Saving runs on the IO executor with the application context; if it fails, no
                // task is created.
                if (!BitmapUtil.saveToFile(context, bitmap, file.getAbsolutePath(), true)) {
                    Logger.debug("DialogManager save capture failed");
                    return;
                }
                final PayRequest request = new PayRequest();
                // orderId carries the saved file's absolute path into the dispatcher.
                request.orderId = file.getAbsolutePath();
                request.callback = new PayCallback() {
                    @Override
                    public void onSuccess(final String taskId) {
                        // startLoop runs on the main thread through MainThreadHandler, with the
                        // new task id and the request's createTime.
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TaskStatusLoop.getInstance().startLoop(taskId, request.createTime);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        Logger.debug("DialogManager create task failed:" + code + "," + err);
                    }
                };
                new PaymentDispatcher().send(request);
            }
        });
    }
}

/*
 * Shows a single guide image inside a parent fragment and reports when it is displayed and when it
 * is closed. The parent acts as the close handler when it implements CutGuideListener. Both the
 * skip text and the acknowledge image report the click and call closePage(2) on that handler.
 */
package guide.cut;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.guide.CutGuideListener;
import app.dordarex.task.EggGuide;
import app.analytics.EventReporter;
import app.click.ClickListener;
import app.util3.ImageLoader;
import app.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;

public class DordaRexGuideFragment extends Fragment {
    private TextView skipText;
    private CutGuideListener guideListener;
    private FixedRatioImageView guideImage;
    private ImageView knowImage;

    public static DordaRexGuideFragment newInstance() {
        return new DordaRexGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment is used, so the listener is found only when this fragment is nested;
        // otherwise clicks only report analytics.
        if (getParentFragment() instanceof CutGuideListener) {
            guideListener = (CutGuideListener) getParentFragment();
        }
        // This runs on every onCreate, including recreation, so the show event and the shown mark
        // are repeated then.
        EventReporter.trackNewGuideShow();
        EggGuide.getInstance().markGuideShown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId("mpg_ai_cut_fragment_guide"), container, false);
        skipText = (TextView) ResourceUtil.findViewByName(view, "tv_skip");
        guideImage = (FixedRatioImageView) ResourceUtil.findViewByName(view, "iv_guide");
        knowImage = (ImageView) ResourceUtil.findViewByName(view, "iv_know");

        // The 14 dp corner radius is converted to pixels for the current screen density.
        guideImage.setCornerRadius(ScreenUtils.dpToPx(getActivity(), 14.0F));
        // Fixes the image's aspect to 762 by 1749.
        guideImage.setRatio(762, 1749, false);
        ImageLoader.load(guideImage, "https://cdn.example/online/gHnZCedk4dSk1703570542690.png", 0, null, null, null);

        knowImage.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.trackNewGuideCloseClick();
                if (guideListener != null) {
                    guideListener.closePage(2);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The skip listener is attached here rather than in onCreateView; skipText is already set
        // because onCreateView runs first.
        skipText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                EventReporter.trackNewGuideCloseClick();
                if (guideListener != null) {
                    guideListener.closePage(2);
                }
            }
        });
    }
}

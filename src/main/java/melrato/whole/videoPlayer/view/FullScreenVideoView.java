/*
 * A VideoView whose measuring ignores the video's own size and aspect ratio. onMeasure takes each
 * dimension straight from the parent's measure spec, so the view fills the space the layout offers
 * and the picture may stretch.
 */
package melrato.whole.videoPlayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 全屏视频控件：不按视频比例缩小，始终占满父布局给出的大小
 */
public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) returns the spec size under EXACTLY and AT_MOST but 0 under
        // UNSPECIFIED, so a parent that leaves a side unbounded gets a zero-sized view on that
        // side.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}

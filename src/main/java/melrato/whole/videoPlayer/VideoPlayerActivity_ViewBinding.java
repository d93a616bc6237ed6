/*
 * Looks up the video player screen's views in a view tree, stores each one in a field of
 * VideoPlayerActivity, and attaches click listeners to ten of them. All ten listeners forward to
 * the activity's single onClick method, so that method has to tell the clicked views apart itself.
 * The constructor keeps a private reference to each clickable view so that unbind can later detach
 * those listeners and clear the activity's fields. Construct it once the layout is in place and
 * call unbind at most once; a second call throws.
 */
package melrato.whole.videoPlayer;

import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melrato.whole.videoPlayer.view.FullScreenVideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorlevo.app.widget.CircleImageView;
import com.thevoicelover2.app.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null, which is how it detects a
   * repeated call.
   */
  private VideoPlayerActivity target;

  /**
   * These private View fields keep the clickable views apart from the activity's own fields, so
   * unbind can still remove their listeners after it has nulled the activity's references.
   */
  private View pictureCloseView;

  private View meetDownloadView;

  private View imgHeadView;

  private View btnSendMessageView;

  private View btnEnjoyGoodView;

  private View btnEnjoyMessageView;

  private View btnEnjoyCollectView;

  private View btnEnjoyReportView;

  private View btnEnjoyMoreView;

  private View llContentView;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    // Searches the window's decor view, which covers the whole window, so the activity's content
    // must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is missing from the
    // source tree.
    view = Utils.findRequiredView(source, R.id.picture_close, "field 'pictureClose' and method 'onClick'");
    // castView checks that the found view is an ImageView and fails with the same kind of message
    // if the layout uses a different type.
    target.pictureClose = Utils.castView(view, R.id.picture_close, "field 'pictureClose'", ImageView.class);
    pictureCloseView = view;
    // DebouncingOnClickListener, from the ButterKnife library, drops a click that arrives before
    // the previous click's handling has been released, so fast repeated taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The anonymous listener captures the final target parameter, so each bound view holds a
        // reference to the activity until unbind clears its listener.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.meet_download, "field 'meetDownload' and method 'onClick'");
    target.meetDownload = Utils.castView(view, R.id.meet_download, "field 'meetDownload'", ImageView.class);
    meetDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one call; it is used for views
    // that get no click listener.
    target.fullScreenVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'fullScreenVideoView'", FullScreenVideoView.class);
    view = Utils.findRequiredView(source, R.id.img_head, "field 'img_head' and method 'onClick'");
    target.img_head = Utils.castView(view, R.id.img_head, "field 'img_head'", CircleImageView.class);
    imgHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The message views below are bound only as fields, so their input and display are handled by
    // the activity's own code rather than through onClick.
    target.img_msgHead = Utils.findRequiredViewAsType(source, R.id.img_msgHead, "field 'img_msgHead'", CircleImageView.class);
    target.et_message = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'et_message'", EditText.class);
    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sendMessage, "field 'btn_sendMessage' and method 'onClick'");
    target.btn_sendMessage = Utils.castView(view, R.id.btn_sendMessage, "field 'btn_sendMessage'", ImageButton.class);
    btnSendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enjoy_good, "field 'btn_enjoy_good' and method 'onClick'");
    target.btn_enjoy_good = Utils.castView(view, R.id.btn_enjoy_good, "field 'btn_enjoy_good'", ImageView.class);
    btnEnjoyGoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enjoy_message, "field 'btn_enjoy_message' and method 'onClick'");
    target.btn_enjoy_message = Utils.castView(view, R.id.btn_enjoy_message, "field 'btn_enjoy_message'", ImageView.class);
    btnEnjoyMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enjoy_collect, "field 'btn_enjoy_collect' and method 'onClick'");
    target.btn_enjoy_collect = Utils.castView(view, R.id.btn_enjoy_collect, "field 'btn_enjoy_collect'", ImageView.class);
    btnEnjoyCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_enjoy_report, "field 'btn_enjoy_report' and method 'onClick'");
    target.btn_enjoy_report = Utils.castView(view, R.id.btn_enjoy_report, "field 'btn_enjoy_report'", ImageView.class);
    btnEnjoyReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_seen_num = Utils.findRequiredViewAsType(source, R.id.tv_seen_num, "field 'tv_seen_num'", TextView.class);
    target.tv_likes = Utils.findRequiredViewAsType(source, R.id.tv_likes, "field 'tv_likes'", TextView.class);
    target.tv_comment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tv_comment'", TextView.class);
    target.tv_comments = Utils.findRequiredViewAsType(source, R.id.tv_comments, "field 'tv_comments'", TextView.class);
    // This id is read from the R class in the io.rong.imkit package, not from the app's own R, so
    // the layout must contain a view with that library's tv_title id.
    target.tv_title = Utils.findRequiredViewAsType(source, io.rong.imkit.R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_enjoy_more, "field 'btn_enjoy_more' and method 'onClick'");
    target.btn_enjoy_more = Utils.castView(view, R.id.btn_enjoy_more, "field 'btn_enjoy_more'", ImageView.class);
    btnEnjoyMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.ll_more = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'll_more'", LinearLayout.class);
    // ll_content is a layout container, not a button, but taps on it still reach the same onClick
    // as the buttons.
    view = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content' and method 'onClick'");
    target.ll_content = Utils.castView(view, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    llContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", Chronometer.class);
    target.recyclerViewCommit = Utils.findRequiredViewAsType(source, R.id.recyclerViewCommit, "field 'recyclerViewCommit'", RecyclerView.class);
    // commit is stored as a plain View with no cast, so any view type with this id is accepted.
    target.commit = Utils.findRequiredView(source, R.id.commit, "field 'commit'");
    target.et_context = Utils.findRequiredViewAsType(source, R.id.et_context, "field 'et_context'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // Guards against unbinding twice; the first call clears target, so a second call throws
    // instead of running on null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other fields so the guard above trips if unbind is entered again, even
    // though the activity's fields are still being nulled below.
    this.target = null;

    // Nulling every view field lets the activity stop holding the view tree; code in the activity
    // that touches these fields after unbind will see null.
    target.pictureClose = null;
    target.meetDownload = null;
    target.fullScreenVideoView = null;
    target.img_head = null;
    target.img_msgHead = null;
    target.et_message = null;
    target.tv_message = null;
    target.btn_sendMessage = null;
    target.btn_enjoy_good = null;
    target.btn_enjoy_message = null;
    target.btn_enjoy_collect = null;
    target.btn_enjoy_report = null;
    target.tv_seen_num = null;
    target.tv_likes = null;
    target.tv_comment = null;
    target.tv_comments = null;
    target.tv_title = null;
    target.tv_name = null;
    target.btn_enjoy_more = null;
    target.tv_duration = null;
    target.ll_more = null;
    target.ll_content = null;
    target.timer = null;
    target.recyclerViewCommit = null;
    target.commit = null;
    target.et_context = null;

    // Removing each listener breaks the link from the view back to the activity held by the
    // captured target, and stops clicks from reaching onClick after unbind.
    pictureCloseView.setOnClickListener(null);
    pictureCloseView = null;
    meetDownloadView.setOnClickListener(null);
    meetDownloadView = null;
    imgHeadView.setOnClickListener(null);
    imgHeadView = null;
    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
    btnEnjoyGoodView.setOnClickListener(null);
    btnEnjoyGoodView = null;
    btnEnjoyMessageView.setOnClickListener(null);
    btnEnjoyMessageView = null;
    btnEnjoyCollectView.setOnClickListener(null);
    btnEnjoyCollectView = null;
    btnEnjoyReportView.setOnClickListener(null);
    btnEnjoyReportView = null;
    btnEnjoyMoreView.setOnClickListener(null);
    btnEnjoyMoreView = null;
    llContentView.setOnClickListener(null);
    llContentView = null;
  }
}

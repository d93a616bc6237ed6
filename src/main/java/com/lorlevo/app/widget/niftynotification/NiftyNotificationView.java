/*
 * Shows a temporary banner at the top of a chosen container, with one FIFO queue per container in
 * QUEUES. show enqueues the notice and displays it only if it is first. hide runs the exit effect,
 * removes the banner, dequeues the notice and displays the next one, so at most one banner per
 * container is on screen.
 */
package com.lorlevo.app.widget.niftynotification;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * In-app notice banner at the top of a container view of the current screen. It stays for a few
 * seconds, or until tapped (the tap runs the click listener). Notices for the same container are
 * shown one after another.
 */
public class NiftyNotificationView {

    private static final long SHOW_MILLIS = 3000;
    /**
     * The keys are weakly held, so this map alone does not keep a container and its queue alive.
     */
    private static final Map<ViewGroup, LinkedList<NiftyNotificationView>> QUEUES = new WeakHashMap<>();

    private final ViewGroup container;
    private final String text;
    private final Effects effect;
    private View.OnClickListener clickListener;
    private TextView banner;
    private boolean hiding;

    private NiftyNotificationView(ViewGroup container, String text, Effects effect) {
        this.container = container;
        this.text = text;
        this.effect = effect;
    }

    /** The banner goes into the view with id containerId, or the screen's content if none has it. */
    public static NiftyNotificationView build(Activity activity, String text, Effects effect, int containerId) {
        ViewGroup container = null;
        if (activity != null) {
            View v = activity.findViewById(containerId);
            container = v instanceof ViewGroup ? (ViewGroup) v : (ViewGroup) activity.findViewById(android.R.id.content);
        }
        return new NiftyNotificationView(container, text, effect);
    }

    public NiftyNotificationView setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public void show() {
        if (container == null) {
            return;
        }
        LinkedList<NiftyNotificationView> queue = QUEUES.get(container);
        if (queue == null) {
            queue = new LinkedList<>();
            QUEUES.put(container, queue);
        }
        queue.add(this);
        // Size 1 means no other notice is showing on this container. Later notices wait until the
        // one in front hides.
        if (queue.size() == 1) {
            display();
        }
    }

    private void display() {
        float density = container.getResources().getDisplayMetrics().density;
        final int height = Math.round(56 * density);
        banner = new TextView(container.getContext());
        banner.setText(text);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.parseColor("#E6FD7DFF"));
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setMaxLines(2);
        int pad = Math.round(12 * density);
        banner.setPadding(pad, 0, pad, 0);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                hide();
            }
        });
        // The layout params type must match the container. Any container that is not a
        // RelativeLayout gets FrameLayout params pinned to the top.
        ViewGroup.LayoutParams lp = container instanceof RelativeLayout
                ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
        container.addView(banner, lp);
        effect.in(banner, height);
        // Auto-hide after SHOW_MILLIS. If a tap has already hidden the banner, the hiding flag
        // turns this call into a no-op.
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, SHOW_MILLIS);
    }

    private void hide() {
        // A tap and the timer can both call hide; the flag lets only the first run the exit effect
        // and dequeue.
        if (hiding) {
            return;
        }
        hiding = true;
        // Uses the laid-out height when there is one, otherwise the height set in the layout
        // params.
        effect.out(banner, banner.getHeight() > 0 ? banner.getHeight() : banner.getLayoutParams().height, new Runnable() {
            @Override
            public void run() {
                container.removeView(banner);
                LinkedList<NiftyNotificationView> queue = QUEUES.get(container);
                if (queue != null) {
                    queue.remove(NiftyNotificationView.this);
                    if (queue.isEmpty()) {
                        // The empty queue is removed so the map keeps no entries for idle
                        // containers.
                        QUEUES.remove(container);
                    } else {
                        queue.getFirst().display();
                    }
                }
            }
        });
    }
}

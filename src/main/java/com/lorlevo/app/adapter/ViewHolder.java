/*
 * Caches the child views of one inflated row so that each id is looked up with findViewById only
 * once per row. get() either inflates a new row and stores the holder as its tag, or takes the
 * holder back from a recycled row's tag and updates its position. The setters all go through
 * getView, which fills the SparseArray on first use. The static get(View, int) helpers keep their
 * own SparseArray in the view's tag, so they cannot be used on a view that already holds a
 * ViewHolder.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.GlideUtil;
import com.thevoicelover2.app.R;

public class ViewHolder {

    public View mConvertView;
    private SparseArray<View> mViews;
    private int mPosition;
    private Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mViews = new SparseArray<>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // setTag
        mConvertView.setTag(this);
    }

    /**
     * Recycling depends on convertView's tag being the ViewHolder set by the constructor; a view
     * carrying any other tag fails the cast. layoutId is ignored for recycled views, so one
     * adapter should use a single layout.
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {

            return new ViewHolder(context, parent, layoutId, position);

        } else {

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }

    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {

        // On a miss, the findViewById result is stored. If that result is null, get returns null
        // again next time, so the lookup is repeated.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Same lookup as getView(int). It also tags the view with the position and sets the listener,
     * replacing any earlier one.
     */
    public <T extends View> T getView(int viewId, final int position, final View.OnClickListener clickListener) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        view.setTag(position);
        view.setOnClickListener(clickListener);
        return (T) view;
    }

    /**
     * set the text of textView
     *
     * @param viewId
     * @param text
     */
    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        // The "" prefix shows a null text as "null" instead of clearing the view.
        view.setText("" + text);
    }

    /**
     * The int is a string resource id, not a number to display; a count passed here would be
     * looked up as a resource.
     */
    public void setText(int viewId, int text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /**
     * set the resource of image view
     *
     * @param viewId
     * @param resId
     */
    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    public void setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
    }

    public ImageView setImageUrl(int viewId, String url, int dafault) {
        ImageView view = getView(viewId);
        GlideUtil.load(mContext, url, view);
        return view;
    }

    public void setImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        GlideUtil.load(mContext, url, view);
    }

    public void setHeadImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        GlideUtil.load_c(mContext, url, view);
    }

    public void setMyHeadImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Needs signed-in user info. The fallback is picked from the user's gender ("M" gives
        // answer_no_photo_m) and is used both while loading and on error.
        int noHeadImg = AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_m:R.drawable.answer_no_photo_w;
        Glide.with(mContext)
                .load(url)
                .placeholder(noHeadImg)
                .error(noHeadImg)
                .crossFade()
                .dontAnimate()
                .into(view);
    }

    /**
     * The tag is set even when the listener is null, so an earlier listener stays in place and
     * reads the new position.
     */
    public void setOnclick(int viewId, int position, View.OnClickListener clickListener) {
        View view = getView(viewId);
        view.setTag(position);
        if (clickListener != null)
            view.setOnClickListener(clickListener);
    }

    /**
     * The cache lives in the view's own tag and is created on the first call.
     */
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    public static <T extends View> T get(View view, int id,
                                         View.OnClickListener clickListener) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        // The listener is set on every call, replacing the previous one.
        childView.setOnClickListener(clickListener);
        return (T) childView;
    }

    public void setViewVisiable(int viewId, int visiable) {
        View view = getView(viewId);
        view.setVisibility(visiable);
    }

    public String getString(int resId) {
        return mContext.getResources().getString(resId);
    }


}

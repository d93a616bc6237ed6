/*
 * Base for list and grid adapters. It holds the context, inflater, layout id and a list that may
 * be null. getView gets a ViewHolder from ViewHolder.get, passing convertView so it can be reused,
 * then hands it to the subclass's convert with the item and position. It also offers helpers for
 * toasts, starting activities, resource lookups, turning web links in a TextView into
 * CustomUrlSpan, and posting a sayHello request.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.util.CustomUrlSpan;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public abstract class CommonAdapter<T> extends BaseAdapter implements View.OnClickListener {

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<T> mList;
	protected int mLayoutId;

	/**
	 * Starts with no list, so getCount is 0 until setData is called.
	 */
	public CommonAdapter(Context context, int layoutId) {
		this(context, layoutId, null);
	}

	public CommonAdapter(Context context, int layoutId, List<T> list) {
		mContext = context;
		mLayoutId = layoutId;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	/**
	 * Replaces the list reference and redraws all rows.
	 */
	public void setData(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public T getItem(int position) {
		// Returns null for a null or empty list. For a non-empty list, a position out of range
		// throws from List.get.
		return (mList != null && mList.size() > 0 ? mList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow positions, not items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	/**
	 * Called on every getView with a possibly reused holder, so implementations must set each
	 * view's state every time.
	 */
	public abstract void convert(ViewHolder helper, T item, int position);


	/**
	 * Does nothing; subclasses may override it.
	 */
	@Override
	public void onClick(View v) {

	}

	protected void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int resId) {
		 Toast.makeText(mContext, mContext.getResources().getText(resId), Toast.LENGTH_SHORT).show();
	}


	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * The bundle is optional; when it is null the activity starts with no extras.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(mContext, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		mContext.startActivity(intent);
	}


	public String getString(int resId){
		return mContext.getResources().getString(resId);
	}
	public int getColor(int resId){
		return mContext.getResources().getColor(resId);
	}


	/**
	 * The movement method is set first so the spans are clickable. If the current text is not
	 * Spannable, no links are replaced.
	 */
	public void interceptHyperLink(TextView tv){
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if(text instanceof Spannable){
			int end = text.length();
			Spannable sp = (Spannable)tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			if(urls.length==0){
				return;
			}
			// The copy drops each intercepted URLSpan. The CustomUrlSpan is added over the same start
			// and end.
			SpannableStringBuilder style=new SpannableStringBuilder(text);
			for(URLSpan urlspan:urls){
				String url = urlspan.getURL();
				if(url.indexOf("http://")==0 || url.indexOf("https://")==0||url.indexOf("www")==0){
					System.out.println("aaaaaaaaaaa");
					CustomUrlSpan myURLSpan2 = new CustomUrlSpan(mContext, url);
					style.removeSpan(urlspan);
					// Start and end come from sp, the original text, because the span has just
					// been removed from style.
					style.setSpan(myURLSpan2,sp.getSpanStart(urlspan),sp.getSpanEnd(urlspan),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			tv.setText(style);
		}
	}
	/**
	 * Posts type "3" with userid2 set to mid. The returned code is parsed but not used, and
	 * failures are ignored.
	 */
	public void sayHello(String mid) {
		MyMultipartEntity params = new MyMultipartEntity();
		params.addPart("type", "3");
		params.addPart("userid2", mid);
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_me/sayHello", params,
				new OnHttpLoadListener() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							jsonObject.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}

					@Override
					public void onFailure(String error) {
					}
				});
	}


}

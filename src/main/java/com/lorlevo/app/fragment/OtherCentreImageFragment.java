/*
 * Shows one gallery image and picks one of three things to display: a gender-based placeholder, a
 * locked-photo icon or the real image. newInstance puts the ImageInfo and RadioAnnouncerInfo in
 * the arguments bundle and keeps the select listener in a field; onCreateView reads them back to
 * decide. When the real image loads and no seen time is recorded, the bitmap goes through
 * ImageOperation and is cached by URL.
 */
package com.lorlevo.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.ImageInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.ImageOperation;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.ImageSelectListener;
import com.thevoicelover2.app.R;

public class OtherCentreImageFragment extends BaseFragment{
	private static final String ImageInfo = "ImageInfo";

	/**
	 * Kept in a field rather than the bundle, so it is null after the system recreates the
	 * fragment; onClick checks for that.
	 */
	ImageSelectListener imageSelectListener;
	public static OtherCentreImageFragment newInstance(ImageInfo imageInfo, RadioAnnouncerInfo radioAnnouncerInfo, ImageSelectListener listener){
		OtherCentreImageFragment imageFragment=new OtherCentreImageFragment();
		imageFragment.imageSelectListener=listener;
		Bundle bundle=new Bundle();
		bundle.putSerializable(ImageInfo,imageInfo);
		bundle.putSerializable("radioAnnouncerInfo",radioAnnouncerInfo);
		imageFragment.setArguments(bundle);
		return imageFragment;
	}

	private RadioAnnouncerInfo radioAnnouncerInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_centre_image, null);
		ImageInfo imageInfo= (ImageInfo) getArguments().getSerializable(ImageInfo);
		radioAnnouncerInfo= (RadioAnnouncerInfo) getArguments().getSerializable("radioAnnouncerInfo");
		ImageView imageView= (ImageView) ViewHolder.get(view,R.id.imageView);
		View tv_imagePrompt= ViewHolder.get(view,R.id.tv_imagePrompt);
		// The placeholder depends on the viewing user's gender: M selects home_nophoto_w, anything
		// else home_nophoto_m.
		int defaultImage=AppContext.getUserInfo().getGender().equals("M")?R.drawable.home_nophoto_w:R.drawable.home_nophoto_m;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (imageSelectListener != null) {
					imageSelectListener.onSelect();
				}
			}
		});
		// The literal URL empty marks a slot without a photo, which shows the placeholder and no
		// prompt.
		if (imageInfo.getImageUrl().equals("empty")) {
			GlideUtil.load_c(getActivity(),defaultImage,imageView);
			tv_imagePrompt.setVisibility(View.GONE);
		}else {
			// A private image stays behind the lock icon and the prompt until the announcer info
			// carries a non-empty auth time.
			if (imageInfo.isPrivate() && StringUtils.isEmpty(radioAnnouncerInfo.getAuth_time())){
				GlideUtil.load(getActivity(),R.drawable.icon_per_notseephoto,imageView);
				tv_imagePrompt.setVisibility(View.VISIBLE);
			}else {
				tv_imagePrompt.setVisibility(View.GONE);
				GlideUtil.loadWithCallback(getActivity(),imageInfo.getImageUrl(),imageView,defaultImage,new GlideUtil.ImageLoadingListener() {
					@Override
					public void onLoadingComplete(String url, ImageView imageView, Bitmap bitmap) {
						// The processed bitmap replaces the loaded one only while the seen time is
						// empty. A bitmap cached for the same URL is reused, so the 0.65
						// processing runs once per URL.
						if (StringUtils.isEmpty(radioAnnouncerInfo.getSeen_time())){
							if (BitmapCacheUtil.getInstence().getBitmap(url)!=null){
								imageView.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(url));
							}else {
								bitmap = ImageOperation.imageoperation(bitmap,0.65f);
								imageView.setImageBitmap(bitmap);
								BitmapCacheUtil.getInstence().addBitmap(url, bitmap);

							}
						}
					}
				});
			}
		}

		return view;
	}
}

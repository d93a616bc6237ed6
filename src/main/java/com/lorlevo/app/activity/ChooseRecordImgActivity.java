/*
 * Loads a list of image URLs from the server with a POST and shows them in a list with refresh and
 * load-more turned off. Tapping a row starts a crop of that image's locally cached copy. The
 * cropped image Uri is returned to the caller with RESULT_OK, either through the onPhotoCropped
 * callback or through onActivityResult for the crop request code. A LoadingStateLayout shows
 * loading, empty or error states, and tapping it retries the load.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import androidx.core.content.FileProvider;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.RecordImageAdapter;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择录音图片
 */
public class ChooseRecordImgActivity extends BaseActivity implements OnItemClickListener, CropHandler{

	/**
	 * Replaced by the parsed list on each successful load and cleared before a retry.
	 */
	private List<String> datas = new ArrayList<String>();
	private RefreshListView listView;
	private LoadingStateLayout loadingStateLayout;
	private CropParams mCropParams;

	// 截取图片宽高
	private static final int IMG_WIDTH = 750;
	private static final int IMG_HEIGHT = 440;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_record_img);
		initView();
		getImages();
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		setActivityTitle(R.string.text_chooseneizhipic);
		
		loadingStateLayout = (LoadingStateLayout)getViewByIdToClick(R.id.loadingStateLayout);
		// Starts in the loading state until the first response arrives.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		
		listView = (RefreshListView)getViewById(R.id.listView);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loadingStateLayout:
			// Retries only when a network is available. Otherwise it shows a toast and leaves the
			// current state as it is.
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			// Clearing first means a failed retry sees an empty list, so the error layout is shown
			// again.
			datas.clear();
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getImages();
			break;
		}
	}
	
	private void getImages() {
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.voiceapp.example/index.php/api_recorder/getRecorderPics",
				new OnHttpLoadListener() {
					@Override
					public void onSuccess(String xmlData) {
						// Success with an empty parse result shows the no-data state instead of a
						// list.
						datas = XmlUtils.parseImageUrl(xmlData);
						if (datas != null && datas.size() > 0) {
							listView.setAdapter(new RecordImageAdapter(ChooseRecordImgActivity.this, datas));
						}else {
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
						}
					}
					
					@Override
					public void onFinished() {
						super.onFinished();
						// The state layout is hidden only when images were loaded, so a no-data or
						// error state stays visible.
						if (datas.size() > 0) {
							loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
						}
					}
					
					@Override
					public void onFailure(String error) {
						// The error layout appears only when nothing is displayed yet, but the
						// toast is shown on every failure.
						if (datas.size() == 0) {
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
						showToast(R.string.toast_network_fail);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 使用本地缓存的图片文件进行裁剪
		File file = new File(AppConfig.IMAGE_CACHE_DIR+"/"+datas.get(position-1).hashCode()+".png");
		if (file.exists()) {
			if (Build.VERSION.SDK_INT >= 24) {
				Uri imgUri = FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", file);
				startPhotoZoom(imgUri, false);
			}else {
				startPhotoZoom(Uri.fromFile(file), false);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the crop request code is handled here, and its returned data Uri is passed back to
		// the caller.
		if (resultCode == RESULT_OK && AppContext.RESULT_REQUEST_CODE == requestCode) {
			Intent intent = new Intent();
			intent.setData(data.getData());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Cancel and failure keep the activity open, so the user can pick another image.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onFailed(String message) {
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		// The crop intent is started for a result, so its outcome comes back through
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Intent intent = new Intent();
		intent.setData(uri);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onCompressed(Uri uri) {
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

}

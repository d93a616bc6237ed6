/*
 * Manages a user's five profile picture slots on a server: it loads the current pictures, lets the
 * user replace or delete the picture in a tapped slot, and returns a head image URL when the
 * screen closes. getAllPics fills the slots and picArray when the screen opens. A tap on a slot
 * sets pictureIndex and opens a dialog whose choice leads to the gallery, the camera or deletePic.
 * Gallery, camera and crop results arrive in onActivityResult or onPhotoCropped, which set
 * imgFilePath and then call uploadPic. The server callbacks read pictureIndex and picArray when
 * the response arrives, and finish reads the URL and status kept for slots 1 and 2.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.PictureInfo;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择上传头像
 */
@SuppressLint("NewApi")
public class UploadPictureActivity extends BaseActivity implements CropHandler{
	
	/**
	 * The five image views are slots 1 to 5, matched to the server's seq value and to
	 * pictureIndex.
	 */
	private ImageView img_picture1;
	private ImageView img_picture2;
	private ImageView img_picture3;
	private ImageView img_picture4;
	private ImageView img_picture5;
	/**
	 * Each status label stays invisible until the server list or a successful upload shows that
	 * its slot holds a picture.
	 */
	private TextView text_uploadPrompt4;
	private TextView tv_state1;
	private TextView tv_state2;
	private TextView tv_state3;
	private TextView tv_state4;
	private TextView tv_state5;
	/**
	 * URL and status are kept only for slots 1 and 2, because finish chooses the head image from
	 * those two.
	 */
	private String picUrl1;		//图片1地址
	private String picUrl2;		//图片2地址
	/**
	 * Set to imgFilePath after a successful upload to slot 1 or 2, and cleared when that slot is
	 * deleted.
	 */
	private String picPath1;	//图片1本地路径
	private String picPath2;	//图片2本地路径
	private int picState1;		//图片1状态
	private int picState2;		//图片2状态
	
	/**
	 * Local path of the image to send; it is set just before each uploadPic call, which reads it
	 * to build the file part.
	 */
	private String imgFilePath;
	
	/**
	 * Slot 1 to 5 chosen by the last tap, or 0 before any tap. The dialog, uploadPic, deletePic
	 * and their callbacks all read it.
	 */
	private int pictureIndex = 0;
	/**
	 * Slot numbers as strings, such as "3", for slots that hold a picture. It decides whether the
	 * dialog offers delete.
	 */
	private List<String> picArray = new ArrayList<String>();
	private List<PictureInfo> picList;
	/**
	 * Rebuilt each time the dialog opens and handed out by getCropParams.
	 */
	CropParams mCropParams;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_picture);
		initView();
		getAllPics();
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		
		// The views fetched with getViewByIdToClick are the ones onClick handles.
		img_picture1 = (ImageView) getViewByIdToClick(R.id.img_picture);
		img_picture2 = (ImageView) getViewByIdToClick(R.id.img_picture2);
		img_picture3 = (ImageView) getViewByIdToClick(R.id.img_picture3);
		img_picture4 = (ImageView) getViewByIdToClick(R.id.img_picture4);
		img_picture5 = (ImageView) getViewByIdToClick(R.id.img_picture5);
		
		tv_state1 = (TextView) getViewById(R.id.tv_state1);
		tv_state2 = (TextView) getViewById(R.id.tv_state2);
		tv_state3 = (TextView) getViewById(R.id.tv_state3);
		tv_state4 = (TextView) getViewById(R.id.tv_state4);
		tv_state5 = (TextView) getViewById(R.id.tv_state5);
		tv_state1.setVisibility(View.INVISIBLE);
		tv_state2.setVisibility(View.INVISIBLE);
		tv_state3.setVisibility(View.INVISIBLE);
		tv_state4.setVisibility(View.INVISIBLE);
		tv_state5.setVisibility(View.INVISIBLE);
		
		getViewByIdToClick(R.id.tv_deal);
		
		//提示文字（关键字着色）
		text_uploadPrompt4 = (TextView) getViewById(R.id.text_uploadPrompt4);
		String prompt4 = getString(R.string.text_uploadPrompt4);
		SpannableStringBuilder style4 = new SpannableStringBuilder(prompt4);
		// The end index is exclusive, so characters at index 1 to 4 are coloured. The prompt
		// string needs at least 5 characters or setSpan throws IndexOutOfBoundsException.
		style4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple_deep)), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   // 将此处的1到5设置为深紫色
		text_uploadPrompt4.setText(style4);
		
	}


	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == R.id.tv_deal){
			openActivity(DealTextActivity.class);
		}else{
			switch (view.getId()) {
				case R.id.img_picture:
					pictureIndex = 1;
					break;
				case R.id.img_picture2:
					pictureIndex = 2;
					break;
				case R.id.img_picture3:
					pictureIndex = 3;
					break;
				case R.id.img_picture4:
					pictureIndex = 4;
					break;
				case R.id.img_picture5:
					pictureIndex = 5;
					break;
			}
			showSetPicDialog();
		}
	}
	
	/**
	 * 设置用户头像
	 */
	private void showSetPicDialog(){
		//设置对话框
		CharSequence[] items_1 = {getString(R.string.dialog_choosepic_type2),getString(R.string.dialog_choosepic_type3),getString(R.string.btn_delete)};
		CharSequence[] items_2 = {getString(R.string.dialog_choosepic_type2),getString(R.string.dialog_choosepic_type3)};
		// Delete is offered only when the slot already holds a picture. For example, pictureIndex
		// 3 with picArray ["1","3"] gives three items, the third being delete.
		CharSequence[] items = items_2;
		if(picArray.contains(""+pictureIndex)){
			items = items_1;
		}
		// Crop settings ask for a square 372 by 372 output with a 1:1 aspect ratio and no
		// compression.
		mCropParams = new CropParams(this);
		mCropParams.enable = true;
		mCropParams.compress = false;
		mCropParams.aspectX = 372;
		mCropParams.aspectY = 372;
		mCropParams.outputX = 372;
		mCropParams.outputY = 372;
		new AlertDialog.Builder(this)
	    .setTitle(R.string.dialog_choosepic_msg)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's position: 0 is the gallery, 1 is the camera, and 2 is
				// delete, which exists only in items_1.
				if(which == 0){
					openGallery();
				}else if(which == 1){
					//拍照权限
					if(ActivityCompat.checkSelfPermission(UploadPictureActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
						ActivityCompat.requestPermissions(UploadPictureActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
						return;
					}
					takePhoto();
				}else if(which == 2){
					deletePic();
				}
			}
		}).create().show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode is not checked, so any first result that is granted reopens the dialog for
		// the current pictureIndex.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			showSetPicDialog();
		}
	}
	
	
	/**
	 * 获取所有的图片
	 */
	private void getAllPics(){
		final String m = PreferenceUtils.getString("email");
		String userID = PreferenceUtils.getString("userid");
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("userid", new StringBody(userID));
			entity.addPart("m", new StringBody(m));
			// The "s" part is the first 8 characters of the MD5 of the email, a fixed word and the
			// user id joined together. uploadPic and deletePic send the same three fields.
			String code = m + "lover" +userID;
			entity.addPart("s", new StringBody(MD5Util.encode(code).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil http = new HttpUtil();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_member_account/getAllPics", entity, new OnHttpLoadListener() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String result) {
				// Each entry's seq picks a slot from 1 to 5. A seq outside that range is still
				// added to picArray but changes no view. Status 1 to 3 picks the label text, and
				// any other status shows the label with its old text.
				picList = XmlUtils.parsePictureInfo(result);
				if(picList != null && picList.size() > 0){
					for(int i=0; i<picList.size(); i++){
						PictureInfo picBean = picList.get(i);
						picArray.add(""+picBean.getSeq());
						switch (picBean.getSeq()) {
						case 1:
							// Only slots 1 and 2 record URL and status, so finish can choose from
							// them.
							picUrl1 = picBean.getFile();
							picState1 = picBean.getStatus();
							//界面显示
							GlideUtil.load_c(UploadPictureActivity.this, picBean.getFile(), img_picture1, R.drawable.btn_upload_picture_p);
							tv_state1.setVisibility(View.VISIBLE);
							switch (picBean.getStatus()) {
								case 1:
									tv_state1.setText(getString(R.string.text_pictureState1));
									break;
								case 2:
									tv_state1.setText(getString(R.string.text_pictureState2));
									break;
								case 3:
									tv_state1.setText(getString(R.string.text_pictureState3));
									break;
							}
							break;
						case 2:
							picUrl2 = picBean.getFile();
							picState2 = picBean.getStatus();
							//界面显示
							GlideUtil.load_c(UploadPictureActivity.this, picBean.getFile(), img_picture2, R.drawable.btn_upload_picture_p);
							tv_state2.setVisibility(View.VISIBLE);
							switch (picBean.getStatus()) {
								case 1:
									tv_state2.setText(getString(R.string.text_pictureState1));
									break;
								case 2:
									tv_state2.setText(getString(R.string.text_pictureState2));
									break;
								case 3:
									tv_state2.setText(getString(R.string.text_pictureState3));
									break;
							}
							break;
						case 3:
							GlideUtil.load_c(UploadPictureActivity.this, picBean.getFile(), img_picture3, R.drawable.btn_upload_picture_p);
							tv_state3.setVisibility(View.VISIBLE);
							switch (picBean.getStatus()) {
								case 1:
									tv_state3.setText(getString(R.string.text_pictureState1));
									break;
								case 2:
									tv_state3.setText(getString(R.string.text_pictureState2));
									break;
								case 3:
									tv_state3.setText(getString(R.string.text_pictureState3));
									break;
							}
							break;
						case 4:
							GlideUtil.load_c(UploadPictureActivity.this, picBean.getFile(), img_picture4, R.drawable.btn_upload_picture_p);
							tv_state4.setVisibility(View.VISIBLE);
							switch (picBean.getStatus()) {
								case 1:
									tv_state4.setText(getString(R.string.text_pictureState1));
									break;
								case 2:
									tv_state4.setText(getString(R.string.text_pictureState2));
									break;
								case 3:
									tv_state4.setText(getString(R.string.text_pictureState3));
									break;
							}
							break;
						case 5:
							GlideUtil.load_c(UploadPictureActivity.this, picBean.getFile(), img_picture5, R.drawable.btn_upload_picture_p);
							tv_state5.setVisibility(View.VISIBLE);
							switch (picBean.getStatus()) {
								case 1:
									tv_state5.setText(getString(R.string.text_pictureState1));
									break;
								case 2:
									tv_state5.setText(getString(R.string.text_pictureState2));
									break;
								case 3:
									tv_state5.setText(getString(R.string.text_pictureState3));
									break;
							}
							break;
						}
					}
				}
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
				// Closes the loading dialog when the request ends, whether it succeeded or failed.
				closeLoadingDialog();
			}
			
			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}
		});
	}
	
	/**
	 * 调用上传方法
	 */
	private void uploadPic() {
		// Sends the file at imgFilePath to the slot in pictureIndex. Slots 1 and 2 are sent as
		// public and every other index as private, so slot 3 becomes "private".
		final String m = PreferenceUtils.getString("email");
		String userID = PreferenceUtils.getString("userid");
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("userid", new StringBody(userID));
			entity.addPart("m", new StringBody(m));
			String code = m + "lover" +userID;
			entity.addPart("s", new StringBody(MD5Util.encode(code).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("file", new FileBody(new File(imgFilePath)));
			entity.addPart("seq", new StringBody(""+pictureIndex));
			if(pictureIndex <= 2){
				entity.addPart("property", new StringBody("public"));
			}else{
				entity.addPart("property", new StringBody("private"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil http = new HttpUtil();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_member_account/uploadPic", entity, new OnHttpLoadListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(R.string.dialog_uploading, false);
			}
			
			@Override
			public void onSuccess(String result) {
				Map<String, String> xmlMap = XmlUtils.parse(result);
				// Integer.parseInt throws NumberFormatException if the reply has no numeric "code"
				// entry. Only code 1 counts as success, and anything else shows the server's
				// "msg".
				int code = Integer.parseInt(xmlMap.get("code"));
				if(code == 1){
					showToast(R.string.dialog_upload_success);
					//界面上显示成功
					if(!picArray.contains(""+pictureIndex)){
						picArray.add(""+pictureIndex);
					}
					// The slot shows the local file decoded directly and gets the status 1 label.
					// picUrl and picState are not changed here, so finish keeps the values from
					// getAllPics.
					switch (pictureIndex) {
						case 1:
							picPath1 = imgFilePath;
							img_picture1.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
							tv_state1.setVisibility(View.VISIBLE);
							tv_state1.setText(getString(R.string.text_pictureState1));
							break;
						case 2:
							picPath2 = imgFilePath;
							img_picture2.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
							tv_state2.setVisibility(View.VISIBLE);
							tv_state2.setText(getString(R.string.text_pictureState1));
							break;
						case 3:
							img_picture3.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
							tv_state3.setVisibility(View.VISIBLE);
							tv_state3.setText(getString(R.string.text_pictureState1));
							break;
						case 4:
							img_picture4.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
							tv_state4.setVisibility(View.VISIBLE);
							tv_state4.setText(getString(R.string.text_pictureState1));
							break;
						case 5:
							img_picture5.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
							tv_state5.setVisibility(View.VISIBLE);
							tv_state5.setText(getString(R.string.text_pictureState1));
							break;
					}
				}else{
					showToast(xmlMap.get("msg"));
				}
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
				closeLoadingDialog();
			}
			
			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}
		});
	}
	
	
	
	/**
	 * 调用删除图片接口
	 */
	private void deletePic(){
		// Asks the server to delete the picture in slot pictureIndex, using the same identity
		// parts as the other requests.
		final String m = PreferenceUtils.getString("email");
		String userID = PreferenceUtils.getString("userid");
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("userid", new StringBody(userID));
			entity.addPart("m", new StringBody(m));
			String code = m + "lover" +userID;
			entity.addPart("s", new StringBody(MD5Util.encode(code).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("seq", new StringBody(""+pictureIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil http = new HttpUtil();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_member_account/deletePic", entity, new OnHttpLoadListener() {
			
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(R.string.dialog_deleteing, false);
			}
			
			@Override
			public void onSuccess(String result) {
				Map<String, String> xmlMap = XmlUtils.parse(result);
				int code = Integer.parseInt(xmlMap.get("code"));
				if(code == 1){
					showToast(R.string.dialog_delete_success);
					//界面上显示成功
					picArray.remove(""+pictureIndex);
					// The slot goes back to the placeholder and its label is hidden. Slots 1 and 2
					// also lose picUrl, so finish no longer picks them.
					switch (pictureIndex) {
						case 1:
							picUrl1 = null;
							picPath1 = null;
							img_picture1.setImageResource(R.drawable.btn_upload_picture_p);
							tv_state1.setVisibility(View.INVISIBLE);
							break;
						case 2:
							picUrl2 = null;
							picPath2 = null;
							img_picture2.setImageResource(R.drawable.btn_upload_picture_p);
							tv_state2.setVisibility(View.INVISIBLE);
							break;
						case 3:
							img_picture3.setImageResource(R.drawable.btn_upload_picture_p);
							tv_state3.setVisibility(View.INVISIBLE);
							break;
						case 4:
							img_picture4.setImageResource(R.drawable.btn_upload_picture_p);
							tv_state4.setVisibility(View.INVISIBLE);
							break;
						case 5:
							img_picture5.setImageResource(R.drawable.btn_upload_picture_p);
							tv_state5.setVisibility(View.INVISIBLE);
							break;
					}
				}else{
					showToast(xmlMap.get("msg"));
				}
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
				closeLoadingDialog();
			}
			
			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled picker, camera or crop does nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// The URI path is turned into an external storage path: a "/camera_photos/" or
			// "/root_photos/" segment is reduced to "/", then the storage root is prefixed. For
			// example, "/camera_photos/DCIM/a.jpg" becomes the storage root plus "/DCIM/a.jpg".
			case 12:
				Uri uri = data.getData();
				imgFilePath = uri.getPath();
				imgFilePath = uri.getPath();
				imgFilePath = imgFilePath.replace("/camera_photos/", "/");
				imgFilePath = imgFilePath.replace("/root_photos/", "/");
				imgFilePath = Environment.getExternalStorageDirectory() + imgFilePath;
				uploadPic();
				break;
			case AppContext.IMAGE_REQUEST_CODE:
				// A gallery result with no data is ignored; otherwise the chosen image goes to
				// cropping.
				if (data != null) {
					startPhotoZoom(data.getData(),true);
				}
				break;
			case AppContext.SELECT_PIC_NOUGAT:
				// The content URI is turned into an absolute file path, then wrapped as a
				// FileProvider URI before cropping.
				startPhotoZoom(FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", 
						new File(GetImagePath.getImageAbsolutePath(this, data.getData()))),true);
				break;
			case AppContext.RESULT_REQUEST_CODE:		//裁剪照片 回调
				{
					// The crop output is read from AppContext.mCropFile rather than from data.
					// inJustDecodeBounds reads only the image header, without allocating a bitmap.
					// The path is then rewritten as in request 12 before uploading.
					Uri cropUri = FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider",AppContext.mCropFile);
					try (InputStream in = getContentResolver().openInputStream(cropUri)) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(in, null, opts);
					} catch (IOException e) {
						e.printStackTrace();
					}
					imgFilePath = cropUri.getPath();
					imgFilePath = imgFilePath.replace("/camera_photos/", "/");
					imgFilePath = imgFilePath.replace("/root_photos/", "/");
					imgFilePath = Environment.getExternalStorageDirectory() + imgFilePath;
					uploadPic();
				}
				break;
			case AppContext.CAMERA_REQUEST_CODE:		//拍照回调
				// From API 24 the camera file must be shared as a FileProvider content URI; older
				// versions use a plain file URI.
				if(Build.VERSION.SDK_INT >= 24){
					startPhotoZoom(FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider",AppContext.mCameraFile),true);
				}else{
					startPhotoZoom(Uri.fromFile(AppContext.mCameraFile),true);
				}
				break;
			}
		}
	}
	
	

	@Override
	public void onCompressed(Uri uri) {

	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
	   // Starting the crop handler's intents for a result sends their results back through
	   // onActivityResult.
	   startActivityForResult(intent, requestCode);
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// A null URI or path is ignored. Otherwise the path is used as it is, without the storage
		// root rewrite done in onActivityResult.
		if (uri == null || uri.getPath() == null) {
			return;
		}
		imgFilePath = uri.getPath();
		uploadPic();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFailed(String message) {

	}

	@Override
	public CropParams getCropParams() {
		// Returns the settings from the last dialog, or null if no dialog has opened yet.
		return mCropParams;
	}
	
	@Override
	public void finish() {
		// Every way of closing returns RESULT_OK with a "file" extra. Slot 1's URL is used if it
		// is set and its status is 2, otherwise slot 2's under the same test, otherwise null. For
		// example, slot 1 with status 1 and slot 2 with status 2 gives slot 2's URL, which is also
		// stored in userInfo.
		Intent res = new Intent();
		String headImgUrl = picUrl1;
		if(headImgUrl == null || picState1 != 2){
			headImgUrl = picUrl2;
			if(headImgUrl == null || picState2 != 2){
				headImgUrl = null;
			}
		}
		userInfo.setFile(headImgUrl);
		res.putExtra("file", headImgUrl);
		setResult(RESULT_OK, res);
		super.finish();
	}
	
}

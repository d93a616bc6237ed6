/*
 * Shows a sign-in dialog with a banner ad and a button that claims free coins from a server. Each
 * show() resets the result, disables the button and asks the server whether a claim is open; the
 * reply sets the button's label and whether it can be clicked. Clicking the button posts the
 * stored email, password and a signature to claim 12 coins, adds the granted amount to the cached
 * user info and updates the button from the reply's status. After the dialog closes, callers read
 * getResult() to learn whether a claim was attempted.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDialog extends Dialog implements View.OnClickListener {
	Context context;
	Button btn_ok;
	/**
	 * Status string from the last availability reply; "N" selects the already-signed label and a
	 * disabled button, and it stays null until a successful reply arrives.
	 */
	String status;
	/**
	 * 1 once the OK button is pressed during this showing, 0 after show() or after a claim request
	 * fails at transport level.
	 */
	int result=0;
	public SignInDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_in);
		

		((ImageView) findViewById(R.id.img_close)).setOnClickListener(this);
		
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		// The ad is requested on every onCreate; the listener attached below only logs its
		// callbacks.
		AdView adView = (AdView)findViewById(R.id.adView);
		 AdRequest request = new AdRequest.Builder().build();
		 adView.loadAd(request);  
		 adView.setAdListener(new AdListener(){

				@Override
				public void onAdLoaded() {
					System.out.println("onAdLoaded:");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					System.out.println("errorCode:"+errorCode);
				}

				@Override
				public void onAdOpened() {
					System.out.println("onAdOpened:");
				}

				@Override
				public void onAdLeftApplication() {
					System.out.println("onAdLeftApplication:");
				}

				@Override
				public void onAdClosed() {
					System.out.println("onAdClosed:");
				}
			 
		 });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			dismiss();
			break;
		case R.id.btn_ok:
			// Set before the request is sent, so it stays 1 even when the server answers with an
			// error code; only onFailure puts it back to 0.
			result=1;
			freeCollectCoins(12);
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		// On first showing, super.show() runs onCreate, so btn_ok exists by this point; the button
		// stays disabled until the availability reply or its onFinished re-enables it.
		result=0;
		btn_ok.setClickable(false);
		isFreeCollectCoins();
		
	}
	
	public int getResult(){
		return result;
	}
	
	/**
	 * Builds a multipart POST from the saved credentials, the point count and a fixed reason of
	 * "2", then handles the JSON reply asynchronously; values of zero or less send nothing, and
	 * any exception while building is only printed.
	 */
	private void freeCollectCoins(int chat_point){
		if (chat_point <= 0) {
			return;
		}
		try {
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(email));
			params.addPart("p", new StringBody(password));
			// request signature: first 8 chars of the MD5 of email + key + password
			params.addPart(
					"s",
					new StringBody(MD5Util.encode(email + "YOUR_SIGN_KEY"
							+ password).substring(0, 8)));
			params.addPart("chat_point", new StringBody("" + chat_point));
			params.addPart("reason", new StringBody("2"));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,
					"https://app.chatcoins.example/index.php/api_me/freeCollectCoins", params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jsObj = new JSONObject(result);
								int code = jsObj.getInt("code");
								// On code 1 the reply must also carry chat_point and status; if
								// either is missing, getInt throws, the catch below swallows it,
								// and any steps after the throw are skipped.
								if (code == 1) {
									Toast.makeText(
											context,
											context.getString(
													R.string.text_collect_coin_success,
													jsObj.getInt("chat_point")),
											Toast.LENGTH_SHORT).show();
									// Adds the amount the server granted, not the requested 12, to
									// the cached user's total.
									AppContext.getUserInfo().setChat_point(
											AppContext.getUserInfo()
													.getChat_point()
													+ jsObj.getInt("chat_point"));
									// A positive status means nothing more can be claimed, so the
									// button is locked; zero or less leaves it open for another
									// press.
									if(jsObj.getInt("status")>0){
										btn_ok.setText(context.getString(R.string.text_already_sign));
										btn_ok.setClickable(false);
									}else{
										btn_ok.setText(context.getString(R.string.dialog_sign_in));
										btn_ok.setClickable(true);
									}
									
								} else {
									Toast.makeText(context,
											jsObj.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(String message) {
							// Only the result flag is reset; the button keeps whatever state it
							// had.
							SignInDialog.this.result = 0;
						}

						@Override
						public void onFinished() {
							
							super.onFinished();
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a POST with an empty MyMultipartEntity and sets the button from the returned status.
	 */
	public void isFreeCollectCoins(){
		MyMultipartEntity params = new MyMultipartEntity();
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST,
				"https://app.chatcoins.example/index.php/api_me/isFreeCollectCoins", params,
				new OnHttpLoadListener() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if (code == 1) {
								status = jsonObject.getString("status");
								if("N".equals(status)){
									btn_ok.setText(context.getString(R.string.text_already_sign));
									btn_ok.setClickable(false);
								}else{
									btn_ok.setText(context.getString(R.string.dialog_sign_in));
									btn_ok.setClickable(true);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String message) {
					}

					@Override
					public void onFinished() {
						super.onFinished();
						// Runs after success or failure; with status still null, "N".equals(null)
						// is false, so a failed first check leaves the button enabled.
						btn_ok.setClickable(!"N".equals(status));
					}

				});

	}
}

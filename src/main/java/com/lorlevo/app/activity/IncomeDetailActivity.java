/*
 * Income overview screen. On creation it fetches the signed profit detail and fills the today,
 * month, total, withdrawable and pending labels. It also records the guide text, the fee-rate URL
 * and the chosen payout method. The withdraw button needs a chosen method (current). It either
 * posts a withdrawal or, in one balance case, offers a recharge. Both a successful withdrawal and
 * a result from the recharge screen refetch the details. A successful payment-method pick only
 * updates the label. The loading layout shows progress and error states, and tapping it retries
 * the fetch.
 */
package com.lorlevo.app.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.IncomeDetailDialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

/**
 * 收益详情
 */
public class IncomeDetailActivity extends BaseActivity {
	private TextView tv_total;// 历史总累计收益
	private TextView tv_income_today;// 今日
	private TextView tv_income_mouth;// 本月
	private TextView tv_income_unclaimed;// 可提现
	private TextView tv_getaccount_empty;// 提现到
	private TextView tv_withdrawal_amount;
	private TextView tv_withdrawal_amounting;//提现中
	private LoadingStateLayout loadingStateLayout;
	private String withdraw_manual_content;//如何获得收益文字
	private String withdraw_fee_url;//提现汇率页面地址
	
	/**
	 * Parsed from the response as a float; a value that is not a number leaves the previous value
	 * in place.
	 */
	private float profit_available_withdraw;//可提现金额
	/**
	 * Holds the withdrawable balance as the server's string. It starts at "0" so the withdraw
	 * check can parse it before any response arrives.
	 */
	String chatpoint = "0";//待提现现金数
	/**
	 * Payout method name, set from the server's withdraw object or from ChoosePaymentActivity;
	 * withdrawing is refused while it is empty.
	 */
	private String current;//当前选择支付方式

	/**
	 * A value of -1, used when the extra is absent, means no count-up animation; 0 or more
	 * animates today's figure up by this amount.
	 */
	int chat_point_profit = 0; //本次获得的收益，用于今日收益数字跳动
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_detail);
		chat_point_profit  = getIntent().getIntExtra("chat_point_profit", -1);
		initView();
		getMyProfitDetail();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_income_detail);
		// The loading layout is registered for clicks so tapping its error state reloads the data.
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		// 如何获得收益
		getViewByIdToClick(R.id.tv_howToGetIncome);
		// 提现历史
		getViewByIdToClick(R.id.tv_getincome_list);	
		getViewByIdToClick(R.id.btn_extract);	
		tv_total = (TextView) getViewById(R.id.tv_total);
		// 查询提现汇率
		getViewByIdToClick(R.id.btn_exchange_rate);
		tv_income_today = (TextView) getViewById(R.id.tv_income_today);
		tv_income_mouth = (TextView) getViewById(R.id.tv_income_mouth);
		tv_income_unclaimed = (TextView) getViewById(R.id.tv_income_unclaimed);
		tv_getaccount_empty = (TextView) getViewByIdToClick(R.id.tv_getaccount_empty);
		tv_withdrawal_amount = (TextView) getViewById(R.id.tv_withdrawal_amount);
		tv_withdrawal_amounting = (TextView) getViewById(R.id.tv_withdrawal_amounting);
		getViewByIdToClick(R.id.ll_income_today);
		getViewByIdToClick(R.id.ll_income_mouth);
	}

	/**
	 * Counts the today label from start to end over 1500 ms and plays money.mp3 copied from
	 * assets. For example, with profit_today 120 and chat_point_profit 20 it counts from 100 up to
	 * 120.
	 */
	private void startAnima(int start,int end) {
		ValueAnimator anim = ValueAnimator.ofInt(start, end);
		anim.setDuration(1500);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				tv_income_today.setText(animation.getAnimatedValue().toString()+" "+getString(R.string.text_coin));
			}
		});
		anim.start();
		PlayUtil.getInstence().start(FileUtil.getFileFromAssetsFile(AppContext.getContext(), "money.mp3").getAbsolutePath());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_howToGetIncome:
				// 如何获得收益
				Bundle bundle = new Bundle();
				bundle.putString("withdraw_manual_content", withdraw_manual_content);
				openActivity(HowToGetIncomeActivity.class,bundle);
				break;
			case R.id.tv_getincome_list:
				// 提现历史
				openActivity(ExtractHistoryActivity.class);
				break;
			case R.id.btn_extract:
				// 提现前需先选择提现方式
				if (!StringUtils.isEmpty(current)) {
					// 提现
					if (userInfo.getChat_point() < 0 && Integer.valueOf(chatpoint).intValue() >= 30000){
						showWithdrawDialog();
					}else {
						do_withdraw();
					}
				} else {
					//请选择提现方式
					showToast(R.string.text_getaccount_empty);
				}
				break;
			case R.id.btn_exchange_rate:
				// 查询提现汇率
				if (withdraw_fee_url !=null){
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("URL", withdraw_fee_url);
					startActivity(intent);
				}else {
					showToast(R.string.text_getaccount_empty);
				}

				break;
			case R.id.loadingStateLayout:
				// loadingStateLayout
				if (isNetworkConnected()) {
					getMyProfitDetail();
				} else {
					showToast(R.string.toast_network_fail);
				}
				break;
			case R.id.tv_getaccount_empty:
				Intent intent = new Intent(this, ChoosePaymentActivity.class);
				intent.putExtra("PaymentName", current);
				// Request code 17 is matched in onActivityResult to read back the chosen method.
				startActivityForResult(intent, 17);
				break;
			case R.id.ll_income_today:
				// The boolean selects the daily variant (true) or the monthly one (false).
				IncomeDetailDialog incomeDetailDialog1 = new IncomeDetailDialog(this,true);
				incomeDetailDialog1.show();
				break;
			case R.id.ll_income_mouth:
				IncomeDetailDialog incomeDetailDialog2 = new IncomeDetailDialog(this,false);
				incomeDetailDialog2.show();
				break;
			default:
				break;
		}
	}

	/**
	 * 充值弹框
	 */
	private void showWithdrawDialog() {
		Button2Dialog mButton2Dialog = new Button2Dialog(this, R.string.dialog_recordactivity_btn_right, R.string.btn_voucher, R.string.dialog_voucher);
		mButton2Dialog.show();
		mButton2Dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onLeftClick(Dialog dialog) {}

			@Override
			public void onRightClick(Dialog dialog) {
				// Request code 18 makes a successful return from ExchangeActivity refetch the
				// income details.
				openActivity(ExchangeActivity.class, 18);
			}

			@Override
			public void onClick(Dialog dialog) {}
		});
	}

	/**
	 * 获取我的累计收益总和
	 */
	private void getMyProfitDetail() {
		try {
			// 2: 加载中
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
	
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			// The signature is the first 8 characters of MD5Util.encode over email + "lover" +
			// password. The same scheme is used by every signed request in these screens.
			String s = MD5Util.encode(m +"lover"+ p).substring(0,8);
			params.addPart("s", new StringBody(s));
	
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.service.example/index.php/api_me/getMyProfitDetail", params,
					new OnHttpLoadListener() {
						// Each request gets a fresh listener, so this flag covers one fetch only.
						// onFinished uses it to decide whether to hide the layout or leave the
						// error showing.
						private boolean failed;
	
						@Override
						public void onSuccess(String data) {
								try {
								JSONObject object = new JSONObject(data);
								int code = object.getInt("code");
								if (code == 1){
									JSONObject data1 = object.getJSONObject("data");
									String profit_history = data1.getString("profit_history");
									String profit_today = data1.getString("profit_today");
									String profit_thismonth = data1.getString("profit_thismonth");
									String profit_available_withdraw = data1.getString("profit_available_withdraw");
									chatpoint = data1.getString("chatpoint");
									// 如何获得收益
									JSONObject object2 = data1.getJSONObject("withdraw_manual");
									// getJSONObject throws if withdraw_manual is missing, which
									// sends the whole response to the error state.
									withdraw_manual_content = object2.getString("content");
									// 可提现总额
									try {
										// This parse has its own try, so a non-numeric value does
										// not abort filling the labels.
										IncomeDetailActivity.this.profit_available_withdraw = Float.parseFloat(profit_available_withdraw);
									} catch (Exception e) {
										e.printStackTrace();
									}
									String profit_waiting_for_withdraw = data1.getString("profit_waiting_for_withdraw");
									if (data1.has("withdraw_fee_url")){
										withdraw_fee_url = data1.getString("withdraw_fee_url");
									}
									try {
										// The withdraw block is wrapped separately because the
										// server may send it as null. A failure here skips only
										// the payout label, and the numbers are still displayed.
										if (data1.has("withdraw")){
											//这里可能为null,需要判断
											JSONObject withdraw = data1.getJSONObject("withdraw");
											if (withdraw.has("current")){
												current = withdraw.getString("current");
												withdraw.getString("account");
												if (!StringUtils.isEmpty(current)) tv_getaccount_empty.setText(getString(R.string.text_getaccount) + current);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									tv_total.setText(getString(R.string.text_profit_history)+"\n"+profit_history+" "+getString(R.string.text_coin));
									// 今日收益数字跳动
									if (chat_point_profit >= 0){
										// profit_today must be an integer string here. A decimal
										// value throws and ends in the error state.
										startAnima(Integer.valueOf(profit_today)-chat_point_profit, Integer.valueOf(profit_today));
									}else {
										tv_income_today.setText(profit_today+" "+getString(R.string.text_coin));
									}
									tv_income_mouth.setText(profit_thismonth+" "+getString(R.string.text_coin));
									// The unclaimed label and the withdrawal-amount label both
									// show chatpoint.
									tv_income_unclaimed.setText(chatpoint+" "+getString(R.string.text_coin));
									tv_withdrawal_amounting.setText(profit_waiting_for_withdraw+" "+getString(R.string.text_coin));
									tv_withdrawal_amount.setText(chatpoint+" "+getString(R.string.text_coin));
								}else {
									IncomeDetailActivity.this.showToast(object.getString("msg"));
									// 1: 加载失败
									failed = true;
									loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
								failed = true;
								loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
							}
						}
						@Override
						public void onFinished() {
							super.onFinished();
							// 4: 隐藏
							if (!failed) loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
						}
	
						@Override
						public void onFailure(String msg) {
							IncomeDetailActivity.this.showToast(R.string.toast_network_fail);
							failed = true;
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
	}

	/**
	 * 提现
	 */
	private void do_withdraw(){
		try {
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");

			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			String s = MD5Util.encode(m +"lover"+ p).substring(0,8);
			params.addPart("s", new StringBody(s));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.service.example/index.php/api_me/do_withdraw",params,new OnHttpLoadListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog(R.string.dialog_logining_submit,false);
					}
					
					@Override
					public void onSuccess(String data){
						try {
							JSONObject object = new JSONObject(data);
							int code = object.getInt("code");
							if (code == 1){
								Intent loginSuccessIntent = new Intent();
								// Broadcasts the refresh_slidingmenu action so listening screens
								// can update after the balance changes.
								loginSuccessIntent.setAction("com.lorlevo.app.refresh_slidingmenu");
								sendBroadcast(loginSuccessIntent);
								showToast(getString(R.string.btn_extract)+getString(R.string.text_success));
								// Refetches the details so the labels reflect the new balance.
								getMyProfitDetail();
							}else {
								IncomeDetailActivity.this.showToast(object.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFinished() {
						super.onFinished();
						closeLoadingDialog();
					}
					
					@Override
					public void onFailure(String msg) {
						showToast(R.string.toast_network_fail);
					}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// ChoosePaymentActivity 回调数据
		if (requestCode == 17 && resultCode == RESULT_OK) {
			current = data.getStringExtra("current");
			// The result overwrites current even when it is empty; in that case only the label
			// keeps its old text.
			if (!StringUtils.isEmpty(current)) {
				tv_getaccount_empty.setText(getString(R.string.text_getaccount) + current);
			}
		}else if (requestCode == 18 && resultCode == RESULT_OK){
			getMyProfitDetail();
		}
	}
}

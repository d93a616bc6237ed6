/*
 * Gathers the app's fixed settings in one place: server endpoint addresses, local storage
 * directories, broadcast action names and a few flags. It also holds three mutable static fields
 * that keep the state of one purchase. Most endpoint constants join URL_BASE to an index.php
 * controller/method path, so moving the server means editing URL_BASE once. Directory and
 * temporary-file paths are built from AppContext.path when this class is first initialized, and
 * the recording files sit under RECORD. The only instance method, setVideoStatus, hands a
 * multipart POST to HttpUtil.send and reads a numeric code from the JSON reply.
 */
package com.lorlevo.app;

import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
	
	/**
	 * Prefix for most endpoints below. It has no trailing slash, which is why each appended path
	 * starts with one. It is a compile-time constant, as is every endpoint built from it plus a
	 * literal. javac therefore copies these strings into the classes that read them, and changing
	 * one means rebuilding those classes too.
	 */
	public static final String URL_BASE = "https://app.talkhub.example";

	/**
	 * A full address on its own host, independent of URL_BASE. The trailing slash lets a caller
	 * append a file name directly.
	 */
	public static final String URL_WAVPATH = "http://media.devhost.example/self/";

	/**
	 * This directory and the next two take the value AppContext.path has when AppConfig is first
	 * initialized, and a later change to AppContext.path does not move them. If it is still null
	 * at that moment, Java string concatenation yields a path that begins with the text null.
	 */
	public static final String IMAGE_CACHE_DIR = AppContext.path + "/image";

	public static final String AUDIODIR = AppContext.path + "/wav";

	public static final String RECORD = AppContext.path + "/record";

	/**
	 * A flag kept as a one-letter string rather than a boolean, so readers compare text. Being
	 * final, it can only change by editing this line.
	 */
	public static final String VERSION_IS_CONTINENTAL = "N";

	/**
	 * Each endpoint from here on is URL_BASE plus index.php and a controller/method pair. The text
	 * after index.php is sent exactly as written, suffixes such as _forand, _v2 or _v4 included.
	 * Renaming a constant is harmless, but editing its string changes which route is called.
	 */
	public static final String URL_GETSPKLANG = URL_BASE
			+ "/index.php/api_member_account/getSpkLang_forand";

	/**
	 * These are only addresses; the parameters each one expects are decided wherever the request
	 * body is built.
	 */
	public static final String URL_GETHEIGHTLIST = URL_BASE
			+ "/index.php/api_member_account/getHeightList";
	public static final String URL_GETWEIGHTLIST = URL_BASE
			+ "/index.php/api_member_account/getWeightList";
	public static final String URL_GETIDENTITYLIST = URL_BASE
			+ "/index.php/api_member_account/getIdentityList";
	public static final String URL_GETOCCUPATIONLIST = URL_BASE
			+ "/index.php/api_main/getOccupationList";
	public static final String URL_GETMEMBERALLINFOBYSIPID = URL_BASE
			+ "/index.php/api_main/getMemberAllInfoBySipID";
	public static final String URL_GETMEMBERALLINFOBYUSERID = URL_BASE
			+ "/index.php/api_member_account/getMemberAllInfoByUserid";
	public static final String URL_GETAREADATA = URL_BASE
			+ "/index.php/api_member_account/getAreaData_forand";
	public static final String URL_REGISTERMORE = URL_BASE
			+ "/index.php/api_member_account/registerMore";
	public static final String URL_UPLOADPIC = URL_BASE
			+ "/index.php/api_member_account/uploadPic";
	public static final String URL_DELETEPIC = URL_BASE
			+ "/index.php/api_member_account/deletePic";
	public static final String URL_UPDATEMYPROFILE = URL_BASE
			+ "/index.php/api_me/updateMyProfile";
	public static final String URL_GETALLPICS = URL_BASE
			+ "/index.php/api_member_account/getAllPics";
	public static final String URL_UPLOADVOICE = URL_BASE
			+ "/index.php/api_me/uploadVoice";
	public static final String URL_GETMYPROFILEINFO = URL_BASE
			+ "/index.php/api_me/getMyProfileInfo";
	public static final String URL_GETALLMYVOICE = URL_BASE
			+ "/index.php/api_me/getAllMyVoice";
	public static final String URL_GETRADIOPROGRAM = URL_BASE
			+ "/index.php/api_pay/getRadioProgram_v4";
	public static final String URL_GETTALKPROGRAM = URL_BASE
			+ "/index.php/api_pay/getTalkProgram_v4";
	public static final String URL_INSERTMESSAGEHISTORY = URL_BASE
			+ "/index.php/api_talk/insertMessageHistory";
	public static final String URL_DECRESETALKSECONDS = URL_BASE
			+ "/index.php/api_talk/decreseTalkSeconds_NEWv2";
	public static final String URL_GETCREDITNOW = URL_BASE
			+ "/index.php/api_me/getCreditNow";
	public static final String URL_GETFAVORITEMELIST = URL_BASE
			+ "/index.php/api_me/getFavoriteMeList";
	public static final String URL_GETLISTENTOMELIST = URL_BASE
			+ "/index.php/api_me/getListenToMeList";
	/**
	 * Unlike its neighbours, this holds only a path with no scheme or host. Whoever uses it has to
	 * join it to a base address first.
	 */
	public static final String URL_GET_TALKINFO = "/api/api_get_talkinfo.php";
	public static final String URL_GETMYNOTICE = URL_BASE
			+ "/index.php/api_me/getMyNotice";
	public static final String URL_READANOTICE = URL_BASE
			+ "/index.php/api_me/readANotice";
	public static final String URL_READALLNOTICE = URL_BASE
			+ "/index.php/api_me/readAllNotice";
	public static final String URL_DELETEANOTICE = URL_BASE
			+ "/index.php/api_me/deleteANotice";
	public static final String URL_DELETEALLNOTICE = URL_BASE
			+ "/index.php/api_me/deleteAllNotice";
	public static final String URL_INSERTREPORT = URL_BASE
			+ "/index.php/api_main/insertReport";
	public static final String URL_RESETPW = URL_BASE
			+ "/index.php/api_member_account/resetPW";
	public static final String URL_GETMYPROFITDETAIL = URL_BASE
			+ "/index.php/api_me/getMyProfitDetail";
	public static final String URL_GETMYPROFIT = URL_BASE
			+ "/index.php/api_me/getMyProfit_v2";
	public static final String URL_GETMSGCHARGE = URL_BASE
			+ "/index.php/api_member/getMsgChargeById";
	public static final String URL_GETTALKCHARGE = URL_BASE
			+ "/index.php/api_member/getTalkChargeById";
	public static final String URL_GETCHARGELIST = URL_BASE
			+ "/index.php/api_member/getChargeList";
	public static final String URL_GETMYGIFTS = URL_BASE
			+ "/index.php/api_me/getMyGifts";
	public static final String URL_GETMYCDR = URL_BASE
			+ "/index.php/api_me/getMyCDR";
	public static final String URL_INSERTBLOCK = URL_BASE
			+ "/index.php/api_main/insertBlock";
	public static final String URL_DELETEBLOCK = URL_BASE
			+ "/index.php/api_me/deleteBlock";
	public static final String URL_GETBLOCK = URL_BASE + "/index.php/api_me/getBlock";
	public static final String URL_INSERTAUTHORIZE = URL_BASE
			+ "/index.php/api_me/insertAuthorize";
	public static final String URL_DELETEAUTHORIZE = URL_BASE
			+ "/index.php/api_me/deleteAuthorize";
	public static final String URL_GETAUTHORIZE = URL_BASE
			+ "/index.php/api_me/getAuthorize";
	public static final String URL_GETBLOCKLIST = URL_BASE
			+ "/index.php/api_member/getBlockList_v1";
	public static final String URL_GETFREETALKPROGRAM = URL_BASE
			+ "/index.php/api_pay/getFreeTalkProgram_v4";
	public static final String URL_GETCOMBOPROGRAM = URL_BASE
			+ "/index.php/api_pay/getComboProgram_v4";
	public static final String URL_GETMYPAIDORDER = URL_BASE
			+ "/index.php/api_pay/getMyPaidOrder";
	public static final String URL_GETMYPROFITTODAYDETAIL = URL_BASE
			+ "/index.php/api_me/getMyProfitTodayDetail";
	public static final String URL_GETMYPROFITMONTHDETAIL = URL_BASE
			+ "/index.php/api_me/getMyProfitMonthDetail";
	public static final String URL_GETMAINPAGERECORDS = URL_BASE
			+ "/index.php/api_main/getMainPageRecords";
	public static final String URL_INSERTFAVORITE = URL_BASE
			+ "/index.php/api_main/insertFavorite";
	public static final String URL_DELETEFAVORITE = URL_BASE
			+ "/index.php/api_main/deleteFavorite";
	public static final String URL_SENDGIFT = URL_BASE
			+ "/index.php/api_main/sendGift";
	public static final String URL_GETMYEXCHANGEDETAIL = URL_BASE
			+ "/index.php/api_me/getMyExchangeDetail";
	public static final String URL_GETWITHDRAWHISTORY = URL_BASE
			+ "/index.php/api_me/getWithdrawHistory";
	public static final String URL_UPDATEWITHDRAWSETTING = URL_BASE
			+ "/index.php/api_me/updateWithdrawSetting";
	public static final String URL_DO_WITHDRAW = URL_BASE
			+ "/index.php/api_me/do_withdraw";
	public static final String URL_MAINPAGERECORDSSTATUS = URL_BASE
			+ "/index.php/api_main/getMainPageRecordsStatus";
	public static final String URL_UPLOADREC = URL_BASE
			+ "/index.php/api_recorder/uploadRec";
	public static final String URL_DELETE_REC = URL_BASE
			+ "/index.php/api_recorder/deleteRec";
	public static final String URL_getRecordLike = URL_BASE
			+ "/index.php/api_recorder/getRecordLikeAndPay";
	public static final String URL_RESETREC_IS_CHARGE = URL_BASE
			+ "/index.php/api_recorder/resetRec_is_charge";
	public static final String URL_GET_RECORDER_PICS = URL_BASE
			+ "/index.php/api_recorder/getRecorderPics";
	public static final String URL_GETTRADESTATUS = URL_BASE
			+ "/index.php/api_pay/getTradeStatus";
	public static final String URL_UNREGISTERACCOUNT = URL_BASE
			+ "/index.php/api_me/unregisterAccount";
	public static final String URL_GETQNA = URL_BASE
			+ "/index.php/api_me/getQnA";
	public static final String URL_MAINPAGERECORDSSTATUSBYLIKE = URL_BASE
			+ "/index.php/api_main/getMainPageRecordsStatusByLike";
	public static final String URL_GETMAINPAGERECORDSSTATUSBYMYFAVORITE = URL_BASE
			+ "/index.php/api_main/getMainPageRecordsStatusByMyFavorite";
	public static final String URL_GETMAINPAGERECORDSSTATUSBYMYFAVORITEMEMBER = URL_BASE
			+ "/index.php/api_main/getMainPageRecordsStatusByMyFavoriteMember";
	public static final String URL_GETMAINPAGEMEMBERSTATUSBYSEARCH = URL_BASE
			+ "/index.php/api_main/getMainPageMemberStatusBySearch";
	public static final String URL_GETMAINPAGEFMBYSEARCH = URL_BASE
			+ "/index.php/api_main/getMainPageFMBySearch";
	public static final String URL_GETMAINPAGERECORDSSTATUSBYMYSELF = URL_BASE
			+ "/index.php/api_main/getMainPageRecordsStatusByMyself";
	public static final String URL_GETMAINPAGERECORDSFINE = URL_BASE
			+ "/index.php/api_main/getMainPageRecordsFine";
	public static final String URL_GETRECORDSFINEBYMEMBERID = URL_BASE
			+ "/index.php/api_main/getRecordsFineByMemberId";
	public static final String URL_INSERTRECORDLIKE = URL_BASE
			+ "/index.php/api_main/insertRecordLike";
	public static final String URL_INSERTRECORDREPORT = URL_BASE
			+ "/index.php/api_main/insertRecordReport";
	public static final String URL_INSERTRECORDCOMMENT = URL_BASE
			+ "/index.php/api_main/insertRecordComment";
	public static final String URL_INSERTEVERSEEN = URL_BASE
			+ "/index.php/api_main/insertEverSeen";
	public static final String URL_INSERTRECORDFAVORITE = URL_BASE
			+ "/index.php/api_main/insertRecordFavorite";
	public static final String URL_DELETERECORDFAVORITE = URL_BASE
			+ "/index.php/api_main/deleteRecordFavorite";
	public static final String URL_GETMYFAVORITEMEMBER = URL_BASE
			+ "/index.php/api_main/getMyFavoriteMember";
	public static final String URL_MAINPAGEMEMBERSTATUS = URL_BASE
			+ "/index.php/api_main/getMainPageMemberStatus";
	public static final String URL_GETMAINPAGERECORDSBYCAT = URL_BASE
			+ "/index.php/api_main/getMainPageRecordsByCat";
	public static final String URL_GETARTICLECATCOVER = URL_BASE
			+ "/index.php/api_article/getArticleCatCover";
	public static final String URL_GETARTICLEBYCAT = URL_BASE
			+ "/index.php/api_article/getArticleByCat";
	public static final String URL_GETARTICLECONTENT = URL_BASE
			+ "/index.php/api_article/getArticleContent";
	public static final String URL_GETMEMBERSETTING = URL_BASE
			+ "/index.php/api_me/getMemberSetting";
	public static final String URL_UPDATEMEMBERSETTING = URL_BASE
			+ "/index.php/api_me/updateMemberSetting";
	public static final String URL_INSERTRECORDLISTEN = URL_BASE
			+ "/index.php/api_recorder/insertRecordListen";
	public static final String URL_GETRECORDBYID = URL_BASE
			+ "/index.php/api_recorder/getRecordByID";
	public static final String URL_INSERTFAVORITEARTICLE = URL_BASE
			+ "/index.php/api_article/insertFavoriteArticle";
	public static final String URL_DELETEFAVORITEARTICLE = URL_BASE
			+ "/index.php/api_article/deleteFavoriteArticle";
	public static final String URL_GETARTICLEBYMYFAVORITENCAT = URL_BASE
			+ "/index.php/api_article/getArticleByMyFavoriteNCat";
	public static final String URL_GETRECORDCOMMENTSBYID = URL_BASE
			+ "/index.php/api_recorder/getRecordCommentsByID";
	public static final String URL_FORGETPW = URL_BASE
			+ "/index.php/api_member_account/forgotpw";
	public static final String URL_GETPHONECODE = URL_BASE
			+ "/index.php/api_member_account/getPhoneCode";
	public static final String URL_DO_EXCHANGE = URL_BASE
			+ "/index.php/api_me/do_exchange";
	/**
	 * Two separate routes, the second distinguished by its _new suffix, and both remain available
	 * to callers.
	 */
	public static final String URL_GET_RECORDCATS = URL_BASE
			+ "/index.php/api_recorder/getRecordCats";
	public static final String URL_GET_RECORDCATS_NEW = URL_BASE
			+ "/index.php/api_recorder/getRecordCats_new";
	public static final String URL_GET_ALLRECSBYMEMBER = URL_BASE
			+ "/index.php/api_recorder/getAllRecsByMemberByPage";
	public static final String URL_GET_EFFECTS = URL_BASE
			+ "/index.php/api_recorder/getEffects";
	public static final String URL_UPLOADVIDEO = URL_BASE
			+ "/index.php/api_video/uploadVideo";
	public static final String URL_GETMAINPAGEVIDEO = URL_BASE
			+ "/index.php/api_main/getMainPageVideo";
	public static final String URL_getVideoCommentsByID = URL_BASE
			+ "/index.php/api_video/getVideoCommentsByID";
	public static final String URL_INSERTVIDEOCOMMENTREPLY = URL_BASE
			+ "/index.php/api_video/insertVideoCommentReply";
	public static final String URL_INSERTVIDEOREPORT = URL_BASE
			+ "/index.php/api_video/insertVideoReport";
	public static final String URL_INSERTVIDEOFAVORITE = URL_BASE
			+ "/index.php/api_video/insertVideoFavorite";
	public static final String URL_DELETEVIDEOFAVORITE = URL_BASE
			+ "/index.php/api_video/deleteVideoFavorite";
	public static final String URL_getVideoByMemberId = URL_BASE
			+ "/index.php/api_video/getVideoByMemberId";
	public static final String URL_getMainPageVideoFavorite = URL_BASE
			+ "/index.php/api_main/getMainPageVideoFavorite";
	/**
	 * This address and the two download addresses below are complete URLs on other hosts, so
	 * changing URL_BASE leaves them untouched.
	 */
	public static final String URL_GET_SIPALIVE = "https://sip.talkhub.example/api/api_get_sipalive.php";
	public static final String URL_DOWNLOAD_APK_1 = "https://radiofm.example/files/apk/radiofm.apk";
	public static final String URL_DOWNLOAD_APK_2 = "https://talkhub.example/file/apk/com.talkhub.app.apk";
	
	/**
	 * From here the same URL_BASE-plus-path pattern continues on single lines. The mixed-case
	 * constant names are only Java identifiers and play no part in the address.
	 */
	public static final String URL_getMemberInfoForIm = URL_BASE+ "/index.php/api_member/getMemberInfoForIm";
	public static final String URL_uploadSincere = URL_BASE+ "/index.php/api_sincere/uploadSincere";
	public static final String URL_getMainPageSincere = URL_BASE+ "/index.php/api_main/getMainPageSincere";
	public static final String URL_getSincereCommentsByID = URL_BASE+ "/index.php/api_sincere/getSincereCommentsByID";
	public static final String URL_insertSincereComment = URL_BASE+ "/index.php/api_sincere/insertSincereComment";	
	public static final String URL_deleteSincere = URL_BASE+ "/index.php/api_sincere/deleteSincere";
	public static final String URL_deleteVideo = URL_BASE+ "/index.php/api_video/deleteVideo";	
	public static final String URL_setSincereStatus = URL_BASE+ "/index.php/api_sincere/setSincereStatus";
	public static final String URL_setVideoStatus = URL_BASE+ "/index.php/api_video/setVideoStatus";
	public static final String URL_insertVideoLike = URL_BASE+ "/index.php/api_video/insertVideoLike";	
	public static final String URL_insertVideoPay = URL_BASE+ "/index.php/api_video/insertVideoPay";
	public static final String URL_getPaidProgram = URL_BASE+ "/index.php/api_pay/getPaidProgram";
	public static final String URL_getMyTimelyNotice = URL_BASE+ "/index.php/api_me/getMyTimelyNotice";	
	public static final String URL_INSERTVIDEOCOMMENT = URL_BASE+ "/index.php/api_video/insertVideoComment";
	public static final String URL_getAppointMentList = URL_BASE+ "/index.php/api_member_account/getAppointMentList";
	public static final String URL_sayHello = URL_BASE+ "/index.php/api_me/sayHello";
	public static final String URL_CHECKVERSIONUPDATE = URL_BASE+ "/index.php/api_main/checkVersionUpdate";	
	public static final String URL_EVER_COMMENT = URL_BASE+ "/index.php/api_main/api_ever_comment";
	public static final String URL_freeCollectCoins = URL_BASE+ "/index.php/api_me/freeCollectCoins";
	public static final String URL_isFreeCollectCoins = URL_BASE+ "/index.php/api_me/isFreeCollectCoins";
	public static final String URL_GETORDERNUM = URL_BASE+ "/index.php/api_pay/getOrderNum";	
	public static final String URL_GETFREECREDIT = URL_BASE+ "/index.php/api_pay/getFreeCredit";
	public static final String URL_GETVOICESENDCASEID = URL_BASE+ "/index.php/api_vip/getVoiceSendCaseID";
	public static final String URL_LOGIN_NEW= URL_BASE+ "/index.php/api_member_account/login_v2";
	public static final String URL_RIGISTER_NEW= URL_BASE+ "/index.php/api_member_account/register_v6";

	public static final String URL_CONFIRMAUTHSMS= URL_BASE+ "/index.php/api_member_account/confirmAuthSms";
	public static final String URL_SENDAUTHSMS= URL_BASE+ "/index.php/api_member_account/sendAuthSms";
	/**
	 * Endpoints for sending error reports back to the server. The two sit under different
	 * controllers.
	 */
	public static final String URL_COLLECT_SIP_ERRORS = URL_BASE
			+ "/index.php/api_logs/collect_sip_errors";
	public static final String URL_COLLECT_APP_ERRORS = URL_BASE
			+ "/index.php/api_main/uploadLog";
	
	/**
	 * Action strings for in-app broadcasts. A sender and its receivers match only on the exact
	 * text, so renaming one here changes both sides together. The "com.lorlevo.app." prefix keeps
	 * them apart from other apps' actions.
	 */
	public static final String ACTION_LOADING_OK = "com.lorlevo.app.loading.ok";// loading界面加载完成
	public static final String ACTION_LIKE_OP = "com.lorlevo.app.like_op";// 喜欢的动作
	public static final String ACTION_TIME_CHANGED = "com.lorlevo.app.time_changed";// 改变时间
	public static final String ACTION_DELETE_RECORD_AUDIO = "com.lorlevo.app.delete_record_audio";// 删除声音
	public static final String ACTION_SIP_REGISTER_FAILED = "com.lorlevo.app.sip_register_failed";// sip注册失败
	public static final String ACTION_SIP_REGISTER_SUCCESS = "com.lorlevo.app.sip_register_success";// sip注册成功
	public static final String ACTION_POST_COLLECT = "com.lorlevo.app.post_collect";// 收藏文章
	public static final String ACTION_POST_UNCOLLECT = "com.lorlevo.app.post_uncollect";// 取消收藏文章
	public static final String ACTION_REFRESH_NOTES_NUM = "com.lorlevo.app.refresh_note_num";// 刷新消息数量
	public static final String ACTION_MSG_NOTICE = "com.lorlevo.app.msg_notice";
	public static final String ACTION_REFRESH_CHATPOINT = "com.lorlevo.app.refresh_chatpoint";// 刷新聊天状态
	public static final String ACTION_REFRESH_SLIDINGMENU = "com.lorlevo.app.refresh_slidingmenu";// 刷新侧滑菜单
	public static final String ACTION_REFRESH_FMFINEINFO = "com.lorlevo.app.refresh_fm_fine_info";// 刷新精华列表
	public static final String ACTION_FAVORITE_USER = "com.lorlevo.app.favorite_user";
	public static final String ACTION_UNFAVORITE_USER = "com.lorlevo.app.unfavorite_user";
	public static final String ACTION_CHANNEL_TAB = "com.lorlevo.app.channel_tab";// FM分类标签
	/**
	 * Differs from ACTION_CHANNEL_TAB only by its suffix. Because matching is on the exact text, a
	 * receiver registered for one of them never sees the other.
	 */
	public static final String ACTION_CHANNEL_TAB_SELECT = "com.lorlevo.app.channel_tab_select";
	public static final String ACTION_SEEN_TIME = "com.lorlevo.app.seen_time";
	public static final String ACTION_RADIO_DISPLAY = "com.lorlevo.app.radio_display";
	public static final String ACTION_FM_SORT = "com.lorlevo.app.fm_sort";
	public static final String ACTION_POSTINFO = "com.lorlevo.app.postinfo";

	/**
	 * A compile-time constant, so code that reads it gets the value 5 copied in when that code is
	 * compiled.
	 */
	public static final int SEEN_TIME_SECODE = 5; // 间隔的时间
	/**
	 * HIDE and OPEN are both the string N, like VERSION_IS_CONTINENTAL. As final fields they act
	 * as build-time switches, not run-time settings.
	 */
	public static final String HIDE = "N";// 判断是否显示赠送礼物Emoji
	public static final String OPEN = "N";// 判断是否开启了文件封包的机制
	/**
	 * This field, buySeconds and orderNumber are plain static fields shared by the whole process.
	 * They start at 0, 0 and null, and each keeps the last value any code wrote until the process
	 * ends.
	 */
	public static int transactionAmount = 0; // 金额
	public static int buySeconds = 0; // 点数
	/**
	 * Readers see null here until some code assigns an order number.
	 */
	public static String orderNumber = null; // 系统订单号
	/**
	 * Unlike the tailor paths below, this and the copy path are not final, so any code can point
	 * them elsewhere at run time. Their starting values are fixed from RECORD when the class is
	 * initialized.
	 */
	public static String TEMP_RECORD_FILE = RECORD + "/record.mp3"; // 录音临时路径
	public static String TEMP_RECORD_FILE_COPY = RECORD + "/record_copy.mp3"; // 录音拷贝路径
	/**
	 * Both tailor files sit in RECORD beside the temporary recording. Being final, they cannot be
	 * redirected at run time.
	 */
	public static final String TEMP_TAILOR_FILE_1 = RECORD + "/tailor1.mp3"; // 剪切后文件路径1

	public static final String TEMP_TAILOR_FILE_2 = RECORD + "/tailor2.mp3"; // 剪切后文件路径2
	
	/**
	 * An instance method on an otherwise static class, so a caller needs an AppConfig object to
	 * reach it. It returns nothing. The outcome of the request is seen only inside the listener
	 * passed to HttpUtil.send, where the reply is parsed as JSON and its integer code field is
	 * read.
	 */
	public void setVideoStatus() {
		// A fresh entity is built on each call, so no request body is shared between calls.
		MyMultipartEntity mHttpPostEntity = new MyMultipartEntity();
		
		mHttpPostEntity.addPart("", "");
		HttpUtil httpUtil = new HttpUtil();
		// The multipart entity becomes the POST body, and HttpRequest.HttpMethod comes from the
		// xUtils library. The listener is the only way the reply text or a failure message comes
		// back.
		httpUtil.send(HttpRequest.HttpMethod.POST, URL_setVideoStatus, mHttpPostEntity,
				new OnHttpLoadListener() {

					@Override
					public void onSuccess(String result) {
						try {
							// The JSONObject constructor throws JSONException when result is not
							// the text of a JSON object. getInt throws it when code is missing or
							// cannot be read as an int. A numeric string such as 1 is accepted and
							// a number such as 1.5 is truncated to 1, but text such as abc throws.
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
						} catch (JSONException e) {
							// Both kinds of parse error end up here and are only printed as a
							// stack trace. Nothing reaches the caller of setVideoStatus.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg) {

					}
				});
	}
	
}

/*
 * Holds the endpoint addresses used by the app's HTTP layer. Every public constant appends an
 * action path to the private TextUrl base, so all of these requests go to one host. Callers such
 * as JsonRunnable and UploadFileThread receive one of these strings as their url. Because each one
 * is a static final String built only from constants, Java inlines its value into every class that
 * reads it. A change here therefore takes effect only after those classes are recompiled.
 */
package com.ws.pangayi.http;

public class HttpConstant {
	private static final String ProductUrl = "https://app.homecare.example/Api";
	/**
	 * Base for every public constant below, so changing it retargets all endpoints at once; it
	 * must be declared before them because they are built from it at class initialisation.
	 */
	private static final String TextUrl = "https://web.homecare.example/APPAPI";
	public static final String GetUserInfoUrl=TextUrl+"/user.info";
	public static final String LoginUrl = TextUrl + "/login";
	public static final String RegisterUrl = TextUrl + "/register";
	public static final String ProfectInfoUrl = TextUrl
			+ "/register.info";
	public static final String RecommendUrl = TextUrl
			+ "/shop.recommend";
	public static final String AllRecommendUrl = TextUrl+"/shop.all";
	public static final String GetCodeUrl = TextUrl + "/register.getcode";
	public static final String SearchCardUrl = TextUrl + "/search.card";
	public static final String ResetPwdUrl = TextUrl+"/findpassword";
	public static final String GetReCodeUrl = TextUrl+"/findpassword.getcode";
	public static final String SearchQuickUrl = TextUrl+"/search.quick";
	/**
	 * This address already carries a query string, so any extra query parameters added to it must
	 * be joined with an ampersand rather than a question mark.
	 */
	public static final String UpdatePhotoUrl = TextUrl+"/photo.asmx?op=AddPhoto";
	public static final String SearchPersonUrl = TextUrl+"/search.housekeeper";
	public static final String GetPositionUrl = TextUrl+"/data.district";
	public static final String getBannerUrl = TextUrl+"/data.banner";
	public static final String alipay = TextUrl+"/epay.alipay.app";
	public static final String SetMessagesReadUrl=TextUrl+"/msg.setread";
	
	//预约
	public static final String UpdataPrepareUrl=TextUrl+"/reservate";
	public static final String GetWorkTypeUrl=TextUrl+"/reservate.jobsalary";
	public static final String PiPeiPrepareUrl=TextUrl+"/reservate.confirm";
	//会员中心
	public static final String OrdersUnderPrepareUrl = TextUrl+"/user.mybillbyrid";
	public static final String MyAYiUrl = TextUrl+"/user.housekeepers";
	public static final String GetAttentionsUrl=TextUrl+"/user.attentions";
	public static final String GetMessagesUrl=TextUrl+"/user.messages";
	public static final String MyBillUrl=TextUrl+"//user.mybill";
	public static final String BillDetailUrl=TextUrl+"//bill.code";
	public static final String MyOrderUrl=TextUrl+"/user.reservates";
	public static final String AddNewAddressUrl=TextUrl+"/addr.add";
	public static final String EditAddressUrl=TextUrl+"/addr.update";
	public static final String DeleteAddressUrl=TextUrl+"/addr.delete";
	public static final String SetDefaultAddressUrl=TextUrl+"/addr.setdefault";
	public static final String UpdateUrl =TextUrl+"/version.android";
	public static final String MyCommendUrl=TextUrl+"/user.comments";
	public static final String CancelCollectUrl=TextUrl+"/attention.cancel";
	public static final String ToCollectUrl=TextUrl+"/attention.add";
	public static final String CancelPrepareUrl=TextUrl+"/reservate.cancel";
	public static final String PrepareDetailUrl=TextUrl+"/reservate.info";
    public static final String ShopCommendUrl=TextUrl+"/comment.shopinfo";

}

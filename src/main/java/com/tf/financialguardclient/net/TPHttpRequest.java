/*
 * Wraps a Retrofit 1 RestAdapter in a process-wide client for a web service of users, reports,
 * messages, orders and financial groups. Each public method forwards its arguments, sometimes with
 * fixed extra values, to the matching method of the nested RequsetApi interface, which Retrofit
 * turns into an HTTP call under API_URL. Calls run asynchronously, and their outcome reaches the
 * caller only through the supplied Callback, typed with Result, CommonResult or PagingResultData.
 * The adapter, the generated proxy and the singleton live in static fields. getInstence fills them
 * on first use and restTPHttpRequest rebuilds them, so getInstence must run before any request
 * method.
 */
package com.tf.financialguardclient.net;

import com.tf.financialguardclient.bean.CatchinfoVo;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.CusOrder;
import com.tf.financialguardclient.bean.CusOrderVo;
import com.tf.financialguardclient.bean.FinancialGroupProductsVo;
import com.tf.financialguardclient.bean.FinancialGroupSimpleVo;
import com.tf.financialguardclient.bean.FinancialGroupVo;
import com.tf.financialguardclient.bean.FinancialProductsVo;
import com.tf.financialguardclient.bean.MsgTabVo;
import com.tf.financialguardclient.bean.PagingResultData;
import com.tf.financialguardclient.bean.RankingList;
import com.tf.financialguardclient.bean.ReportRecordVo;
import com.tf.financialguardclient.bean.Result;
import com.tf.financialguardclient.bean.StrFinancialGroupVo;
import com.tf.financialguardclient.bean.UserInfoVo;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Holds no instance state: every instance method reads the static requsetApi, so all instances
 * share one proxy and one endpoint.
 */
public class TPHttpRequest {

    /**
     * Assigned only inside getInstence's initialization branch and used there solely to create
     * requsetApi.
     */
    private static RestAdapter restAdapter;
    public static String ADDRESS = "http://203.0.113.1:8081";
    /**
     * Resolved once, at class initialization, from the tf.api.url system property, with the
     * built-in endpoint used when the property is unset. Nothing here reassigns it, so later
     * changes to the property are not seen. RequsetApi paths are appended to it, e.g.
     * /services/user/regist.
     */
    private static String API_URL = System.getProperty("tf.api.url", "http://203.0.113.1:8090/TFFinanceSafeWebService");
    /**
     * Null until getInstence first runs, and null again at the start of restTPHttpRequest;
     * getInstence uses it as its only initialized flag.
     */
    private static TPHttpRequest httpRequest;
    /**
     * Retrofit proxy shared by every request method; if getInstence has never run it is null, and
     * any request method throws NullPointerException.
     */
    private static RequsetApi requsetApi;

    /**
     * Lazily creates the singleton together with its adapter and proxy; later calls return the
     * same object without touching the adapter.
     */
    public static TPHttpRequest getInstence() {
        // All three statics are assigned inside this branch, so this one check decides whether the
        // adapter and proxy are built again.
        if (httpRequest == null) {
            httpRequest = new TPHttpRequest();
            // Only the endpoint is configured, so the HTTP client, JSON converter and callback
            // executor are Retrofit's defaults.
            restAdapter = new RestAdapter.Builder().setEndpoint(API_URL).build();
            // create reads RequsetApi's annotations and returns a proxy; Retrofit requires each
            // asynchronous method to return void and end with a Callback, which every method there
            // does.
            requsetApi = restAdapter.create(RequsetApi.class);
        }
        return httpRequest;
    }

    /**
     * Rebuilds the adapter and proxy against API_URL. Instances obtained earlier see the new proxy
     * too, because request methods read the static field rather than anything held per instance.
     */
    public void restTPHttpRequest() {
        // Clearing the reference is what drives getInstence into its initialization branch;
        // without it the call below would return the old instance with the old proxy.
        httpRequest = null;
        getInstence();
    }

    /**
     * 获取全部金融异常信息
     */
    public void getAnReportRecordHis(String userName, int curPage, int pageUtil, Callback<CommonResult<PagingResultData<ReportRecordVo>>> callback) {
        // The int page values are boxed to the interface's Integer parameters; the call returns at
        // once, and the page of ReportRecordVo arrives later in callback.
        requsetApi.getAnReportRecordHis(userName, curPage, pageUtil, callback);
    }

    /**
     * 用户反馈
     */
    public void userFeedback(long userId, String token, String fbText, String imgsUrl, Callback<Result> callBack) {
        // All four values go out as URL query parameters; imgsUrl is passed as one string value,
        // exactly as given.
        requsetApi.userFeedback(userId, token, fbText, imgsUrl, callBack);
    }

    /**
     * 删除我的发布
     */
    public void delReportRecord(long userId, String token, long rpId, Callback<Result> callBack) {
        // The primitive userId and rpId are boxed into the interface's Long parameters, so both
        // are always present in the query.
        requsetApi.delReportRecord(userId, token, rpId, callBack);
    }

    /**
     * 删除我的消息
     */
    public void delMsgTab(long userId, String token, long msgId, Callback<Result> callBack) {
        // Same boxing as delReportRecord; msgId is sent under the key msgId.
        requsetApi.delMsgTab(userId, token, msgId, callBack);
    }

    /**
     * 用户注册
     */
    public void requestRegister(String userName, String userPasswd, String smsCode, Callback<Result> callback) {
        // userPasswd is sent under the query key passwd, alongside userName and smsCode.
        requsetApi.requestRegister(userName, userPasswd, smsCode, callback);
    }

    /**
     * 用户登录
     */
    public void requestLogin(String userName, String userPasswd, String udid, Callback<CommonResult<UserInfoVo>> callback) {
        // Adds clientType 1 as a short, which is rendered in the query as the text 1;
        // requestSequenceLogin sends the same value as an int.
        requsetApi.requestLogin(userName, userPasswd, (short) 1, udid, callback);
    }

    /**
     * 提交异常记录(客户端已经注册的)
     */
    public void saveReportRecord(long userId, String _token, String longitudeStr, String laitudeStr, String imgs, String comment, String clientAddr, String keyWords, int reportType, String name, String identification, String clientHash, Callback<Result> callback) {
        // Arguments are positional: clientAddr becomes the query key addr, and the coordinates
        // travel as strings under longitude and laitude. The route is saveReprotRecord, which must
        // match the server path as written.
        requsetApi.saveReportRecord(userId, _token, longitudeStr, laitudeStr, imgs, comment, clientAddr, keyWords, reportType, name, identification, clientHash, callback);
    }

    /**
     * 提交异常记录(fcId为填报机构id)
     */
    public void saveReportRecordNew(long userId, String token, String longitudeStr, String laitudeStr, String imgs, String comment, String clientAddr, String keyWords, int reportType, Long fcId, Callback<Result> callback) {
        // fcId is a Long here but a long in the interface, so it is unboxed; a null fcId throws
        // NullPointerException before any request is made.
        requsetApi.saveReportRecordNew(userId, token, longitudeStr, laitudeStr, imgs, comment, clientAddr, keyWords, reportType, fcId, callback);
    }

    /**
     * 提交异常记录(客户端未注册的)
     */
    public void saveReportRecordNoRegist(String identity, String clientId, String longitudeStr, String laitudeStr, String imgs, String comment, String clientAddr, String keyWords, int reportType, String name, String identification, String clientHash, Callback<Result> callback) {
        // Adds clientType 1. identity and clientId take the place of userId and token, and the
        // request goes to a /services/user/ path rather than /services/userManager/; the other
        // fields match saveReportRecord.
        requsetApi.saveReportRecordNoRegist(identity, clientId, longitudeStr, laitudeStr, imgs, comment, clientAddr, keyWords, reportType, name, identification, clientHash, (short) 1, callback);
    }

    /**
     * 获取全部报警信息
     */
    public void getCatchinfoVos(long userId, String token, Callback<CommonResult<List<CatchinfoVo>>> callback) {
        // The wrapper and proxy names differ: the proxy method is catchinfoVos, which posts to
        // /services/userManager/catchinfo and delivers a list of CatchinfoVo.
        requsetApi.catchinfoVos(userId, token, callback);
    }

    /**
     * 设置报警信息已读
     */
    public void sendReaded(long userId, String token, String rpId, Callback<Result> callBack) {
        // rpId is a String here, unlike the numeric rpId of delReportRecord, so the caller's text
        // is sent unchanged; the proxy method is isRead.
        requsetApi.isRead(userId, token, rpId, callBack);
    }

    /**
     * 查询相关风险提醒
     */
    public void getMsgTab(long userId, String token, short msgType, int curPage, int pageUtil, Callback<CommonResult<PagingResultData<MsgTabVo>>> callBack) {
        // msgType is a short, forwarded unchanged with the paging values; userId is boxed to the
        // interface's Long.
        requsetApi.getMsgTab(userId, token, msgType, curPage, pageUtil, callBack);
    }

    /**
     * 通过机构Id查询机构产品(金融机构icon)
     */
    public void findFinancialGroupProductsByGroupId(Long id, Callback<CommonResult<List<FinancialGroupProductsVo>>> callBack) {
        // id is sent under the key groupId; both sides are Long, so no unboxing happens here.
        requsetApi.findFinancialGroupProductsByGroupId(id, callBack);
    }

    /**
     * 查询全部金融机构信息地图展示
     */
    public void findFinancialGroup(Callback<CommonResult<List<FinancialGroupVo>>> callback) {
        // One of three GET calls; it sends no parameters and returns the list of FinancialGroupVo
        // from the response.
        requsetApi.findFinancialGroup(callback);
    }

    /**
     * 评估
     */
    public void setReportRecordScore(Long userId, String _token, String reportRecordId, short score, Callback<Result> callBack) {
        // score is a short, so callers need a cast, e.g. (short) 5; reportRecordId is passed as
        // text.
        requsetApi.setReportRecordScore(userId, _token, reportRecordId, score, callBack);
    }

    /**
     * 积分排名前十查询
     */
    public void getRankingListTopTen(Callback<CommonResult<List<RankingList>>> callBack) {
        // Parameterless GET; the result is a list of RankingList entries, while
        // getRankingListUserSite returns a single one.
        requsetApi.getRankingListTopTen(callBack);
    }

    /**
     * 我的积分排名获取
     */
    public void getRankingListUserSite(@Query("userId") String userId, @Query("token") String token, Callback<CommonResult<RankingList>> callBack) {
        // The @Query annotations on this wrapper have no effect, because Retrofit reads only
        // RequsetApi; userId is a String here, unlike most calls.
        requsetApi.getRankingListUserSite(userId, token, callBack);
    }

    /**
     * 发送注册验证码
     */
    public void requestGetRegisterCode(String target, Callback<Result> callback) {
        // Shares /services/common/sendCode with requestGetForgetCode; the two differ only in the
        // categoay value, 91 here and 92 there.
        requsetApi.requestSendCode(target, (short) 91, callback);
    }

    /**
     * 手势密码登录
     */
    public void requestSequenceLogin(String userName, String loginSequence, String udid, Callback<CommonResult<UserInfoVo>> callback) {
        // clientType is the int 1 rather than a short, but both render as 1 in the query string,
        // so both login calls send the same clientType.
        requsetApi.sequenceLogin(userName, loginSequence, 1, udid, callback);
    }

    /**
     * 获取用户信息
     */
    public void findUserInfo(long userId, String token, Callback<CommonResult<UserInfoVo>> callback) {
        // Returns the profile as a CommonResult of UserInfoVo, the same type both login calls
        // return.
        requsetApi.findUserInfo(userId, token, callback);
    }

    /**
     * 智能推荐
     */
    public void recommendFinancialProducts(long userId, String keyWords, Callback<CommonResult<List<FinancialProductsVo>>> callBack) {
        // Sends only userId and keyWords, with no token, to a /services/user/ path.
        requsetApi.recommendFinancialProducts(userId, keyWords, callBack);
    }

    /**
     * 设置ClientId
     */
    public void updateClientId(long userId, String token, String clientId, Callback<Result> callback) {
        // Adds clientType 1, the same fixed value used by the login calls.
        requsetApi.updateClientId(userId, token, clientId, (short) 1, callback);
    }

    /**
     * 获取个人举报历史列表
     */
    public void getReportRecordHis(long userId, String token, int curPage, int pageUtil, Callback<CommonResult<PagingResultData<ReportRecordVo>>> calolBack) {
        // Same paging pass-through as getAnReportRecordHis, but selected by userId and token
        // instead of userName.
        requsetApi.getReportRecordHis(userId, token, curPage, pageUtil, calolBack);
    }

    /**
     * 获取用户金融商品收藏信息
     */
    public void getUserFavorite(long userId, String token, Callback<CommonResult<List<FinancialProductsVo>>> callBack) {
        // Returns favorites as a list of FinancialProductsVo, the same element type
        // recommendFinancialProducts delivers.
        requsetApi.getUserFavorite(userId, token, callBack);
    }

    /**
     * 添加收藏
     */
    public void addFavorite(long userId, String token, int category, long resId, Callback<Result> callBack) {
        // The caller chooses category here, while cancelFavorite always sends category 1.
        requsetApi.addFavorite(userId, token, category, resId, callBack);
    }

    /**
     * 取消收藏
     */
    public void cancelFavorite(long userId, String token, long resId, Callback<Result> callBack) {
        // Fixes category to 1, whatever category was used in addFavorite.
        requsetApi.cancelFavorite(userId, token, 1, resId, callBack);
    }

    /**
     * 举报信息查询
     */
    public void findReportRecordById(long prId, Callback<CommonResult<ReportRecordVo>> callBack) {
        // prId is sent under the query key rpId, and no token is needed.
        requsetApi.findReportRecordById(prId, callBack);
    }

    /**
     * 发送忘记密码验证码
     */
    public void requestGetForgetCode(String target, Callback<Result> callback) {
        // Same endpoint as requestGetRegisterCode, with categoay 92.
        requsetApi.requestSendCode(target, (short) 92, callback);
    }

    /**
     * 找回密码
     */
    public void requestForgetPassword(String userName, String smsCode, String newPasswd, Callback<Result> callback) {
        // Posts to forgotPasswd with userName, smsCode and newPasswd, and no userId or token.
        requsetApi.requestForgetPassword(userName, smsCode, newPasswd, callback);
    }

    /**
     * 更改密码
     */
    public void requestModifyPassword(long userId, String _token, String oldPwd, String newPwd, Callback<Result> callback) {
        // Maps to the proxy's updateLoginPwd; the old and new passwords are both sent as query
        // parameters.
        requsetApi.updateLoginPwd(userId, _token, oldPwd, newPwd, callback);
    }

    /**
     * 加载地图机构
     */
    public void findFinancialGroupByPosition(double longitude, double laitude, double area, Callback<CommonResult<List<StrFinancialGroupVo>>> callBack) {
        // Coordinates and area are doubles converted to text, so an area of 2 is sent as 2.0, not
        // 2; latitude goes under the key laitude.
        requsetApi.findFinancialGroupByPosition(longitude, laitude, area, callBack);
    }

    /**
     * 创建充值订单
     */
    public void createCusOrder(Long userId, String token, double orderPrice, Callback<CommonResult<CusOrder>> callBack) {
        // The wrapper and proxy names differ: this posts to createCusOrderForRecharge. orderPrice
        // is a double, so 10 is sent as 10.0.
        requsetApi.createRechargeCusOrder(userId, token, orderPrice, callBack);
    }

    /**
     * 充值
     */
    public void payForCusOrder(Long userId, String token, String orderNo, double amount, Callback<Result> callBack) {
        // amount is a double and is rendered like orderPrice, e.g. 10.0; orderNo is forwarded as a
        // String.
        requsetApi.payForCusOrder(userId, token, orderNo, amount, callBack);
    }

    /**
     * 查询搜索信息
     */
    public void search(Long userId, String token, String keyWords, String keyCode, Callback<CommonResult<List<Object>>> callBack) {
        // The result is typed as a list of Object, so elements are left as the generic values the
        // default converter builds, not bound to a bean class.
        requsetApi.search(userId, token, keyWords, keyCode, callBack);
    }

    /**
     * 创建消费订单
     */
    public void creatConsumeOrderNo(Long userId, String token, String keyCode, Callback<CommonResult<CusOrder>> callback) {
        // Posts to createCusOrderForConsume with keyCode and returns a CusOrder.
        requsetApi.creatConsumeOrderNo(userId, token, keyCode, callback);
    }

    /**
     * 查询搜索信息时所调用的消费一次获取详细数据
     */
    public void check(Long userId, String token, String keyWords, String findType, String keyCode, String orderNo, Callback<CommonResult<List<Object>>> callBack) {
        // Takes orderNo together with the keyWords and keyCode that search also uses; like search,
        // it delivers a list of Object.
        requsetApi.check(userId, token, keyWords, findType, keyCode, orderNo, callBack);
    }

    /**
     * 查询充值和消费记录
     */
    public void getCusOrderHis(Long userId, String token, int curPage, int pageUtil, Callback<CommonResult<PagingResultData<CusOrderVo>>> callBack) {
        // Paging values are forwarded unchanged, and entries arrive as CusOrderVo.
        requsetApi.getCusOrderHis(userId, token, curPage, pageUtil, callBack);
    }

    /**
     * 取消订阅
     */
    public void cancelConcern(@Query("userId") Long userId, @Query("token") String token, @Query("rpId") Long rpId, Callback<Result> callBack) {
        // The @Query annotations here are ignored; the Long arguments reach Long proxy parameters
        // without unboxing.
        requsetApi.cancelConcern(userId, token, rpId, callBack);
    }

    /**
     * 予以订阅
     */
    public void addConcern(@Query("userId") Long userId, @Query("token") String token, @Query("rpId") Long rpId, Callback<Result> callBack) {
        // userId and rpId are Long here but long on the proxy, so a null in either throws
        // NullPointerException during unboxing, before any request is sent.
        requsetApi.addConcern(userId, token, rpId, callBack);
    }

    /**
     * 根据userid查询订阅列表
     */
    public void getFinancialGroupByUser(@Query("userId") Long userId, @Query("token") String token, Callback<CommonResult<List<FinancialGroupSimpleVo>>> callBack) {
        // Unboxes userId into the proxy's long parameter, so a null userId throws
        // NullPointerException; this is one of the three GET calls.
        requsetApi.getFinancialGroupByUser(userId, token, callBack);
    }

    interface RequsetApi {

        /**
         * 获取全部金融异常信息
         */
        @POST("/services/user/getAnReportRecordHis")
        void getAnReportRecordHis(@Query("userName") String userName, @Query("curPage") Integer curPage, @Query("pageUtil") Integer pageUtil, Callback<CommonResult<PagingResultData<ReportRecordVo>>> callback);

        /**
         * 用户反馈
         */
        @POST("/services/userManager/userFeedback")
        void userFeedback(@Query("userId") long userId, @Query("token") String token, @Query("fbText") String fbText, @Query("imgsUrl") String imgsUrl, Callback<Result> callback);

        /**
         * 删除我的发布
         */
        @POST("/services/userManager/delReportRecord")
        void delReportRecord(@Query("userId") Long userId, @Query("token") String token, @Query("rpId") Long rpId, Callback<Result> callback);

        /**
         * 删除我的消息
         */
        @POST("/services/userManager/delMsgTab")
        void delMsgTab(@Query("userId") Long userId, @Query("token") String token, @Query("msgId") Long msgId, Callback<Result> callback);

        /**
         * 用户注册
         */
        @POST("/services/user/regist")
        void requestRegister(@Query("userName") String userName, @Query("passwd") String passwd, @Query("smsCode") String smsCode, Callback<Result> callBack);

        /**
         * 用户登录
         */
        @POST("/services/user/phoneLogin")
        void requestLogin(@Query("userName") String userName, @Query("passwd") String passwd, @Query("clientType") short clientType, @Query("udid") String udid, Callback<CommonResult<UserInfoVo>> callBack);

        /**
         * 提交异常记录(客户端已经注册的)
         */
        @POST("/services/userManager/saveReprotRecord")
        void saveReportRecord(@Query("userId") long userId, @Query("token") String token, @Query("longitude") String longitudeStr, @Query("laitude") String laitudeStr, @Query("imgs") String imgs, @Query("comment") String comment, @Query("addr") String addr, @Query("keyWords") String keyWords, @Query("reportType") int reportType, @Query("name") String name, @Query("identification") String identification, @Query("clientHash") String clientHash, Callback<Result> callback);

        /**
         * 提交异常记录(客户端已经注册的,fcId为填报机构id)
         */
        @POST("/services/userManager/saveReprotRecordNew")
        void saveReportRecordNew(@Query("userId") long userId, @Query("token") String token, @Query("longitude") String longitudeStr, @Query("laitude") String laitudeStr, @Query("imgs") String imgs, @Query("comment") String comment, @Query("addr") String addr, @Query("keyWords") String keyWords, @Query("reportType") int reportType, @Query("fcId") long fcId, Callback<Result> callback);

        /**
         * 提交异常记录(客户端未注册的)
         */
        @POST("/services/user/saveReprotRecordNoRegist")
        void saveReportRecordNoRegist(@Query("identity") String identity, @Query("clientId") String clientId, @Query("longitude") String longitudeStr, @Query("laitude") String laitudeStr, @Query("imgs") String imgs, @Query("comment") String comment, @Query("addr") String addr, @Query("keyWords") String keyWords, @Query("reportType") int reportType, @Query("name") String name, @Query("identification") String identification, @Query("clientHash") String clientHash, @Query("clientType") short clientType, Callback<Result> callback);

        /**
         * 获取全部报警信息
         */
        @POST("/services/userManager/catchinfo")
        void catchinfoVos(@Query("userId") long userId, @Query("token") String token, Callback<CommonResult<List<CatchinfoVo>>> callBack);

        /**
         * 设置报警信息已读
         */
        @POST("/services/userManager/isRead")
        void isRead(@Query("userId") long userId, @Query("token") String token, @Query("rpId") String rpId, Callback<Result> callback);

        /**
         * 查询相关风险提醒
         */
        @POST("/services/userManager/getMsgTab")
        void getMsgTab(@Query("userId") Long userId, @Query("token") String token, @Query("msgType") short msgType, @Query("curPage") int curPage, @Query("pageUtil") int pageUtil, Callback<CommonResult<PagingResultData<MsgTabVo>>> callBack);

        /**
         * 通过机构Id查询机构产品(金融机构icon)
         */
        @POST("/services/user/findFinancialGroupProductsByGroupId")
        void findFinancialGroupProductsByGroupId(@Query("groupId") Long groupId, Callback<CommonResult<List<FinancialGroupProductsVo>>> callBack);

        /**
         * 查询全部金融机构信息地图展示
         */
        @GET("/services/user/findFinancialGroup")
        void findFinancialGroup(Callback<CommonResult<List<FinancialGroupVo>>> callBack);

        /**
         * 评估
         */
        @POST("/services/userManager/setReportRecordScore")
        void setReportRecordScore(@Query("userId") Long userId, @Query("token") String token, @Query("reportRecordId") String reportRecordId, @Query("score") short score, Callback<Result> callBack);

        /**
         * 积分排名前十查询
         */
        @GET("/services/user/getRankingListTopTen")
        void getRankingListTopTen(Callback<CommonResult<List<RankingList>>> callBack);

        /**
         * 我的积分排名获取
         */
        @POST("/services/userManager/getRankingListUserSite")
        void getRankingListUserSite(@Query("userId") String userId, @Query("token") String token, Callback<CommonResult<RankingList>> callBack);

        /**
         * 发送获取验证码
         */
        @POST("/services/common/sendCode")
        void requestSendCode(@Query("target") String target, @Query("categoay") Short categoay, Callback<Result> callback);

        /**
         * 手势密码登录
         */
        @POST("/services/user/sequenceLogin")
        void sequenceLogin(@Query("userName") String _userName, @Query("loginSequence") String _loginSequence, @Query("clientType") int clientType, @Query("udid") String udid, Callback<CommonResult<UserInfoVo>> callback);

        /**
         * 获取用户信息
         */
        @POST("/services/userManager/findUserInfo")
        void findUserInfo(@Query("userId") long userId, @Query("token") String token, Callback<CommonResult<UserInfoVo>> callback);

        /**
         * 智能推荐
         */
        @POST("/services/user/recommendFinancialProducts")
        void recommendFinancialProducts(@Query("userId") long _userId, @Query("keyWords") String keyWords, Callback<CommonResult<List<FinancialProductsVo>>> callBack);

        /**
         * 设置ClientId
         */
        @POST("/services/userManager/updateClientId")
        void updateClientId(@Query("userId") long userId, @Query("token") String token, @Query("clientId") String clientId, @Query("clientType") short clientType, Callback<Result> callback);

        /**
         * 获取个人举报历史列表
         */
        @POST("/services/userManager/getReportRecordHis")
        void getReportRecordHis(@Query("userId") long userId, @Query("token") String token, @Query("curPage") int curPage, @Query("pageUtil") int pageUtil, Callback<CommonResult<PagingResultData<ReportRecordVo>>> callBack);

        /**
         * 获取用户金融商品收藏信息
         */
        @POST("/services/userManager/getUserFavorite")
        void getUserFavorite(@Query("userId") long userId, @Query("token") String token, Callback<CommonResult<List<FinancialProductsVo>>> callBack);

        /**
         * 添加收藏
         */
        @POST("/services/userManager/addFavorite")
        void addFavorite(@Query("userId") long userId, @Query("token") String token, @Query("category") int category, @Query("resId") long resId, Callback<Result> callBack);

        /**
         * 取消收藏
         */
        @POST("/services/userManager/cancelFavorite")
        void cancelFavorite(@Query("userId") long userId, @Query("token") String token, @Query("category") int category, @Query("resId") long resId, Callback<Result> callBack);

        /**
         * 举报信息查询
         */
        @POST("/services/user/findReportRecordById")
        void findReportRecordById(@Query("rpId") long rpId, Callback<CommonResult<ReportRecordVo>> callBack);

        /**
         * 找回密码
         */
        @POST("/services/user/forgotPasswd")
        void requestForgetPassword(@Query("userName") String userName, @Query("smsCode") String smsCode, @Query("newPasswd") String newPasswd, Callback<Result> callback);

        /**
         * 修改密码
         */
        @POST("/services/userManager/updateLoginPwd")
        void updateLoginPwd(@Query("userId") long _userId, @Query("token") String _token, @Query("oldPwd") String oldPwd, @Query("newPwd") String newPwd, Callback<Result> callback);

        /**
         * 加载地图机构
         */
        @POST("/services/user/findFinancialGroupByPosition")
        void findFinancialGroupByPosition(@Query("longitude") double longitude, @Query("laitude") double laitude, @Query("area") double area, Callback<CommonResult<List<StrFinancialGroupVo>>> callBack);

        /**
         * 创建充值订单
         */
        @POST("/services/userManager/createCusOrderForRecharge")
        public void createRechargeCusOrder(@Query("userId") Long userId, @Query("token") String token, @Query("orderPrice") double orderPrice, Callback<CommonResult<CusOrder>> callBack);

        /**
         * 充值
         */
        @POST("/services/userManager/payForCusOrder")
        public void payForCusOrder(@Query("userId") Long userId, @Query("token") String token, @Query("orderNo") String orderNo, @Query("amount") double amount, Callback<Result> callback);

        /**
         * 查询搜索信息
         */
        @POST("/services/userManager/search")
        public void search(@Query("userId") Long userId, @Query("token") String token, @Query("keyWords") String keyWords, @Query("keyCode") String keyCode, Callback<CommonResult<List<Object>>> callBack);

        /**
         * 创建消费订单
         */
        @POST("/services/userManager/createCusOrderForConsume")
        public void creatConsumeOrderNo(@Query("userId") Long userId, @Query("token") String token, @Query("keyCode") String keyCode, Callback<CommonResult<CusOrder>> callBack);

        /**
         * 查询搜索信息时所调用的消费一次获取详细数据
         */
        @POST("/services/userManager/check")
        void check(@Query("userId") Long userId, @Query("token") String token, @Query("keyWords") String keyWords, @Query("findType") String findType, @Query("keyCode") String keyCode, @Query("orderNo") String orderNo, Callback<CommonResult<List<Object>>> callBack);

        /**
         * 查询充值和消费记录
         */
        @POST("/services/userManager/getCusOrderHis")
        public void getCusOrderHis(@Query("userId") Long userId, @Query("token") String token, @Query("curPage") int curPage, @Query("pageUtil") int pageUtil, Callback<CommonResult<PagingResultData<CusOrderVo>>> callBack);

        /**
         * 取消订阅
         */
        @POST("/services/userManager/cancelConcern")
        void cancelConcern(@Query("userId") Long userId, @Query("token") String token, @Query("rpId") Long rpId, Callback<Result> callBack);

        /**
         * 予以订阅
         */
        @POST("/services/userManager/addConcern")
        void addConcern(@Query("userId") long userId, @Query("token") String token, @Query("rpId") long rpId, Callback<Result> callBack);

        /**
         * 根据userid查询订阅列表
         */
        @GET("/services/userManager/getFinancialGroupByUser")
        void getFinancialGroupByUser(@Query("userId") long userId, @Query("token") String token, Callback<CommonResult<List<FinancialGroupSimpleVo>>> callBack);
    }

}

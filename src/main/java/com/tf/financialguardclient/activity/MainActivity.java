/*
 * Runs the home screen: a full-screen map of nearby financial groups, an unread-message badge, and
 * three report buttons that lead through a tip dialog and a picture dialog to report screens.
 * Location fixes and map drags feed requestMapCommpany, whose callback replaces financialGroupVos
 * and redraws the markers through mapHandler. Each marker's z-index holds its position in that
 * list, so a marker tap can find its entry. The report flow sets reportType first, then enter()
 * fixes verifyType, which photo, from_text and the album result pass on; dismissing the picture
 * dialog resets the buttons through format(). initView starts a service and registers a receiver
 * that refreshes the badge, and onDestroy stops and unregisters them.
 */
package com.tf.financialguardclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.igexin.sdk.PushManager;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.CommonResult;
import com.tf.financialguardclient.bean.StrFinancialGroupVo;
import com.tf.financialguardclient.bean.UserInfoVo;
import com.tf.financialguardclient.common.ImageUtils;
import com.tf.financialguardclient.common.LogUtils;
import com.tf.financialguardclient.common.MyHandler;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;
import com.tf.financialguardclient.common.UIHelper;
import com.tf.financialguardclient.location.DataDAO;
import com.tf.financialguardclient.location.TFLocationAddr;
import com.tf.financialguardclient.location.TFLocationAddrCallBack;
import com.tf.financialguardclient.net.HttpCallBack;
import com.tf.financialguardclient.net.TPHttpRequest;
import com.tf.financialguardclient.service.UpDataUserInfoSevice;
import com.tf.financialguardclient.weight.PictureDialog;
import com.tf.financialguardclient.weight.TipDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * Listens to both dialogs: PictureDialog callbacks choose how to report, TipDialog callbacks
 * confirm or close, and onDismiss runs when the picture dialog closes.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements PictureDialog.PicDialogListener, DialogInterface.OnDismissListener, TipDialog.TipDialogLinstener {

    /**
     * Message codes for mapHandler; each message carries an OverlayBean, for drawing one marker or
     * for moving the map.
     */
    public static final int ADDOVERLAY = 0x1;
    public static final int MOVEMAP = 0X2;
    /**
     * Values that enter() stores in verifyType and that are sent as the verifyType extra.
     */
    public static final int VERIFY_PERSON = 0x1;
    public static final int VERIFY_COMPANY = 0x3;
    public static final int VERIFY_PRODUCT = 0x4;
    public static final int REQUEST_PHOTO_TOREPOST = 0x1;

    /**
     * Records which button opened the tip dialog; enter() reads it to choose the highlight and
     * verifyType.
     */
    enum ReportType {
        Company, Product, Event
    }

    private static int CASE_LOCATION = 003;

    private TextView messgeNum_textView;
    private TextView messageTextView;
    private TextView text_report_company;
    private TextView text_report_product;
    private TextView text_report_evevt;
    private TextView text_message_reader;
    private Button mineAddressBtn;

    private Dialog alertDialog;
    private int verifyType = VERIFY_PERSON;// 1是举报 ，3是企业认证，4是产品认证
    private ReportType reportType;
    private PictureDialog pictureDialog;
    /**
     * Folder for copies of chosen album images; onActivityResult makes sure it exists and names
     * each copy by System.currentTimeMillis() plus .jpg.
     */
    private String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/reportimage/";
    /**
     * Action that updataUserInfoReceiver listens for; registered in initView and unregistered in
     * onDestroy.
     */
    private IntentFilter updataUserInfoFilter = new IntentFilter("com.tf.financialguardclient.updatauser");
    TFLocationAddr locationAddr;
    /**
     * Nearby groups from the last non-empty result. A marker's z-index is its position in this
     * list, so the list is only replaced together with a redraw of the markers.
     */
    private List<StrFinancialGroupVo> financialGroupVos;

    private TipDialog tipDialog;
    private TextView[] bottomButton = {text_report_company, text_report_product, text_report_evevt, text_message_reader};
    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    /**
     * One icon shared by every marker that addOverlay adds.
     */
    private BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_place_normal);
    /**
     * Normal and highlighted top icons for the three report buttons, loaded in initData; enter()
     * swaps in a highlighted icon and format() restores the normal ones.
     */
    private Drawable companyIcon;
    private Drawable productIcon;
    private Drawable eventIcon;
    private Drawable companyIconHighlighted;
    private Drawable productIconHighlighted;
    private Drawable eventIconHighlighted;

    /**
     * Refreshes the unread badge each time the update-user broadcast arrives.
     */
    private BroadcastReceiver updataUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updataMessageNumView();
        }
    };

    /**
     * Map camera listener; only the end of a move is acted on.
     */
    BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Records the new center even while a request is pending, so the result callback can
            // see that the map moved and ask again.
            mapLastCenterLat = new LatLng(mapStatus.target.latitude, mapStatus.target.longitude);
            // isCanRequest is false from requestMapCommpany until its result, so drags made during
            // a pending request do not start a second one.
            if (isCanRequest && mapCurrentCenterLat != mapLastCenterLat) {
                Log.i("OP","------------拖动请求-------------------");
                requestMapCommpany();
            }
        }
    };

    private InputMethodManager imm;
    private InfoWindow mInfoWindow;
    /**
     * Device position from the latest location fix; null until the first fix.
     */
    private LatLng mineLat;
    /**
     * mapLastCenterLat is the latest wanted center, and mapCurrentCenterLat is the one the pending
     * or last request used. requestMapCommpany makes both point to the same object, so differing
     * references mean a newer center is waiting.
     */
    private LatLng mapLastCenterLat;
    private LatLng mapCurrentCenterLat;
    private FrameLayout mapLayout;


    /**
     * Carries a list index and coordinates inside a Message from MapRun to mapHandler.
     */
    static class OverlayBean {
        public int index;
        public double laitude;
        public double longitude;

        public OverlayBean(int index, double laitude, double longitude) {
            this.index = index;
            this.laitude = laitude;
            this.longitude = longitude;
        }
    }

    /**
     * Turns messages into map actions; ADDOVERLAY draws one marker whose z-index is the carried
     * list index.
     */
    private MyHandler<Activity> mapHandler = new MyHandler<Activity>(this) {

        @Override
        protected void myHandleMessage(Message msg) {
            switch (msg.what) {
                case ADDOVERLAY: {
                    OverlayBean overlayBean = (OverlayBean) msg.obj;
                    addOverlay(overlayBean.laitude, overlayBean.longitude, overlayBean.index);
                    break;
                }
                // Animates the map to the carried point.
                case MOVEMAP: {
                    OverlayBean overlayBean = (OverlayBean) msg.obj;
                    moveMapLatLng(overlayBean.laitude, overlayBean.longitude);
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        // The layout must be set before the findViewById calls here and before initMapInfo looks
        // up mapLayout.
        setContentView(R.layout.activity_main);
        messgeNum_textView = (TextView) findViewById(R.id.messgeNum_textView);
        messageTextView = (TextView) findViewById(R.id.messageTextView);
        text_report_company = (TextView) findViewById(R.id.text_report_company);
        text_report_product = (TextView) findViewById(R.id.text_report_product);
        text_report_evevt = (TextView) findViewById(R.id.text_report_event);
        text_message_reader = (TextView) findViewById(R.id.text_message_reader);
        mineAddressBtn = (Button) findViewById(R.id.mineAddressBtn);
        // Banner text comes from online config; a built-in welcome line is used when the parameter
        // is empty.
        String message = OnlineConfigAgent.getInstance().getConfigParams(this, "message");
        messageTextView.setText(StringUtils.isEmpty(message) ? "欢迎来到金融小卫士！" : message);

        // 注册 GETUI_SDK 推送服务
        PushManager.getInstance().initialize(this.getApplicationContext());
        financialGroupVos = new ArrayList<>();
        // The service started here is stopped in onDestroy.
        Intent intent = new Intent(this, UpDataUserInfoSevice.class);
        startService(intent);

        // Map setup also starts location; the first fix centers the map and triggers the first
        // nearby request.
        initMapInfo();
        updataMessageNumView();
        registerReceiver(updataUserInfoReceiver, updataUserInfoFilter);
        // The loading, picture and tip dialogs are built once here and reused for every report.
        alertDialog = UIHelper.creatLoadingDialog(this, "");
        pictureDialog = new PictureDialog(this);
        pictureDialog.setDialogListener(this);
        pictureDialog.setOnDismissListener(this);
        // Tip text comes from online config, and the dialog can only be answered through its
        // buttons because touches outside it do not cancel it.
        String tip = OnlineConfigAgent.getInstance().getConfigParams(this, "tipContent");
        tipDialog = new TipDialog(this, tip);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setTipDialogLinstener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void initData() {
        super.initData();
        companyIcon = ContextCompat.getDrawable(this, R.mipmap.ui_icon_company);
        productIcon = ContextCompat.getDrawable(this, R.mipmap.ui_icon_chanpin);
        eventIcon = ContextCompat.getDrawable(this, R.mipmap.ui_icon_event);
        companyIconHighlighted = ContextCompat.getDrawable(this, R.mipmap.ui_icon_company2);
        productIconHighlighted = ContextCompat.getDrawable(this, R.mipmap.ui_icon_chanpin2);
        eventIconHighlighted = ContextCompat.getDrawable(this, R.mipmap.ui_icon_event2);
    }

    /**
     * 更新消息条目
     */

    private void updataMessageNumView() {
        // Shows the badge only for a logged-in user with a positive count, and caps the displayed
        // value at 99+.
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if (userInfoVo == null) {
            messgeNum_textView.setVisibility(View.GONE);
        } else {
            messgeNum_textView.setVisibility(View.VISIBLE);
            Integer num = userInfoVo.getMsgCount();
            if (num == null) {
                messgeNum_textView.setVisibility(View.GONE);
            } else if (num > 0 && num < 100) {
                messgeNum_textView.setText(num + "");
            } else if (num >= 100) {
                messgeNum_textView.setText("99+");
            } else if (num <= 0) {
                messgeNum_textView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 个人中心事件
     *
     * @param view
     */
    public void userinfoEvent(View view) {
        // Without a logged-in user this opens AmReportHisActivity; with one it opens
        // UserInfoActivity.
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if (userInfoVo == null) {// 未登录
            Intent intent = new Intent(this, AmReportHisActivity.class);
            this.startActivity(intent);

        } else {// 已登录
            Intent intent = new Intent(this, UserInfoActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * 系统消息事件
     *
     * @param view
     */
    public void systemMessageEvent(View view) {
        UserInfoVo userInfoVo = appContext.getUserInfoVo();
        if (userInfoVo == null) {// 未登录
            ToastUtil.show(this, "该内容仅支持登录后查看！！");
            return;

        } else {// 已登录
            // Clears and hides the badge before opening the list; it comes back only when
            // updataMessageNumView runs again with a positive count.
            messgeNum_textView.setText("");
            messgeNum_textView.setVisibility(View.GONE);
            Intent intent = new Intent(this, MessageActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * 公司查询事件
     *
     * @param view
     */
    public void searchCompanyEvent(View view) {
        Intent intent = new Intent(this, InputSearchCompanyActivity.class);
        this.startActivity(intent);
    }

    /**
     * 企业认证事件
     *
     * @param view
     */
    public void companyVerifyEvent(View view) {
        // Each report button only records its type and shows the tip dialog; enter() carries the
        // flow on.
        reportType = ReportType.Company;
        tipDialog.show();
    }

    /**
     * 产品认证事件
     *
     * @param view
     */
    public void productVerifyEvent(View view) {
        reportType = ReportType.Product;
        tipDialog.show();
    }

    /**
     * 举报事件
     *
     * @param view
     */
    public void reportPersonEcvent(View view) {
        reportType = ReportType.Event;
        tipDialog.show();
    }

    /**
     * 消息读取器
     *
     * @param view
     */
    public void messageReader(View view) {
        // Passes null because systemMessageEvent does not use its view.
        systemMessageEvent(null);
    }

    /**
     * 初始化地图信息
     */
    private void initMapInfo() {
        mapLayout = (FrameLayout) findViewById(R.id.mapLayout);
        // The map starts at zoom 17.5 with its scale and zoom controls hidden.
        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.scaleControlEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        MapStatus mapStatus = new MapStatus.Builder().zoom(17.5f).build();
        mapOptions.mapStatus(mapStatus);
        // The MapView is built in code and added to mapLayout so that it fills the layout.
        mMapView = new MapView(this, mapOptions);
        mBaiduMap = mMapView.getMap();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mapLayout.addView(mMapView, layoutParams);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapStatusChangeListener(listener);
        // Tapping empty map closes an open info window; taps on points of interest are not
        // handled.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                mBaiduMap.hideInfoWindow();
            }
        });
        // Location callback: a result with an empty coordinate is ignored. Otherwise it parses
        // both strings, shows the position dot, makes that point the wanted center, animates there
        // and requests nearby groups.
        locationAddr = new TFLocationAddr(MainActivity.this, new TFLocationAddrCallBack() {
            @Override
            public void result(String longitude, String latitude, String addr) {

                if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)) {
                    mineLat = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                    initLocation(mineLat.latitude, mineLat.longitude);
                    // The center is set before requestMapCommpany so that the request uses the
                    // device position.
                    mapLastCenterLat = new LatLng(mineLat.latitude, mineLat.longitude);
                    moveMapLatLng(mineLat.latitude, mineLat.longitude);
                    Log.i("OP","------------定位请求-------------------");
                    requestMapCommpany();
                }
            }
        });
        // On a marker tap, the marker's z-index (set from its list position in addOverlay) selects
        // the group in financialGroupVos, whose name and address fill the info window.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.map_windowinfo, null);
                TextView companyNameTextView = (TextView) view.findViewById(R.id.companyNameTextView);
                TextView addressNameTextView = (TextView) view.findViewById(R.id.addressNameTextView);
                int index = marker.getZIndex();
                StrFinancialGroupVo vo = financialGroupVos.get(index);
                companyNameTextView.setText(vo.getName());
                addressNameTextView.setText(vo.getAddr());
                LatLng ll = marker.getPosition();
                // Tapping the window opens CompanyDetailActivity with the group as the
                // financialGroupVo extra.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -59, new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        Intent intent = new Intent(MainActivity.this, CompanyDetailActivity.class);
                        intent.putExtra("financialGroupVo", vo);
                        startActivity(intent);
                    }
                });
                mBaiduMap.showInfoWindow(mInfoWindow);
                return false;
            }
        });
    }

    /**
     * 初始化定位信息
     *
     * @param latitude
     * @param longitude
     */
    private void initLocation(double latitude, double longitude) {
        // Shows the device position dot at the given point; every other location field keeps its
        // builder default.
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .latitude(latitude)
                .longitude(longitude).build();
        mBaiduMap.setMyLocationData(locData);
    }

    /**
     * 定位地图到指定经纬度
     *
     * @param latitude
     * @param longitude
     */
    private void moveMapLatLng(double latitude, double longitude) {
        LatLng ll = new LatLng(latitude, longitude);
        // Changes only the center, so the current zoom is kept.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view and the receiver and stops the service, matching what initView set
        // up.
        mMapView.onDestroy();
        unregisterReceiver(updataUserInfoReceiver);
        Intent intent = new Intent(this, UpDataUserInfoSevice.class);
        stopService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity lifecycle through these forwarded calls.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 添加点
     *
     * @param laitude
     * @param longitude
     */

    private void addOverlay(double laitude, double longitude, int index) {

        LatLng latLng = new LatLng(laitude, longitude);

        // The index is stored as the z-index so that the marker click listener can map the marker
        // back to its list entry.
        OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).zIndex(index);
        if (mBaiduMap != null) {
            // An exception while adding a marker is swallowed, so the other markers are still
            // added.
            try {
                mBaiduMap.addOverlay(oo);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 清除点，添加所有点
     */
    private void addAllOverLay() {
        // Clears the map before redrawing, so markers from an earlier result do not remain.
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        // MapRun reads financialGroupVos itself, not a copy, when it runs.
        mapHandler.post(new MapRun(financialGroupVos));
    }

    /**
     * Turns each group into an ADDOVERLAY message whose index is its list position; coordinates
     * are parsed from the group's strings.
     */
    class MapRun implements Runnable {

        List<StrFinancialGroupVo> vos;

        public MapRun(List<StrFinancialGroupVo> financialGroupVos) {
            this.vos = financialGroupVos;
        }

        @Override
        public void run() {
            for (int i = 0; i < vos.size(); i++) {
                StrFinancialGroupVo financialGroupVo = vos.get(i);
                double laitude = Double.valueOf(financialGroupVo.getLaitude());
                double longitude = Double.valueOf(financialGroupVo.getLongitude());
                Message msg = mapHandler.obtainMessage();
                msg.what = MainActivity.ADDOVERLAY;
                msg.obj = new OverlayBean(i, laitude, longitude);
                mapHandler.sendMessage(msg);
            }
        }
    }

    /**
     * True when no drag-triggered request is pending.
     */
    boolean isCanRequest = true;


    /**
     * 地图附近金融机构请求
     */
    private void requestMapCommpany() {
        // Snapshots the wanted center so the result can detect a later move. Example: a request
        // goes out for A, and the map is dragged to B while it is pending; when the result arrives
        // the references differ, so one more request goes out for B.
        mapCurrentCenterLat = mapLastCenterLat;
        // The arguments are the center's longitude first, then its latitude, then 5000, then this
        // activity's callback.
        TPHttpRequest.getInstence().findFinancialGroupByPosition(mapCurrentCenterLat.longitude, mapCurrentCenterLat.latitude, 5000, new HttpCallBack<CommonResult<List<StrFinancialGroupVo>>>(new RequestMapCommpanyCallBack()));
        isCanRequest = false;
    }

    class RequestMapCommpanyCallBack implements HttpCallBack.IpHttpCallBack<CommonResult<List<StrFinancialGroupVo>>> {

        @Override
        public void onResult(CommonResult<List<StrFinancialGroupVo>> object, Response response) {
            // Marks the request as finished and re-enables mineAddressBtn.
            isCanRequest = true;
            mineAddressBtn.setEnabled(true);
            // A center recorded during the wait triggers a follow-up request before this result is
            // drawn; this result is still applied.
            if (mapCurrentCenterLat != mapLastCenterLat) {
                Log.i("OP", " --------------result 请求-------");
                requestMapCommpany();
            }
            if (object != null) {
                // Result code 1 means success; a null or empty list keeps the current markers and
                // list unchanged.
                if (object.getResultCode() == 1) {
                    List<StrFinancialGroupVo> temps = object.getData();
                    Log.i("OP", "temps --- size------" + (temps == null ? 0 : temps.size()));
                    if (temps != null && temps.size() > 0) {
                        // The list is replaced in place and the markers redrawn, which keeps
                        // z-indexes and list positions in step.
                        financialGroupVos.clear();
                        financialGroupVos.addAll(temps);
                        addAllOverLay();
                    }
                } else {
                    Log.i("OP", "获取地图数据失败！");
                }
            } else {
                Log.i("OP", "获取地图数据失败！");
            }
        }

    }

    /**
     * 移动地图到当前位置
     *
     * @param view
     */

    public void move_to_mineadree_event(View view) {
        // mineLat stays null until the first location fix, so the user is asked to wait.
        if (mineLat == null) {
            ToastUtil.show(this, "正在定位，请稍候...");
        } else {
            moveMapLatLng(mineLat.latitude, mineLat.longitude);
        }
    }


    /**
     * MIME filter for the album picker and its request code, which onActivityResult checks.
     */
    private final String IMAGE_TYPE = "image/*";
    private final int IMAGE_CODE = 0;

    /**
     * Text color for the chosen report button while it is highlighted.
     */
    public int change() {
        return Color.rgb(224, 138, 138);
    }

    /**
     * Normal text color that format() restores.
     */
    int color = Color.rgb(209, 16, 21);

    /**
     * Resets all three report buttons to their normal icons and color; runs when the picture
     * dialog closes and on cancle.
     */
    public void format() {
        text_report_company.setCompoundDrawablesWithIntrinsicBounds(null, companyIcon, null, null);
        text_report_product.setCompoundDrawablesWithIntrinsicBounds(null, productIcon, null, null);
        text_report_evevt.setCompoundDrawablesWithIntrinsicBounds(null, eventIcon, null, null);
        text_report_company.setTextColor(color);
        text_report_product.setTextColor(color);
        text_report_evevt.setTextColor(color);
    }

    @Override
    public void photo() {
        // 拍照
        pictureDialog.dismiss();
        // Taking a photo needs mounted external storage; otherwise a toast is shown and nothing
        // opens.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(this, "SD卡不可用！");
            return;
        }
        Intent intent = new Intent(this, PhotoActivity.class);
        // The verifyType set in enter() tells the next screen which kind of report it is.
        intent.putExtra("verifyType", verifyType);
        startActivity(intent);

    }

    @Override
    public void from_text() {
        pictureDialog.dismiss();
        Intent intent = new Intent(this, ReportTextActivity.class);
        intent.putExtra("verifyType", verifyType);
        this.startActivity(intent);
    }

    @Override
    public void cancle() {
        format();
    }

    @Override
    public void from_photo_album() {
        // Dismissing here also fires onDismiss, which resets the buttons.
        if (pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
        Intent getAlbum = new Intent();
        // API 19 and up uses the document picker and older versions the content picker; both
        // return to onActivityResult with IMAGE_CODE.
        if (Build.VERSION.SDK_INT >= 19) {
            getAlbum = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        }
        getAlbum.setType(IMAGE_TYPE);
        startActivityForResult(getAlbum, IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is logged and ignored.
        if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
            LogUtils.log(getClass(), "ActivityResult resultCode error");
            return;
        }
        // 判断是哪个Activity的结果
        if (requestCode == IMAGE_CODE) {
            // 获取地址
            Uri originalUri = data.getData();
            // The local DAO is used below to check whether the chosen image was already uploaded.
            DataDAO dao = new DataDAO(appContext);
            String filePath;
            Cursor c = null;
            try {
                // 根据不同系统获取选取的图片
                filePath = ImageUtils.getImageAbsolutePath(this, originalUri);
                // A resolved path that is empty shows the unusable-file toast.
                if (!filePath.isEmpty()) {
                    // 判断是否为合法文件
                    File file = new File(filePath);
                    // A path that is not an existing regular file is dropped without any message.
                    if (!file.isFile() || !file.exists()) {
                        return;
                    }
                    // 判断存放图片的文件夹是否存在
                    File fileMark = new File(ALBUM_PATH);
                    // Makes sure the copy folder exists before a file is written into it.
                    if (!fileMark.exists()) {
                        fileMark.mkdir();
                    } else if (!fileMark.isDirectory()) {
                        fileMark.mkdir();
                    }
                    // 存放图片名
                    String path = ALBUM_PATH + System.currentTimeMillis() + ".jpg";

                    // 判断该文件是否已上传
                    c = dao.select("data", new String[]{"_id", "uri", "time"}, "uri=?", new String[]{filePath},
                            null, null, null);
                    // Looks up the source path in the local data table; a matching row means this
                    // image was already uploaded.
                    c.moveToFirst();
                    // For a new image, the picture is rotated by its stored orientation and saved
                    // as a copy under ALBUM_PATH, then ReportActivity opens with the copy path,
                    // the source path and verifyType.
                    if (c.getCount() == 0) {
                        // 若从来没上传，保存到本地
                        ImageUtils.savePhotoToSDCard(ImageUtils.rotateBitmap(ImageUtils.readPicDegree(filePath),
                                ImageUtils.getimage(filePath)), path);
                        // 跳到上传activity
                        Intent intent = new Intent(this, ReportActivity.class);
                        intent.putExtra("path", path);
                        intent.putExtra("uri", filePath);
                        intent.putExtra("verifyType", verifyType);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(this, "该文件已经上传");
                    }
                } else {
                    ToastUtil.show(this, "该文件不可用");
                }
            } catch (Exception e) {
                // Any exception ends the handling with the unusable-file message; the cursor is
                // still closed in finally.
                ToastUtil.show(this, "该文件不可用");
                return;
            } finally {
                // The cursor is closed on every path, including the early returns.
                if (null != c) {
                    c.close();
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long firstTiem = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: presses at 10000 ms and 11500 ms are 1500 apart, so the second press exits;
            // presses at 10000 and 12500 only show the hint again.
            if (secondTime - firstTiem > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                ToastUtil.show(this, "再摁一次退出程序");
                firstTiem = secondTime;// 更新firstTime
                return true;
            } else {// 两次按键小于2秒时，退出应用
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resets the button highlights whenever the picture dialog closes, whatever option was
        // chosen.
        format();

    }

    @Override
    public void enter() {
        // Confirm acts only while the tip dialog is showing.
        if (tipDialog.isShowing()) {
            tipDialog.dismiss();
            // Highlights the chosen button and sets verifyType to VERIFY_COMPANY, VERIFY_PRODUCT
            // or VERIFY_PERSON. The value stays until the next
            // confirm and is passed on by photo, from_text and the album result.
            switch (reportType) {
                case Company:
                    text_report_company.setCompoundDrawablesWithIntrinsicBounds(null, companyIconHighlighted, null, null);
                    text_report_company.setTextColor(change());
                    verifyType = VERIFY_COMPANY;
                    break;
                case Product:
                    text_report_product.setTextColor(change());
                    text_report_product.setCompoundDrawablesRelativeWithIntrinsicBounds(null, productIconHighlighted, null, null);
                    verifyType = VERIFY_PRODUCT;
                    break;
                case Event:
                    text_report_evevt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, eventIconHighlighted, null, null);
                    text_report_evevt.setTextColor(change());
                    verifyType = VERIFY_PERSON;
                    break;
                default:
                    break;
            }
            // The picture dialog offers camera, text or album; closing it resets the highlight set
            // above.
            pictureDialog.show();
        }
    }

    @Override
    public void close() {
        // Closing skips the picture dialog, and verifyType keeps its previous value.
        if (tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }
}

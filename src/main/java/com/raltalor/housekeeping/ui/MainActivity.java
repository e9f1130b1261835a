/*
 * Hosts the app's four-tab home screen and keeps its custom title bar, stored city and device
 * location in step. onCreate builds the tabs and binds the title views. It then starts a location
 * request that ends after the first callback, shows a config/network tip that rechecks itself,
 * offers an upgrade from the stored ConfigInfo, and registers a receiver that jumps back to the
 * first tab. City and location pass through PreferenceUtils: onLocationChanged and the city picker
 * result write or reread the stored City, and updateDefaultCity shows it in the title. Tabs past
 * the first open only when O2OUtils reports a login; otherwise the login screen starts instead.
 */
package com.raltalor.housekeeping.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.db.O2ODBUtils;
import com.raltalor.housekeeping.model.City;
import com.raltalor.housekeeping.model.ConfigInfo;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.AppManager;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.app.DeviceUtils;
import com.zongyou.library.app.IntentUtils;
import com.zongyou.library.app.upgrade.DownloadCompleteReceiver;
import com.zongyou.library.app.upgrade.UpgradeManager;
import com.zongyou.library.platform.ZYStatConfig;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements TencentLocationListener,
        View.OnClickListener {
    /**
     * Request code for the city picker; onActivityResult matches on it to refresh the title city.
     */
    public static final int REQUEST_CITY = 11;
    public FragmentTabHost mTabHost;
    /**
     * Set only when the user accepts an upgrade, built with the download id returned by
     * UpgradeManager.
     */
    DownloadCompleteReceiver mDownloadCompleteReceiver;
    /**
     * Tab labels, indexed in the same order as mImageViewArray and the tabs added in initTabSpec;
     * getTabItemView reads both arrays by the same index, so all three must keep the same length
     * and order.
     */
    String[] mTabText = new String[]{"首页", "订单", "充值", "我的"};
    int[] mImageViewArray = new int[]{R.drawable.tab_homepage_selector,
            R.drawable.tab_order_selector, R.drawable.tab_voucher_selector,
            R.drawable.tab_personal_selector};

    private LayoutInflater mLayoutInflater;
    private TextView mTitleCityTV;
    private TextView mTitleTV;
    private TextView mTitleRightTV;
    private TextView mTipTV;
    private View mTitleRight;
    /**
     * Loaded from preferences at the end of init and read by versionUpgrade, so init must run
     * first.
     */
    private ConfigInfo mConfig;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PreferenceUtils.setValue(this, "refresh_order_list", true);
        PreferenceUtils.setValue(this, "refresh_order_list_all", true);
        PreferenceUtils.setValue(this, "refresh_order_list_pro", true);
        PreferenceUtils.setValue(this, "refresh_order_list_eva", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZYStatConfig.onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZYStatConfig.onPagePause(this);

    }

    @Override
    protected void onDestroy() {
        PreferenceUtils.setValue(this, "refresh_order_list", false);
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AppUtils.startHome(getApplicationContext());
    }

    /**
     * Drives the retry loop for refreshTip: each message re-runs the check, and removeMessages
     * drops any other pending message so at most one retry is queued at a time.
     */
    Handler configHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            configHandler.removeMessages(0);
            refreshTip();
        }

    };

    private void refreshTip() {
        // The "config" flag decides everything: once it is true the tip hides and no retry is
        // queued, which ends the loop.
        boolean config = PreferenceUtils.getValue(getApplicationContext(), "config", false);
        if (config) {
            mTipTV.setVisibility(View.GONE);
        } else {
            // With the flag false, the text says whether the network is down or the config failed,
            // and the check repeats after 3 * 1000 = 3000 ms until the flag turns true.
            if (!NetworkUtils.isNetworkAvaiable(getApplicationContext())) {
                mTipTV.setText(R.string.msg_error_network);
            } else {
                mTipTV.setText(R.string.msg_error_config);
            }
            mTipTV.setVisibility(View.VISIBLE);
            configHandler.sendEmptyMessageDelayed(0, 3 * 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with AppManager before anything else, so finishAllActivity in the back-key
        // dialog also closes this screen.
        AppManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // 注意：必须要在 setContentView() 之前
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setFeatureInt must follow setContentView so the custom title layout replaces the default
        // title.
        setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_home);
        // Tabs are built before init so the HomeFragment tag exists for updateDefaultCity; init
        // must run before refreshTip and versionUpgrade because it binds mTipTV and loads mConfig.
        initTabSpec();
        init();
        refreshTip();
        //版本更新
        versionUpgrade();
        //注册广播
        registerBroadcastReceiver();
    }

    private void updateDefaultCity(){
        // Reads city.id straight away, so getObject must yield a City here; id 0 means no city has
        // been chosen.
        City city = PreferenceUtils.getObject(this, City.class);
        if (city.id == 0) {
            // With no stored city, the database default is only displayed, not saved; if there is
            // none either, the title asks the user to pick a city.
            city = O2ODBUtils.getDefaultCity(getApplicationContext());
            if (city == null || city.id == 0){
                //请设置城市
                mTitleCityTV.setText(R.string.label_location_post);
                return;
            }
        }else{
            //刷新首页城市内容
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            if(fragment!=null&&fragment instanceof HomeFragment){
                ((HomeFragment)fragment).loadData(true);
            }
        }
        mTitleCityTV.setText(city.name);
    }

    private void init() {
        mTitleCityTV = (TextView) findViewById(R.id.title_left);
        mTitleTV = (TextView) findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mTitleRightTV = (TextView) findViewById(R.id.title_right_tv);
        mTipTV = (TextView) findViewById(R.id.config_tip);
        updateDefaultCity();
        findViewById(R.id.title_right).setOnClickListener(this);
        mTitleCityTV.setOnClickListener(this);
        mTitleRightTV .setOnClickListener(this);

        //获取地理位置
        TencentLocationRequest request = TencentLocationRequest.create();
        // Asks for administrative-area level data; onLocationChanged uses its city name to find
        // the matching City in the database.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        mLocationManager = TencentLocationManager.getInstance(getApplicationContext());
        // Return codes 1 and 2 each show an error toast and cancel the request; any other code
        // leaves the request active until the first onLocationChanged call removes it.
        int error = mLocationManager.requestLocationUpdates(request, this);
        switch (error) {
            case 1:
                ToastUtils.show(getApplicationContext(), R.string.msg_error_location_device_not_support);
                mLocationManager.removeUpdates(this);
                break;
            case 2:
                ToastUtils.show(getApplicationContext(), R.string.msg_error_location);
                mLocationManager.removeUpdates(this);
                break;
            default:
                break;
        }
        mConfig = PreferenceUtils.getObject(this,ConfigInfo.class);
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private void versionUpgrade() {
        // Skips the prompt when no config is stored or its version or download link is empty.
        if (mConfig != null && !TextUtils.isEmpty(mConfig.appVersion) && !TextUtils.isEmpty(mConfig.appDownUrl)) {
            PackageInfo packageInfo = DeviceUtils.getPackageInfo(this);
            // A plain string comparison, so any difference triggers the dialog, not only a newer
            // server version: installed "1.2" against config "1.3" prompts, "1.3" against "1.3"
            // does not.
            if (!packageInfo.versionName.equals(mConfig.appVersion)) {
                AlertDialog.Builder db = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.upgrade).setMessage(mConfig.upgradeInfo)
                        .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The download title joins the app name and the target version;
                                // the returned id is passed to the completion receiver created
                                // next.
                                long downloadId = UpgradeManager.updgrade(MainActivity.this, Uri.parse(mConfig.appDownUrl),
                                        getString(R.string.app_name)+mConfig.appVersion, mConfig.upgradeInfo);
                                mDownloadCompleteReceiver = new DownloadCompleteReceiver(downloadId);
                                registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                            }
                        });
                // A forced upgrade gets no ignore button and cannot be cancelled by back or
                // outside taps, leaving the upgrade button as the only way out of the dialog.
                if (!mConfig.forceUpgrade) {
                    db.setNegativeButton(R.string.upgrade_ignore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                db.setCancelable(!mConfig.forceUpgrade);
                db.create().show();
            }
        }
    }

    private void initTabSpec() {
        mLayoutInflater = LayoutInflater.from(this);
        // FragmentTabHost needs setup with the fragment manager and content container before any
        // tab is added.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Each tab's tag is its fragment's class name, which is how updateDefaultCity finds the
        // HomeFragment later.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(HomeFragment.class.getName())
                .setIndicator(getTabItemView(0));
        mTabHost.addTab(tabSpec, HomeFragment.class, null);

        tabSpec = mTabHost.newTabSpec(OrderListContainerFragment.class.getName())
                .setIndicator(getTabItemView(1));
        mTabHost.addTab(tabSpec, OrderListContainerFragment.class, null);

        tabSpec = mTabHost.newTabSpec(RechargeListFragment.class.getName())
                .setIndicator(getTabItemView(2));
        mTabHost.addTab(tabSpec, RechargeListFragment.class, null);

        tabSpec = mTabHost.newTabSpec(PersonalCenterFragment.class.getName())
                .setIndicator(getTabItemView(3));
        mTabHost.addTab(tabSpec, PersonalCenterFragment.class, null);
        mTabHost.setCurrentTab(0);
        final int size = mTabText.length;
        // Replaces the click handling of each tab indicator so a switch can first check login and
        // reset the custom title; the loop count comes from mTabText, so it must match the four
        // tabs added above.
        for (int i = 0; i < size; i++) {
            // Copied to a final local so the anonymous listener captures this iteration's index.
            final int tabIndex = i;
            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (tabIndex) {
                        case 0:
                            mTitleRightTV.setVisibility(View.GONE);
                            mTitleCityTV.setVisibility(View.VISIBLE);
                            mTitleTV.setText(R.string.app_name);
                            mTitleRight.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            // Without a login the handler returns before setCurrentTab, so the
                            // visible tab stays unchanged while the login screen opens.
                            if (!isLoginOnTabChange()) {
                                return;
                            }
                            mTitleRightTV.setVisibility(View.GONE);
                            mTitleCityTV.setVisibility(View.GONE);
                            mTitleTV.setText(R.string.order);
                            mTitleRight.setVisibility(View.GONE);
                            break;
                        case 2:
                            if (!isLoginOnTabChange()) {
                                return;
                            }
                            mTitleCityTV.setVisibility(View.GONE);
                            mTitleTV.setText(R.string.user_recharge);
                            mTitleRight.setVisibility(View.GONE);
                            mTitleRightTV.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            if (!isLoginOnTabChange()) {
                                return;
                            }
                            mTitleCityTV.setVisibility(View.GONE);
                            mTitleTV.setText(R.string.label_personal);
                            mTitleRight.setVisibility(View.GONE);
                            mTitleRightTV.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    // Popping with a null name and the inclusive flag clears the whole back stack,
                    // so fragments pushed inside the previous tab do not stay over the new one.
                    getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mTabHost.setCurrentTab(tabIndex);
                }
            });
        }
    }

    /**
     * Starts the quick-login screen and returns false when O2OUtils reports no login; callers
     * treat false as "do not switch".
     */
    private boolean isLoginOnTabChange() {
        if (!O2OUtils.isLogin(getApplicationContext())) {
            startActivity(new Intent(getApplicationContext(), LoginQuikActivity.class));
            return false;
        }
        return true;
    }

    private View getTabItemView(int index) {
        // Inflated without a parent, then filled from the image and label arrays at the same
        // index.
        View view = mLayoutInflater.inflate(R.layout.tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setBackgroundResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTabText[index]);
        return view;
    }

    /**
     * For the action registered in registerBroadcastReceiver, clicks the first tab indicator so
     * the home title setup and back-stack clearing run as for a user tap; does nothing while
     * mTabHost is null.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.raltalor.housekeeping.ui.Mian")){
                if(mTabHost!=null){
                    mTabHost.getTabWidget().getChildAt(0).performClick();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: an exit dialog is shown and false is returned without calling
        // super; confirming closes every activity AppManager tracks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键，询问是否退出应用程序
            AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.tip_logout)
                    .setMessage(R.string.label_if_login_out)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.label_confirm_login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppManager.getAppManager().finishAllActivity();
                        }

                    }).setNegativeButton(R.string.label_cancel_login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            alertDialog.show();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Assigned in init; onLocationChanged and onDestroy both use it, so init must have run before
     * either.
     */
    private TencentLocationManager mLocationManager;

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Removing updates first limits the request to a single fix.
        mLocationManager.removeUpdates(this);
        City city = PreferenceUtils.getObject(this, City.class);
        // With no stored city, the location decides the city: a successful fix looks up the city
        // by name, saves it only when found, refreshes the title, stores coordinates and a short
        // address, and returns.
        if (city == null||city.id == 0) {
            if (error == TencentLocation.ERROR_OK) {
                city = O2ODBUtils.getCityByName(getApplicationContext(),location.getCity());
                if(city!=null&&city.id !=0){
                    PreferenceUtils.setObject(this,city);
                }
                updateDefaultCity();
                PreferenceUtils.setValue(this, "Latitude", String.valueOf(location.getLatitude()));
                PreferenceUtils.setValue(this, "Longitude", String.valueOf(location.getLongitude()));
                String addr = location.getCity();
                // The address falls back from city to district to street number, skipping any
                // value that is null or contains "Unknown", and ends as an empty string; city
                // "Unknown" with district "A" stores "A".
                if(addr == null||addr.contains("Unknown")){
                    addr = location.getDistrict();
                    if(addr == null|| addr.contains("Unknown")){
                        addr = location.getStreetNo();
                        if(addr == null|| addr.contains("Unknown")){
                            addr = "";
                        }
                    }
                }
                PreferenceUtils.setValue(this, "Address", addr);
                return;
            } else {
                // On a failed fix the database default city is saved when present; control then
                // reaches the check below, which does nothing because error is not ERROR_OK.
                city  = O2ODBUtils.getDefaultCity(getApplicationContext());
                if(city != null){
                    PreferenceUtils.setObject(this,city);
                }
                updateDefaultCity();
            }
        }

        // With a city already stored, a successful fix only refreshes the coordinates and an
        // address made by joining city, district and street number, with no fallback.
        if (error == TencentLocation.ERROR_OK) {
            PreferenceUtils.setValue(this, "Latitude", String.valueOf(location.getLatitude()));
            PreferenceUtils.setValue(this, "Longitude", String.valueOf(location.getLongitude()));
            String addr = location.getCity() + location.getDistrict() + location.getStreetNo();
            PreferenceUtils.setValue(this, "Address", addr);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // Opens the city picker; its result is handled in onActivityResult under
                // REQUEST_CITY.
                Intent intent2 = new Intent(this, CityListActivity.class);
                startActivityForResult(intent2, REQUEST_CITY);
                break;

            case R.id.title_right:
                AlertDialog.Builder db = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.label_tel).setMessage(R.string.tip_tel)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The service number is read from preferences at tap time; any
                                    // exception, including a missing config, is printed and no
                                    // call is placed.
                                    ConfigInfo configInfo = PreferenceUtils.getObject(getApplicationContext(), ConfigInfo.class);
                                    IntentUtils.dial(MainActivity.this, configInfo.serviceTel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                db.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                db.setCancelable(true);
                db.create().show();
                break;
            case R.id.title_right_tv:
                // Opens the recharge notice page in the in-app web view through the "url" extra.
                Intent rechargeIntent = new Intent(MainActivity.this, WebViewActivity.class);
                rechargeIntent.putExtra("url", "http://wap.housekeeping.example/More/rechargenotice");
                startActivity(rechargeIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CITY:
                // Runs for any result code, so the title re-reads whatever City is stored after
                // the picker closes.
                updateDefaultCity();
                break;

        }
    }

    private void registerBroadcastReceiver() {
        // Registers mBroadcastReceiver for the single action checked in its onReceive; onDestroy
        // unregisters it.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.raltalor.housekeeping.ui.Mian");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

}

/*
 * Builds a screen where a customer either files a complaint about an order or asks for its refund,
 * around the order passed as the "data" extra. The "refund" intent flag decides which, and it
 * steers the title, labels, hints and the endpoint that is called. initView fills in the read-only
 * order details and wires up the four photo slots and the quick-phrase buttons. Tapping a slot
 * opens a camera-or-gallery popup, and the result comes back through CropHelper and onPhotoCropped
 * into mUris. On submit, report() uploads every photo with OSSUtils and collects the returned
 * keys, then sends an empty message to mHandler, which posts the form.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.ExtrasInfo;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.OSSUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.bitmap.crop.CropHandler;
import com.zongyou.library.bitmap.crop.CropHelper;
import com.zongyou.library.bitmap.crop.CropParams;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.DensityUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.json.JSONHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Use-description： 举报页面
 */
public class ReportOrderActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener, CropHandler {
    private OrderInfo mOrderInfo;
    private int mOrderId;
    private EditText mContentEditText;
    private CropParams mCropParams;
    private ImageSwitcherPopupWindow mPopupWindow;
    /**
     * Per-slot views, filled in initView: index i of these three arrays always refers to the same
     * photo slot, and slot i shows mUris.get(i) when that entry exists.
     */
    private ImageView[] mRemoveImages = new ImageView[4];
    private ImageView[] mImages = new ImageView[4];
    private View[] mImageContainers = new View[4];
    //退款为true
    private boolean refund = false;
    /**
     * Storage keys of the uploaded photos, in the same order as mUris; it is replaced as a whole
     * once every upload started in report() has succeeded, then sent as the form's image list.
     */
    private List<String> mImageKeys = new ArrayList<>(3);
    /**
     * Receives the empty message that report() sends when there are no photos or when all uploads
     * have succeeded. A Handler built this way is bound to the looper of the thread that creates
     * the activity, so the request starts on that thread even when the upload callback arrives on
     * another.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(refund) {
                HashMap<String, Object> param = new HashMap<>(3);
                param.put("orderId", String.valueOf(mOrderId));
                param.put("refundContent", mContentEditText.getText().toString().trim());
                param.put("refundImages", mImageKeys);
                ApiUtils.post(getApplicationContext(), "http://api.service-host.example/wap/v1/order.refund", param, BaseResult.class, new Response.Listener<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(getApplicationContext(), response.msg);
                        if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                              // Result code 99 is set only when checkResponse accepts the
                              // response, but the screen closes after any server response, so the
                              // caller can tell success by the code.
                              ReportOrderActivity.this.setResult(99);
                        }
                        ReportOrderActivity.this.finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(getApplicationContext(), R.string.msg_error_refund);
                    }
                });
            } else {
                // The complaint form uses content/images as field names where the refund form uses
                // refundContent/refundImages. Unlike the refund path, the screen stays open when
                // checkResponse rejects the response.
                HashMap<String, Object> param = new HashMap<>(3);
                param.put("orderId", String.valueOf(mOrderId));
                param.put("content", mContentEditText.getText().toString().trim());
                param.put("images", mImageKeys);
                ApiUtils.post(getApplicationContext(), "http://api.service-host.example/wap/v1/ordercomplain.create", param, BaseResult.class, new Response.Listener<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        CustomDialogFragment.dismissDialog();
                        if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                            finishActivity();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(getApplicationContext(), R.string.msg_error_report);
                    }
                });
            }
        }
    };
    /**
     * URIs of cropped photos, one per filled slot in slot order; onClick refuses a new pick once
     * four are held.
     */
    private ArrayList<Uri> mUris = new ArrayList<Uri>(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_order);
        // Both extras are read before setTitleListener and initView, because setTitle and initView
        // branch on refund and initView reads the order.
        mOrderInfo = getIntent().getParcelableExtra("data");
        refund = getIntent().getBooleanExtra("refund", false);
        setTitleListener(this);
        initView();
    }

    private void initView() {
        getIntent();
        mOrderId = mOrderInfo.id;
        // Appends the tip after the label; start marks where the tip begins, so only the appended
        // part becomes pink at 14sp.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.label_report_img));
        int start = ssb.length();
        ssb.append(getString(R.string.label_report_img_tip));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(this, 14.0F)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) mViewFinder.find(R.id.report_img_tv)).setText(ssb);
        mContentEditText = (EditText) findViewById(R.id.report_content_et);
        ((TextView) mViewFinder.find(R.id.report_add_person)).setText(textColor(getString(R.string.business_name, mOrderInfo.staff.name)));
        if (refund) {
            ((TextView) mViewFinder.find(R.id.label_content)).setText(R.string.label_refund_content);
            ((EditText) mViewFinder.find(R.id.report_content_et)).setHint(R.string.refund_hit);
            ((Button) mViewFinder.find(R.id.report_add_btn)).setText(R.string.label_refund_submit);
        } else {
            ((TextView) mViewFinder.find(R.id.label_content)).setText(R.string.label_report_content);
            ((EditText) mViewFinder.find(R.id.report_content_et)).setHint(R.string.report_hit);
            ((Button) mViewFinder.find(R.id.report_add_btn)).setText(R.string.label_report_submit);
        }
        // Missing extras, including the literal text "null", hide both extras rows. Otherwise the
        // JSON is parsed and each row is filled only when its field is non-empty.
        if (TextUtils.isEmpty(mOrderInfo.extras) || "null".equals(mOrderInfo.extras)) {
            mViewFinder.find(R.id.consumables).setVisibility(View.GONE);
            mViewFinder.find(R.id.cleaning_supplies).setVisibility(View.GONE);
        } else {
            ExtrasInfo extras = JSONHelper.parseObject(mOrderInfo.extras, ExtrasInfo.class);
            if (extras != null) {
                if (!TextUtils.isEmpty(extras.consumables)) {
                    SpannableStringBuilder style = new SpannableStringBuilder(getResources().getText(R.string.consumables) + "：" + extras.consumables);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shallow_gray_text)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) mViewFinder.find(R.id.consumables)).setText(style);
                }
                if (!TextUtils.isEmpty(extras.cleaning)) {
                    ((TextView) mViewFinder.find(R.id.cleaning_supplies)).setText(textColor(getResources().getText(R.string.cleaning_supplies) + "：" + extras.cleaning));
                }
            }
        }
        if (mOrderInfo != null && mOrderInfo.buyRemark != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(getResources().getText(R.string.remarks) + mOrderInfo.buyRemark);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shallow_gray_text)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) mViewFinder.find(R.id.remark)).setText(style);
        } else {
            ((TextView) mViewFinder.find(R.id.remark)).setText(getResources().getText(R.string.remarks));
        }
        // priceType 2 appends an hourly unit, 1 a per-visit unit, and any other value shows the
        // bare price.
        if (mOrderInfo.goods.priceType == 2) {
            ((TextView) mViewFinder.find(R.id.report_add_service)).setText(textColor(getString(R.string.server_business_prices, mOrderInfo.goods.price + "元/时")));
        } else if (mOrderInfo.goods.priceType == 1) {
            ((TextView) mViewFinder.find(R.id.report_add_service)).setText(textColor(getString(R.string.server_business_prices, mOrderInfo.goods.price + "元/次")));
        } else {
            ((TextView) mViewFinder.find(R.id.report_add_service)).setText(textColor(getString(R.string.server_business_prices, mOrderInfo.goods.price)));
        }
        // appointTime and goods.duration are in seconds and are multiplied by 1000 to get
        // milliseconds. The end time is start plus duration, so a start shown as 09:00 with a
        // duration of 7200 ends with "09:00-11:00".
        String timeStr = DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.appointTime * 1000L) + "-" + DateUtil.UTC2GMT("HH:mm", (mOrderInfo.appointTime + mOrderInfo.goods.duration) * 1000L);
        ((TextView) mViewFinder.find(R.id.report_add_date)).setText(textColor(getString(R.string.report_servcie_date, timeStr)));
        ((TextView) mViewFinder.find(R.id.report_address)).setText(textColor(getString(R.string.service_address_arg, mOrderInfo.address)));

        // Colors every character except the trailing 元, so "120元" shows "120" in red.
        SpannableStringBuilder style3 = new SpannableStringBuilder(mOrderInfo.payFee + "元");
        style3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_price)), 0, style3.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Integer division by 3600 drops partial hours: a goodsDuration of 5400 shows "(1小时)".
        setViewText(R.id.my_pay_text_time, "(" + mOrderInfo.goodsDuration / 3600 + "小时)");
        setViewText(R.id.my_pay_text, style3);
        // All clicks go through onClick: the submit button, remove buttons, quick-phrase buttons
        // and image slots share this listener.
        mViewFinder.find(R.id.report_add_btn).setOnClickListener(this);
        mViewFinder.find(R.id.reprot_img_remove1).setOnClickListener(this);
        mViewFinder.find(R.id.reprot_img_remove2).setOnClickListener(this);
        mViewFinder.find(R.id.reprot_img_remove3).setOnClickListener(this);
        mViewFinder.find(R.id.reprot_img_remove4).setOnClickListener(this);
        mViewFinder.find(R.id.people_unhappy).setOnClickListener(this);
        mViewFinder.find(R.id.car_not_good).setOnClickListener(this);
        mViewFinder.find(R.id.server_not_good).setOnClickListener(this);
        // updateImage reads these arrays, so they must be assigned before the first cropped photo
        // arrives.
        mRemoveImages[0] = (ImageView) mViewFinder.find(R.id.reprot_img_remove1);
        mRemoveImages[1] = (ImageView) mViewFinder.find(R.id.reprot_img_remove2);
        mRemoveImages[2] = (ImageView) mViewFinder.find(R.id.reprot_img_remove3);
        mRemoveImages[3] = (ImageView) mViewFinder.find(R.id.reprot_img_remove4);
        mImages[0] = (ImageView) mViewFinder.find(R.id.report_img1);
        mImages[1] = (ImageView) mViewFinder.find(R.id.report_img2);
        mImages[2] = (ImageView) mViewFinder.find(R.id.report_img3);
        mImages[3] = (ImageView) mViewFinder.find(R.id.report_img4);
        mImages[0].setOnClickListener(this);
        mImages[1].setOnClickListener(this);
        mImages[2].setOnClickListener(this);
        mImages[3].setOnClickListener(this);
        mImageContainers[0] = mViewFinder.find(R.id.report_img_container1);
        mImageContainers[1] = mViewFinder.find(R.id.report_img_container2);
        mImageContainers[2] = mViewFinder.find(R.id.report_img_container3);
        mImageContainers[3] = mViewFinder.find(R.id.report_img_container4);


    }

    /**
     * Validates the input, then either uploads the photos first or sends the form at once; in both
     * paths the loading dialog shown here is dismissed by a later callback.
     */
    private void report() {
        // Empty or whitespace-only content shows a toast and stops before any dialog or upload.
        if (mContentEditText.getText().toString().trim().length() == 0) {
            ToastUtils.show(getApplicationContext(), R.string.report_edi_text);
            return;
        }
        if (NetworkUtils.isNetworkAvaiable(this)) {
            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading_save, ReportOrderActivity.class.getName());
            if (mUris.size() > 0) {
                // One key slot per photo, in photo order, each filled by its own upload; the
                // report goes out once all are filled.
                mImageKeys.clear();
                final int size = mUris.size();
                // keys holds one null entry per photo until that photo's upload succeeds; index is
                // captured per iteration so each callback writes only its own entry.
                final String[] keys = new String[size];
                for (int i = 0; i < size; i++) {
                    final int index = i;
                    OSSUtils.save(getApplicationContext(), mUris.get(i).getPath(), new SaveCallback() {
                        @Override
                        public void onProgress(String key, int current, int total) {

                        }

                        @Override
                        public void onFailure(String key, OSSException exception) {
                            // A failed upload hides the dialog and shows the report error; the
                            // form is not sent, because that photo's entry in keys stays null.
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(getApplicationContext(), R.string.msg_error_report);
                        }

                        @Override
                        public void onSuccess(String key) {
                            // Locking on keys keeps the write and the null check together when
                            // callbacks overlap. For example, if three uploads finish in the order
                            // 2, 0, 1, only the third completion finds no null and sends the
                            // message, and mImageKeys still lists the keys in photo order.
                            synchronized (keys) {
                                keys[index] = key;
                                if (!Arrays.asList(keys).contains(null)) {
                                    mImageKeys = new ArrayList<String>(Arrays.asList(keys));
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    });
                }
            } else {
                // With no photos the form is sent immediately.
                mHandler.sendEmptyMessage(0);
            }
        } else {
            ToastUtils.show(this, R.string.msg_error_network);
        }
    }

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        if (refund) {
            title.setText(R.string.refunding_order);
        } else {
            title.setText(R.string.label_report_person);
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any click is handled.
        AppUtils.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.report_img1:
            case R.id.report_img2:
            case R.id.report_img3:
            case R.id.report_img4:
                // Four photos is the cap, so a slot tap while four are held does nothing. Any slot
                // opens the same picker, and the cropped photo is appended at the end, not at the
                // tapped slot.
                if (mUris.size() > 3) {
                    return;
                }
                if (mCropParams == null) {
                    mCropParams = new CropParams();
                }
                // Each pick gets a fresh target URI under external storage, named from the current
                // millisecond time plus "jpg", so a camera capture writes to a new file.
                mCropParams.uri = Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon().appendPath(new Date().getTime() + "jpg").build();
                if (mPopupWindow == null) {
                    // The popup is created once and reused. It gets this activity as its click
                    // listener, so its photograph and photo_album buttons arrive in this same
                    // switch.
                    mPopupWindow = new ImageSwitcherPopupWindow(this, this);
                }
                mPopupWindow.show(getWindow().getDecorView());
                break;
            case R.id.reprot_img_remove1:
                // Each remove button deletes the URI at its slot only if one exists; later URIs
                // shift down by one and updateImage redraws every slot.
                if (mUris.size() > 0) {
                    mUris.remove(0);
                    mRemoveImages[0].setVisibility(View.GONE);
                }
                updateImage();
                break;
            case R.id.reprot_img_remove2:
                if (mUris.size() > 1) {
                    mUris.remove(1);
                    mRemoveImages[1].setVisibility(View.GONE);
                }
                updateImage();
                break;
            case R.id.reprot_img_remove3:
                if (mUris.size() > 2) {
                    mUris.remove(2);
                    mRemoveImages[2].setVisibility(View.GONE);
                }
                updateImage();
                break;
            case R.id.reprot_img_remove4:
                if (mUris.size() > 3) {
                    mUris.remove(3);
                    mRemoveImages[3].setVisibility(View.GONE);
                }
                updateImage();
                break;
            // Quick-phrase buttons append a fixed phrase to whatever is already typed.
            case R.id.people_unhappy:
                ((EditText) mViewFinder.find(R.id.report_content_et)).setText(((EditText) mViewFinder.find(R.id.report_content_et)).getText() + getResources().getString(R.string.people_unhappy));
                break;
            case R.id.server_not_good:
                ((EditText) mViewFinder.find(R.id.report_content_et)).setText(((EditText) mViewFinder.find(R.id.report_content_et)).getText() + getResources().getString(R.string.server_not_good));
                break;
            case R.id.car_not_good:
                ((EditText) mViewFinder.find(R.id.report_content_et)).setText(((EditText) mViewFinder.find(R.id.report_content_et)).getText() + getResources().getString(R.string.car_not_good));
                break;
            case R.id.report_add_btn:
                report();
                break;
            case R.id.photograph:
                mPopupWindow.dismiss();
                // The camera uses request code 128 with the prepared target URI; the gallery below
                // uses 126.
                startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri),
                        128);
                break;
            case R.id.photo_album:
                mPopupWindow.dismiss();
                startActivityForResult(CropHelper.buildGalleryIntent(),
                        126);
                break;
            default:

        }
    }

    /**
     * Redraws the slots from mUris: slots below the count show photos with remove buttons, the
     * slot equal to the count shows the add placeholder, and higher slots are hidden. With two
     * photos, slots 0 and 1 show photos, slot 2 shows the add icon and slot 3 is invisible; with
     * four, all four show photos.
     */
    private void updateImage() {
        int urisize = mUris.size();
        int size = mImageContainers.length;
        for (int i = 0; i < size; i++) {
            if (i > urisize) {
                // INVISIBLE keeps the slot's space in the layout, unlike GONE.
                mImageContainers[i].setVisibility(View.INVISIBLE);
            } else {
                if (i < urisize) {
                    mImages[i].setImageURI(mUris.get(i));
                    mRemoveImages[i].setVisibility(View.VISIBLE);
                } else {
                    mImages[i].setImageResource(R.drawable.ic_img_add);
                    mRemoveImages[i].setVisibility(View.GONE);
                }
                mImageContainers[i].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 126, 127 and 128 are handed to CropHelper.handleResult with this activity as the
        // CropHandler; other codes are ignored.
        switch (requestCode) {
            case 126:
            case 127:
            case 128:
                CropHelper.handleResult(this, requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the URI of the most recent pick is still held, so that is the only cached crop file
        // cleared here.
        if (mCropParams != null) {
            CropHelper.clearCachedCropFile(mCropParams.uri);
        }
        super.onDestroy();
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Cropped photos are appended in arrival order, which fixes their slot and later their
        // upload order.
        mUris.add(uri);
        updateImage();
    }

    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {

    }

    @Override
    public CropParams getCropParams() {
        // Null until the first slot tap creates the params.
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    private SpannableStringBuilder textColor(String txt) {
        SpannableStringBuilder style = new SpannableStringBuilder(txt);
        // Grays a prefix whose length is that of "清洁用品：", five characters, whatever the string's
        // actual label is. For "清洁用品：抹布", exactly the label and colon turn gray.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shallow_gray_text)), 0, "清洁用品：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;

    }
}

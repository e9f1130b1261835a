/*
 * Lets the user rate an order: they write a text of at least five characters, pick one of three
 * opinions and attach up to four cropped photos, then submit. Photos come from the camera or
 * gallery through a popup and CropHelper. The cropped result arrives in onPhotoCropped, is
 * appended to mUris, and updateImage redraws the four slots from that list. On submit each photo
 * is uploaded with OSSUtils; once every key is in, or at once when there are no photos, mHandler
 * posts the order id, text, keys and opinion. The loading dialog shown on submit is dismissed by
 * the callback that ends the attempt, whether upload failure, post error or post response.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.result.RateResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.OSSUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.bitmap.crop.CropHandler;
import com.zongyou.library.bitmap.crop.CropHelper;
import com.zongyou.library.bitmap.crop.CropParams;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own crop handler: CropHelper reads getCropParams for the target uri and reports back
 * through onPhotoCropped, onCropCancel and onCropFailed.
 */
public class EvaluationAddActivity extends BaseActivity implements BaseActivity.TitleListener,
        View.OnClickListener, CropHandler {
    private static final String TAG = EvaluationAddActivity.class.getSimpleName();

    private EditText mContentEditText;
    private RadioGroup mProGroup;
    private CropParams mCropParams;
    private ImageSwitcherPopupWindow mPopupWindow;
    /**
     * The three arrays are parallel and indexed by slot 0 to 3: the picture, its remove button and
     * the view holding both.
     */
    private ImageView[] mImages = new ImageView[4];
    private ImageView[] mRemoveImages = new ImageView[4];
    private View[] mImageContainers = new View[4];
    /**
     * Order being rated, taken from the "id" extra; it is 0 when the extra is missing.
     */
    private int mOrderId;

    /**
     * Cropped photos in slot order, so slot i shows mUris.get(i); onClick stops adding once the
     * list holds four.
     */
    private ArrayList<Uri> mUris = new ArrayList<Uri>(4);
    /**
     * Upload keys sent as "images"; they are rebuilt only when photos are attached.
     */
    private List<String> mImageKeys = new ArrayList<String>(4);
    /**
     * Opinion as sent to the server, one of "good", "neutral" or "bad", set in evaSubmit before
     * the post.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_add);
        setTitleListener(this);
        mOrderId = getIntent().getIntExtra("id", 0);
        initView();
    }


    private void initView() {
        setViewClickListener(R.id.eva_submit, this);
        mContentEditText = mViewFinder.find(R.id.eva_content);
        mProGroup = mViewFinder.find(R.id.ev_professional_group);
        mImages[0] = mViewFinder.find(R.id.eva_image1);
        mImages[1] = mViewFinder.find(R.id.eva_image2);
        mImages[2] = mViewFinder.find(R.id.eva_image3);
        mImages[3] = mViewFinder.find(R.id.eva_image4);

        mRemoveImages[0] = mViewFinder.find(R.id.eva_remove1);
        mRemoveImages[1] = mViewFinder.find(R.id.eva_remove2);
        mRemoveImages[2] = mViewFinder.find(R.id.eva_remove3);
        mRemoveImages[3] = mViewFinder.find(R.id.eva_remove4);

        mImageContainers[0] = mViewFinder.find(R.id.eva_container1);
        mImageContainers[1] = mViewFinder.find(R.id.eva_container2);
        mImageContainers[2] = mViewFinder.find(R.id.eva_container3);
        mImageContainers[3] = mViewFinder.find(R.id.eva_container4);

        setViewClickListener(R.id.eva_remove1, this);
        setViewClickListener(R.id.eva_remove2, this);
        setViewClickListener(R.id.eva_remove3, this);
        setViewClickListener(R.id.eva_remove4, this);

        setViewClickListener(R.id.eva_image1, this);
        setViewClickListener(R.id.eva_image2, this);
        setViewClickListener(R.id.eva_image3, this);
        setViewClickListener(R.id.eva_image4, this);

    }

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.my_evaluate);
    }

    @Override
    public void onClick(View view) {
        AppUtils.hideSoftInput(this);
        switch (view.getId()) {
            case R.id.eva_submit:
                evaSubmit();
                break;

            case R.id.eva_image1:
            case R.id.eva_image2:
            case R.id.eva_image3:
            case R.id.eva_image4:
                // Four photos already fill every slot, so the tap is ignored and no popup opens.
                if (mUris.size() > 3) {
                    return;
                }
                if (mCropParams == null) {
                    mCropParams = new CropParams();
                }
                // Each tap picks a fresh target under external storage, named from the current
                // time in milliseconds, so each capture gets its own file name.
                mCropParams.uri = Uri.fromFile(Environment.getExternalStorageDirectory())
                        .buildUpon().appendPath(new Date().getTime() +
                                "jpg").build();
                // The popup is built once with this activity as its listener, so its photograph
                // and photo_album buttons land in this same onClick.
                if (mPopupWindow == null) {
                    mPopupWindow = new ImageSwitcherPopupWindow(this, this);
                }
                mPopupWindow.show(getWindow().getDecorView());
                break;

            // ArrayList.remove(int) shifts later photos down one slot, and updateImage then
            // redraws all slots from the shortened list.
            case R.id.eva_remove1:
                mUris.remove(0);
                mRemoveImages[0].setVisibility(View.GONE);
                updateImage();
                break;

            case R.id.eva_remove2:
                mUris.remove(1);
                mRemoveImages[1].setVisibility(View.GONE);
                updateImage();
                break;

            case R.id.eva_remove3:
                mUris.remove(2);
                mRemoveImages[2].setVisibility(View.GONE);
                updateImage();
                break;

            case R.id.eva_remove4:
                mUris.remove(3);
                mRemoveImages[3].setVisibility(View.GONE);
                updateImage();
                break;

            // Relies on an earlier image tap having created mCropParams and the popup; the camera
            // writes to the uri chosen on that tap, and code 128 is routed to CropHelper in
            // onActivityResult.
            case R.id.photograph:
                mPopupWindow.dismiss();
                startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri),
                        128);
                break;

            // The gallery pick uses request code 126, which onActivityResult also hands to
            // CropHelper.
            case R.id.photo_album:
                mPopupWindow.dismiss();
                startActivityForResult(CropHelper.buildGalleryIntent(),
                        126);
                break;
        }
    }

    private void evaSubmit() {
        String content = mContentEditText.getText().toString().trim();
        // Trimmed text shorter than five characters is refused; for example "  ok  " trims to
        // "ok", which has length 2.
        if (content.length() < 5) {
            ToastUtils.show(this, R.string.msg_error_input_eva_content);
            mContentEditText.requestFocus(mContentEditText.getText().toString().length());
        } else {
            // getCheckedRadioButtonId returns -1 when nothing is checked, so a missing opinion
            // falls through to the opinion toast.
            if (mProGroup.getCheckedRadioButtonId() > 0) {
                result = ((RadioButton) mViewFinder.find(mProGroup.getCheckedRadioButtonId())).getText().toString();

                // The checked button's label is compared with the string resources: the medium
                // label maps to "neutral", the low one to "bad", and any other label to "good".
                if(result.equals(getResources().getString(R.string.mid_opinion)))
                {
                    result = "neutral";
                }else if(result.equals(getResources().getString(R.string.low_opinion)))
                {
                    result = "bad";
                }else
                {
                    result = "good";
                }

                // When offline, nothing is shown or uploaded apart from the network toast.
                if (NetworkUtils.isNetworkAvaiable(this)) {
                    CustomDialogFragment.show(getSupportFragmentManager(),
                            R.string.msg_loading_save, EvaluationAddActivity.class.getName());
                    if (mUris.size() > 0) {
                        // The keys are rebuilt on every submit, one slot per photo in photo order,
                        // each filled by its own upload's callback.
                        mImageKeys.clear();
                        int size = mUris.size();
                        // keys serves as both the lock and the completion check. The post is sent
                        // only when no entry is null, so with three photos the third success
                        // triggers it, in whatever order they arrive.
                        final String[] keys = new String[size];
                        for (int i = 0; i < size; i++) {
                            // index fixes this photo's slot, so its key lands in photo order even
                            // when uploads finish out of order.
                            final int index = i;
                            OSSUtils.save(getApplicationContext(), mUris.get(i).getPath(),
                                    new SaveCallback() {
                                        @Override
                                        public void onProgress(String key, int currentSize, int totalSize) {
                                        }

                                        @Override
                                        public void onFailure(String key, OSSException e) {
                                            // A failed upload hides the dialog and leaves its slot
                                            // empty, so the rating is not posted; the other
                                            // uploads in this loop keep running.
                                            CustomDialogFragment.dismissDialog();
                                            ToastUtils.show(EvaluationAddActivity.this,
                                                    R.string.msg_error_eva_submit);
                                        }

                                        @Override
                                        public void onSuccess(String key) {
                                            // The rating is posted once every photo's upload
                                            // has succeeded, whichever finishes last.
                                            synchronized (keys) {
                                                keys[index] = key;
                                                if (!Arrays.asList(keys).contains(null)) {
                                                    mImageKeys = new ArrayList<String>(Arrays.asList(keys));
                                                    mHandler.sendEmptyMessage(0);
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                    } else {
                        // With no photos, nothing is uploaded and the rating is posted at once.
                        mHandler.sendEmptyMessage(0);
                    }
                } else {
                    ToastUtils.show(this, R.string.msg_error_network);
                }
            } else {
                ToastUtils.show(this, R.string.msg_error_input_eva_opinion);
            }
        }
    }

    /**
     * The no-argument Handler is bound to the thread that creates the activity. Sending it a
     * message therefore runs the post, and the views it reads, on that thread, whichever thread
     * the upload callback used.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message builds the same body, whatever its what, from the current text, keys
            // and opinion.
            HashMap<String, Object> data = new HashMap<String, Object>(6);
            data.put("orderId", mOrderId);
            data.put("content", mContentEditText.getText().toString().trim());
            data.put("images", mImageKeys);
            data.put("result", result);
            ApiUtils.post(EvaluationAddActivity.this,
                    "http://api.housekeeping.example/wap/v1/rate.order.create",
                    data, RateResultInfo.class,
                    new Response.Listener<RateResultInfo>() {
                        @Override
                        public void onResponse(RateResultInfo response) {
                            // On a response that passes the check, the caller gets result code 99
                            // before the screen closes; the dialog is dismissed whether or not the
                            // check passed.
                            if (O2OUtils.checkResponse(EvaluationAddActivity.this, response)) {
                                ToastUtils.show(EvaluationAddActivity.this,
                                        R.string.msg_success_eva_submit);
                                setResult(99);
                                finishActivity();
                            }
                            CustomDialogFragment.dismissDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network or server error keeps the screen and its input, so the
                            // user can submit again.
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(EvaluationAddActivity.this,
                                    R.string.msg_error_eva_submit);
                        }
                    }
            );
        }
    };

    /**
     * Slots up to the photo count stay visible. Each slot below the count shows its photo and
     * remove button, the slot at the count shows the add placeholder, and later slots turn
     * invisible. With two photos, slots 0 and 1 show photos, slot 2 shows the placeholder and slot
     * 3 is hidden; with four photos, all slots show photos and none shows the placeholder.
     */
    private void updateImage() {
        int urisize = mUris.size();
        int size = mImageContainers.length;
        for (int i = 0; i < size; i++) {
            if (i > urisize) {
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
        // Codes 126 and 128 are the gallery and camera requests started in onClick. Those results,
        // and code 127, go to CropHelper, which reports back through the CropHandler methods
        // below.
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
        // mCropParams holds the uri from the most recent image tap, so that is the cached crop
        // file cleared.
        if (mCropParams != null) {
            // clean cached crop file
            CropHelper.clearCachedCropFile(mCropParams.uri);
        }
        super.onDestroy();
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // No size check is made here; onClick refuses a new pick once four photos are held.
        mUris.add(uri);
        updateImage();
    }

    /**
     * A cancelled or failed crop leaves the photos and slots unchanged.
     */
    @Override
    public void onCropCancel() {
    }

    @Override
    public void onCropFailed(String message) {
    }

    @Override
    public CropParams getCropParams() {
        // CropHelper reads the target uri from here; the value is null until the first image tap.
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return this;
    }
}

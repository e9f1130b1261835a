/*
 * Form for adding a car or editing an existing one. Validated fields and an optional new photo are
 * sent to the add or update endpoint. The style field's tag holds the chosen brand id, and the
 * image view's tag holds the local path of a newly cropped photo. A non-null image tag means that
 * photo must be uploaded through OSSUtils before saving. The upload callbacks post to handler,
 * which either shows the error or calls save with the uploaded name. On success, the saved car and
 * the incoming list position are returned as the result.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.Brand;
import com.raltalor.housekeeping.model.Car;
import com.raltalor.housekeeping.model.result.CarResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.OSSUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.bitmap.crop.CropHandler;
import com.zongyou.library.bitmap.crop.CropHelper;
import com.zongyou.library.bitmap.crop.CropParams;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.StringUtil;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.volley.RequestManager;

/**
 * 车辆添加
 *
 */
public class CarAddActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener, CropHandler {
	
	/**
	 * Activity for adding a car, or for editing one when a Car arrives in the
	 * "data" extra.
	 */
	public static final int REQUEST_ADD = 1;
	public static final int REQUEST_UPDATE = 2;
	
	/**
	 * This shares the value 1 with REQUEST_ADD; it only has to differ from the crop request codes
	 * 126 to 128 that onActivityResult handles.
	 */
	public static final int REQUEST_BRAND_SELECT = 1;

	private EditText mLicenceEditText;
	private EditText mNicknameEditText;
	private EditText mColorEditText;
	private EditText mStyleEditText;
	private NetworkImageView mCarImageView;
	private CropParams mCropParams;
	private ImageSwitcherPopupWindow mPopupWindow;
	private int mPosition;
	private Car mCar;
	/**
	 * True when no Car came in the "data" extra; it picks the add or update endpoint and makes a
	 * photo mandatory.
	 */
	private boolean mIsAdd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_add);
		
		setTitleListener(this);
		Intent data = getIntent();
		mCropParams = new CropParams();
		// The crop output is 400 by 200, a 2:1 image.
		mCropParams.outputX = 400;
		mCropParams.outputY = 200;
	
		mViewFinder.find(R.id.car_add_hint).setOnClickListener(this);
		
		mStyleEditText = (EditText) mViewFinder.find(R.id.car_add_style);
		mStyleEditText.setOnClickListener(this);
		mLicenceEditText = (EditText) mViewFinder.find(R.id.car_add_licence);
		mNicknameEditText = (EditText) mViewFinder.find(R.id.car_add_nickname);
		mColorEditText = (EditText) mViewFinder.find(R.id.car_add_color);
		mCarImageView = (NetworkImageView) mViewFinder.find(R.id.car_add_img);
		mCarImageView.setOnClickListener(this);

        mPosition = data.getIntExtra("position", 0);
        mCar = (Car)data.getParcelableExtra("data");
        mIsAdd = mCar == null;
        // In add mode, an empty Car takes the place of the missing one, so save can always write
        // into mCar.
        mCar = mCar == null ? new Car() : mCar;
        
		if (!mIsAdd) {
			mCarImageView.setDefaultImageResId(R.drawable.ic_default);
			mCarImageView.setErrorImageResId(R.drawable.ic_default);
			mCarImageView.setImageUrl(mCar.image, RequestManager.getImageLoader());
			mLicenceEditText.setText(mCar.plateNumber);
			mNicknameEditText.setText(mCar.appellation);
			if (mCar.brand != null) {
				mStyleEditText.setText(mCar.brand.name);
				// The brand id goes into the tag because validation and save read the id from
				// there, not from the shown name.
				mStyleEditText.setTag(mCar.brand.id);
			}
			mColorEditText.setText(mCar.carColor);
		}
		
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.label_car_add);
		right.setText(R.string.complete);
		right.setOnClickListener(this);
	}

	private void save(String thumb) {
		// This edits mCar in place rather than a copy. The brandId cast relies on validation
		// having already checked for a nonzero Integer tag.
		Car param = mCar;
        // A blank thumb keeps the current image value.
        if (StringUtil.hasText(thumb)) {
        	param.image = thumb;
        }
        param.plateNumber = mLicenceEditText.getText().toString();
        param.appellation = mNicknameEditText.getText().toString();
        param.carColor = mColorEditText.getText().toString();
        param.brandId = (Integer)mStyleEditText.getTag();

        ApiUtils.post(getApplicationContext(), mIsAdd ? "http://api.service.example/wap/v1/vehicle.add" : "http://api.service.example/wap/v1/vehicle.update", 
                param, CarResult.class, new Response.Listener<CarResult>() {
                    @Override
                    public void onResponse(CarResult response) {
                        CustomDialogFragment.dismissDialog();
                        if (O2OUtils.checkResponse(CarAddActivity.this, response)) {
                        	Intent intent = new Intent();
                    		// The position is passed back so the caller can put the saved car at
                    		// the same list index.
                    		intent.putExtra("data", (Parcelable) response.data);
                    		intent.putExtra("position", mPosition);
                    		setResult(RESULT_OK, intent);
                    		finishActivity();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(CarAddActivity.this, R.string.msg_error_car_save);
                    }
                });
	}
	
	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden before any action, so it does not cover the popup or the
		// next screen.
		AppUtils.hideSoftInput(this);
		switch (v.getId()) {
			case R.id.car_add_hint:
			case R.id.car_add_img:
				if (mPopupWindow == null) {
					mPopupWindow = new ImageSwitcherPopupWindow(this, this);
				}
				mPopupWindow.show(v);
				break;
			case R.id.car_add_style:
				startActivityForResult(new Intent(this, CarVehicleBrandListActivity.class), REQUEST_BRAND_SELECT);
				break;
			case R.id.photograph:// 拍照
				mPopupWindow.dismiss();
				// The camera is told to write to the crop params' uri, which CropHelper then
				// crops.
				startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri), 128);
				break;
			case R.id.photo_album:// 相册
				mPopupWindow.dismiss();
				startActivityForResult(CropHelper.buildGalleryIntent(), 126);
				break;		
			case R.id.title_right:
				/*校验车牌号码*/
				if(mLicenceEditText.getText().length() == 0) {
					ToastUtils.show(this, R.string.msg_error_car_add_licence);
					mLicenceEditText.requestFocus(mLicenceEditText.getText().length());
					break;
				}
				/*校验车主昵称*/
				if(mNicknameEditText.getText().length() == 0) {
					ToastUtils.show(this, R.string.msg_error_car_add_nickname);
					mNicknameEditText.requestFocus(mNicknameEditText.getText().length());
					break;
				}
				/*校验车型品牌*/
				if(mStyleEditText.getTag() == null || ((Integer)mStyleEditText.getTag()) == 0) {
					ToastUtils.show(this, R.string.msg_error_car_add_style);
					break;
				}
				/*校验车身颜色*/
				if(mColorEditText.getText().length() == 0) {
					ToastUtils.show(this, R.string.msg_error_car_add_color);
					mColorEditText.requestFocus(mColorEditText.getText().length());
					break;
				}
				// A non-null tag means a newly cropped photo exists, so it must be uploaded before
				// save can use its name.
				if (mCarImageView.getTag() != null) {
					if (!NetworkUtils.isNetworkAvaiable(this)) {
						ToastUtils.show(this, R.string.msg_error_network);
						break;
					}
					CustomDialogFragment.show(getSupportFragmentManager(), R.string.label_loading, MyAccountActivity.class.getName());
		        	// The callbacks go through handler, which was created on the main thread, so
		        	// save and the toasts run there.
		        	OSSUtils.save(getApplicationContext(), mCarImageView.getTag().toString(), new SaveCallback() {
						@Override
						public void onProgress(String bucketName, int progress,
								int total) {
						}
						@Override
						public void onFailure(String bucketName, OSSException exception) {
							Message message = new Message();
							message.what = -1;
							message.obj = bucketName + exception.getMessage();
							handler.sendMessage(message);
							// Only the failure path closes the dialog here; on success it stays
							// open until save's response arrives.
							CustomDialogFragment.dismissDialog();
						}
						@Override
						public void onSuccess(String bucketName) {
							Message message = new Message();
							message.what = -2;
							message.obj = bucketName;
							handler.sendMessage(message);
						}
					});
				} else {
					// With no new photo, an added car is refused, while an edited car keeps its
					// existing image.
					if (mIsAdd) {
						ToastUtils.show(this, R.string.car_add_img_hint);
						break;
					}
					save(mCar.image);
				}

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child activities are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 126:
			case 127:
			case 128:
				// All three crop-related codes go to CropHelper, with this activity as the
				// handler.
				CropHelper.handleResult(this, requestCode, resultCode, data);
				break;
			case REQUEST_BRAND_SELECT:
				// the brand picked in CarVehicleBrandListActivity
				Brand brand = data.getParcelableExtra("data");
				mStyleEditText.setText(brand.name);
				mStyleEditText.setTag(brand.id);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mCropParams != null) {
			// This removes the cached crop file for the params' uri when the screen goes away.
			CropHelper.clearCachedCropFile(mCropParams.uri);
		}
		super.onDestroy();
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		mCarImageView.setImageURI(uri);
		// Storing the path marks the photo as pending upload for the save branch in onClick.
		mCarImageView.setTag(uri.getPath());
	}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}
	
	/**
	 * what -1 carries the failure text for a toast, and what -2 carries the uploaded name that
	 * becomes the car image.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = msg.obj.toString();
            if(msg.what == -1) {
            	ToastUtils.show(CarAddActivity.this, getString(R.string.msg_error_upload) + url);
            }else if(msg.what == -2){
            	save(url);
            }
        }
    };

}

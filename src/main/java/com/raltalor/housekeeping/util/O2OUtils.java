/*
 * Static helpers for the order and image screens: query-string building, a login check on stored
 * user data, handling of server result codes, order action buttons, image thumbnails and car
 * labels. Each order-button setter reads boolean flags on an OrderInfo and labels up to two
 * buttons. Each button gets a listener that holds the same string resource id used as its label,
 * and onClick later switches on that id to choose the action. Confirmed server actions show a
 * loading dialog, post the order id, dismiss the dialog and pass the result through checkResponse.
 * Only a successful result reaches the Callback, along with that same id.
 */
package com.raltalor.housekeeping.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.hand.Callback;
import com.raltalor.housekeeping.hand.ResponseCode;
import com.raltalor.housekeeping.model.Car;
import com.raltalor.housekeeping.model.LocalUserInfo;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.ui.CustomDialogFragment;
import com.raltalor.housekeeping.ui.EvaluationAddActivity;
import com.raltalor.housekeeping.ui.LoginQuikActivity;
import com.raltalor.housekeeping.ui.PayMoneyActivity;
import com.raltalor.housekeeping.ui.RefuseDetailsActivity;
import com.raltalor.housekeeping.ui.ReportOrderActivity;
import com.raltalor.housekeeping.ui.ViewImageActivity;
import com.zongyou.library.app.IntentUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class O2OUtils {

	public static String urlParam(String url, Map<String, String> param) {
		StringBuilder sb = new StringBuilder(url);
		int count = 0;
		Set<Map.Entry<String, String>> params = param.entrySet();
		Iterator<Map.Entry<String, String>> iterator = params.iterator();
		// An empty map returns url untouched, so no stray '?' or '&' is ever added.
		if (!iterator.hasNext())
			return sb.toString();
		// The '?' is escaped because split takes a regex; a url without '?' comes back as a single
		// piece.
		String[] split = url.split("\\?");
		if (split.length == 1) {
			sb.append("?");
		} else {
			sb.append("&");
		}
		// count is 1 on every path that gets past the empty-map check, so the trailing '&' written
		// after the last pair is always cut below.
		count++;
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			sb.append(next.getKey()).append("=").append(next.getValue())
					.append("&");
		}
		// Drops the one '&' left after the final pair, e.g. "...?a=1&" becomes "...?a=1".
		return count > 0 ? sb.replace(sb.length() - 1, sb.length(), "")
				.toString() : sb.toString();
	}

	/**
	 * The user counts as logged in only when a LocalUserInfo is stored, it holds a user, and that
	 * user's id is non-zero; a stored object with id 0 counts as logged out.
	 */
	public static boolean isLogin(Context context) {
		LocalUserInfo user = PreferenceUtils.getObject(context,
				LocalUserInfo.class);
		return user != null && user.user != null && user.user.id != 0;
	}

	public static void redirectLogin(Context context) {
		// The settings stored under the LocalUserInfo class name are cleared before the login
		// screen is started.
		PreferenceUtils.clearSettings(context, LocalUserInfo.class.getName());
		Intent intent = new Intent(context, LoginQuikActivity.class);
		intent.putExtra("backable", true);
		context.startActivity(intent);
	}

	/**
	 * Returns true only when the code equals ResponseCode.SUCCESS. Every other outcome shows a
	 * toast, or nothing in the default case, and returns false, so callers can guard success-only
	 * work with a single if. A null response shows the generic error message.
	 */
	public static boolean checkResponse(Context context, BaseResult response) {
		if (response != null) {
			if (ResponseCode.SUCCESS.code == response.code) {
				return true;
			}
			switch (response.code) {
			case 99996:
				ToastUtils.show(context, ResponseCode.ERROR_UNLOGIN.msg);
				break;
			// This is the only code that also leaves the current screen for login, through
			// redirectLogin, which clears the stored user settings first.
			case 99997:
				ToastUtils.show(context, ResponseCode.ERROR_TOKEN.msg);
				redirectLogin(context);
				break;
			case 99998:
			case 99999:
				ToastUtils.show(context, R.string.msg_error);
				break;
			// Unlisted codes show the server's own message; when msg is null or empty the failure
			// is silent except for the false result.
			default:
				if (!TextUtils.isEmpty(response.msg)) {
					ToastUtils.show(context, response.msg);
				}
				break;
			}
		} else {
			ToastUtils.show(context, R.string.msg_error);
		}
		return false;
	}

	/**
	 * Resets both buttons and the optional view to GONE, then shows at most one action on btn1 and
	 * at most one on btn2, according to the order flags. The view becomes visible whenever either
	 * button does. Earlier flags win: delete beats cancel on btn1, and btn2 checks rate, then pay,
	 * contact, refund, confirm, and last a non-empty pathUrl. Example: isCanCancel and isCanPay
	 * both true give a gray "cancel" on btn1 and a pink "pay" on btn2.
	 */
	public static void setOrderListButton(Activity context,
			FragmentManager fragmentManager, View view, Button btn1,
			Button btn2, OrderInfo order, Callback callback) {
		// Hiding everything first matters when the same views are bound again for a different
		// order; otherwise buttons from the earlier order would stay visible.
		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		// view may be null, so every change to it is guarded.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		if (order.isCanDelete) {
			btn1.setVisibility(View.VISIBLE);
			btn1.setBackgroundResource(R.drawable.corners_gray_selector);
			btn1.setTextColor(Color.BLACK);
			btn1.setText(R.string.order_delete);
			btn1.setOnClickListener(new OrderOnClickListener(context,
					fragmentManager, order, R.string.order_delete, callback));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		} else if (order.isCanCancel) {
			btn1.setVisibility(View.VISIBLE);
			btn1.setBackgroundResource(R.drawable.corners_gray_selector);
			btn1.setTextColor(Color.BLACK);
			btn1.setText(R.string.cancel_order);
			btn1.setOnClickListener(new OrderOnClickListener(context,
					fragmentManager, order, R.string.cancel_order, callback));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}

		// A rateable order ends the btn2 chain here, so btn2 stays hidden even if pay, contact or
		// other flags are also set.
		if (order.isCanRate) {
			// Orders that can be rated get no second button here
		} else if (order.isCanPay) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.corners_pink_selector);
			btn2.setTextColor(Color.WHITE);
			btn2.setText(R.string.go_pay);
			btn2.setOnClickListener(new OrderOnClickListener(context,
					fragmentManager, order, R.string.go_pay, callback));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		} else if (order.isCanContact) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.corners_gray_selector);
			btn2.setTextColor(Color.BLACK);
			btn2.setText(R.string.contact_he);
			btn2.setOnClickListener(new OrderOnClickListener(context,
					fragmentManager, order, R.string.contact_he, callback));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		} else if (order.isCanRefund) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.corners_gray_selector);
			btn2.setTextColor(Color.BLACK);
			btn2.setText(R.string.refunding_order);
			btn2.setOnClickListener(new OrderOnClickListener(context,
					fragmentManager, order, R.string.refunding_order, callback));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		} else if (order.isCanConfirm) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.corners_pink_selector);
			btn2.setTextColor(Color.WHITE);
			btn2.setText(R.string.complete_ok);
			btn2.setOnClickListener(new OrderOnClickListener(context,
					fragmentManager, order, R.string.complete_ok, callback));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		} else if (order.pathUrl != null && !order.pathUrl.equals("")) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.corners_gray_selector);
			btn2.setTextColor(Color.BLACK);
			btn2.setText(R.string.refunding_order_detail);
			btn2.setOnClickListener(new OrderOnClickListener(context,
					fragmentManager, order, R.string.refunding_order_detail,
					callback));
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Fragment-hosted variant of setOrderListButton with no extra view. Its buttons use frame
	 * backgrounds with colour state lists. Refund moves to btn1, after delete and cancel, and a
	 * rateable order gets an evaluate button instead of an empty btn2. Example: isCanRefund and
	 * isCanConfirm both true give "refund" on btn1 and "confirm" on btn2; if isCanCancel is also
	 * true, btn1 shows "cancel" instead.
	 */
	public static void setOrderListButtontoFragment(Fragment context,
			FragmentManager fragmentManager, Button btn1, Button btn2,
			OrderInfo order, Callback callback) {
		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		if (order.isCanDelete) {
			btn1.setVisibility(View.VISIBLE);
			btn1.setBackgroundResource(R.drawable.frame_gray_selector);
			// Colours are loaded from the fragment's resources, so the fragment must be attached
			// to an activity when this runs.
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_gray_text_selector);
			btn1.setTextColor(csl);
			btn1.setText(R.string.order_delete);
			btn1.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.order_delete, callback));
		} else if (order.isCanCancel) {

			btn1.setVisibility(View.VISIBLE);
			btn1.setBackgroundResource(R.drawable.frame_gray_selector);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_gray_text_selector);
			btn1.setTextColor(csl);
			btn1.setText(R.string.cancel_order);
			btn1.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.cancel_order, callback));
		} else if (order.isCanRefund) {
			btn1.setVisibility(View.VISIBLE);
			btn1.setBackgroundResource(R.drawable.frame_gray_selector);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_gray_text_selector);
			btn1.setTextColor(csl);
			btn1.setText(R.string.refunding_order);
			btn1.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.refunding_order, callback));
		}

		// isCanRate is tested first, so it outranks pay, contact, confirm and refund detail for
		// btn2.
		if (order.isCanRate) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.frame_pink_selector);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_pink_text_selector);
			btn2.setTextColor(csl);
			btn2.setText(R.string.go_evaluate);
			btn2.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.go_evaluate, callback));
		} else if (order.isCanPay) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.frame_pink_selector);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_pink_text_selector);
			btn2.setTextColor(csl);
			btn2.setText(R.string.go_pay);
			btn2.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.go_pay, callback));
		} else if (order.isCanContact) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.frame_gray_selector);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_gray_text_selector);
			btn2.setTextColor(csl);
			btn2.setText(R.string.contact_he);
			btn2.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.contact_he, callback));
		} else if (order.isCanConfirm) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.frame_pink_selector);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_pink_text_selector);
			btn2.setTextColor(csl);
			btn2.setText(R.string.complete_ok);
			btn2.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.complete_ok, callback));
		} else if (order.pathUrl != null && !order.pathUrl.equals("")) {
			btn2.setVisibility(View.VISIBLE);
			btn2.setBackgroundResource(R.drawable.frame_gray_selector);
			ColorStateList csl = context.getResources().getColorStateList(
					R.color.text_gray_text_selector);
			btn2.setTextColor(csl);
			btn2.setText(R.string.refunding_order_detail);
			btn2.setOnClickListener(new OrderOnClickListenertoFragment(context,
					fragmentManager, order, R.string.refunding_order_detail,
					callback));
		}

	}

	/**
	 * 订单操作按钮的点击处理
	 * 
	 */
	static class OrderOnClickListenertoFragment implements View.OnClickListener {
		/**
		 * String resource id of the button label. onClick switches on it to pick the action, so an
		 * id not handled there makes the click do nothing while the network is up.
		 */
		int mTextRes;
		/**
		 * Its activity serves as the Context for dialogs, toasts and dialing; the fragment itself
		 * starts follow-up screens, so their results come back to it.
		 */
		Fragment mFragment;
		/**
		 * Called only after a successful delete, cancel or confirm, with the server result and the
		 * matching string id.
		 */
		Callback mCallback;
		/**
		 * Hosts the loading dialog shown while a request runs.
		 */
		FragmentManager mFragmentManager;
		/**
		 * Order the button acts on; its id is the only value posted to the server.
		 */
		OrderInfo mOrderInfo;

		public OrderOnClickListenertoFragment(Fragment fragment,
				FragmentManager fragmentManager, OrderInfo order, int textRes,
				Callback callback) {
			mOrderInfo = order;
			mCallback = callback;
			mTextRes = textRes;
			mFragment = fragment;
			mFragmentManager = fragmentManager;
		}

		/**
		 * mTextRes picks one of three kinds of action: dialing a number, a confirmation dialog
		 * followed by a server post, or starting another screen.
		 */
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
			if (NetworkUtils.isNetworkAvaiable(mFragment.getActivity())) {
				// 如控制网络正常则执行相关操作 ，否则给出无网络提示
				switch (mTextRes) {
				case R.string.contact_he:
					// Dialing is skipped without notice when the seller or its mobile number is
					// missing; any exception from starting the dial is printed and does not leave
					// onClick.
					if (mOrderInfo.seller != null
							&& mOrderInfo.seller.mobile != null) {
						try {
							IntentUtils.dial(mFragment.getActivity(),
									mOrderInfo.seller.mobile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case R.string.contact_customer_service:
					try {
						// The number comes from the "service_tel" preference, or an empty string
						// when none was saved.
						IntentUtils.dial(mFragment.getActivity(),
								PreferenceUtils.getValue(
										mFragment.getActivity(), "service_tel",
										""));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.string.order_delete:
					// Delete, cancel and confirm share one flow: a confirmation dialog, then on OK
					// a post of orderId to the matching endpoint; Cancel only closes the dialog.
					AlertDialog.Builder mBuilderDelete = new AlertDialog.Builder(
							mFragment.getActivity(),
							AlertDialog.THEME_HOLO_LIGHT);
					mBuilderDelete.setTitle(R.string.tip);
					mBuilderDelete.setMessage(R.string.msg_tip_order_delete);
					mBuilderDelete.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The confirmation dialog closes before the loading dialog
									// opens, so only one is on screen during the request.
									dialog.dismiss();
									// The loading dialog is tagged with this utility class's name,
									// and both response paths below dismiss it.
									CustomDialogFragment.show(mFragmentManager,
											R.string.msg_loading,
											O2OUtils.class.getName());

									// Capacity 1 because orderId is the only parameter.
									HashMap<String, String> parameter = new HashMap<String, String>(
											1);
									parameter.put("orderId",
											String.valueOf(mOrderInfo.id));
									String url = "https://api.shop.example/wap/v1/order.delete";
									ApiUtils.post(mFragment.getActivity(), url,
											parameter, BaseResult.class,
											new Response.Listener<BaseResult>() {

												@Override
												public void onResponse(
														BaseResult response) {
													CustomDialogFragment
															.dismissDialog();
													// checkResponse already shows the toast for any
													// failure, so only success is handled here, and the
													// callback runs before the success toast.
													if (O2OUtils.checkResponse(
															mFragment
																	.getActivity(),
															response)) {
														mCallback
																.onCallback(
																		response,
																		R.string.order_delete);
														ToastUtils
																.show(mFragment
																		.getActivity(),
																		R.string.msg_success_order_delete);
													}
												}
											},
											new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													// On a transport failure the callback is not called,
													// so the caller sees no change to the order.
													CustomDialogFragment
															.dismissDialog();
													ToastUtils
															.show(mFragment
																	.getActivity(),
																	R.string.msg_error_order_delete);
												}
											});
								}

							});
					mBuilderDelete.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@TargetApi(Build.VERSION_CODES.HONEYCOMB)
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBuilderDelete.create().show();
					break;
				case R.string.cancel_order:
					// Same flow as delete, posting to the cancel endpoint and reporting
					// R.string.cancel_order to the callback on success.
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(
							mFragment.getActivity(),
							AlertDialog.THEME_HOLO_LIGHT);
					mBuilder.setTitle(R.string.tip);
					mBuilder.setMessage(R.string.msg_tip_cancel_order);
					mBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CustomDialogFragment.show(mFragmentManager,
											R.string.msg_loading,
											O2OUtils.class.getName());

									HashMap<String, String> parameter = new HashMap<String, String>(
											1);
									parameter.put("orderId",
											String.valueOf(mOrderInfo.id));
									String url = "https://api.shop.example/wap/v1/order.cancel";
									ApiUtils.post(mFragment.getActivity(), url,
											parameter, BaseResult.class,
											new Response.Listener<BaseResult>() {

												@Override
												public void onResponse(
														BaseResult response) {
													CustomDialogFragment
															.dismissDialog();
													if (O2OUtils.checkResponse(
															mFragment
																	.getActivity(),
															response)) {
														mCallback
																.onCallback(
																		response,
																		R.string.cancel_order);
														ToastUtils
																.show(mFragment
																		.getActivity(),
																		R.string.msg_success_order_cancel);// 订单取消成功
													}
												}
											},
											new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													CustomDialogFragment
															.dismissDialog();
													ToastUtils
															.show(mFragment
																	.getActivity(),
																	R.string.msg_error_order_cancel);// 订单取消失败
												}
											});
								}

							});
					mBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@TargetApi(Build.VERSION_CODES.HONEYCOMB)
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBuilder.create().show();
					break;
				case R.string.complete_ok:
					// Same flow again for confirming completion, reporting R.string.complete_ok on
					// success.
					AlertDialog.Builder mBuilderC = new AlertDialog.Builder(
							mFragment.getActivity(),
							AlertDialog.THEME_HOLO_LIGHT);
					mBuilderC.setTitle(R.string.tip);
					mBuilderC.setMessage(R.string.msg_tip_complete_ok);
					mBuilderC.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CustomDialogFragment.show(mFragmentManager,
											R.string.msg_loading,
											O2OUtils.class.getName());

									HashMap<String, String> parameter = new HashMap<String, String>(
											1);
									parameter.put("orderId",
											String.valueOf(mOrderInfo.id));
									String url = "https://api.shop.example/wap/v1/order.confirm";
									ApiUtils.post(mFragment.getActivity(), url,
											parameter, BaseResult.class,
											new Response.Listener<BaseResult>() {

												@Override
												public void onResponse(
														BaseResult response) {
													CustomDialogFragment
															.dismissDialog();
													if (O2OUtils.checkResponse(
															mFragment
																	.getActivity(),
															response)) {
														mCallback
																.onCallback(
																		response,
																		R.string.complete_ok);
														ToastUtils
																.show(mFragment
																		.getActivity(),
																		R.string.msg_success_order_complete);// 订单完成成功
													}
												}
											},
											new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													CustomDialogFragment
															.dismissDialog();
													ToastUtils
															.show(mFragment
																	.getActivity(),
																	R.string.msg_error_order_complete);// 订单完成失败
												}
											});
								}

							});
					mBuilderC.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@TargetApi(Build.VERSION_CODES.HONEYCOMB)
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBuilderC.create().show();
					break;
				case R.string.go_pay:// 跳转支付
					// The fragment, not its activity, starts the payment screen, so the result for
					// request code 100 reaches the fragment's onActivityResult.
					Intent intent = new Intent(mFragment.getActivity(),
							PayMoneyActivity.class);
					intent.putExtra("data", mOrderInfo);
					mFragment.startActivityForResult(intent, 100);
					break;
				case R.string.refunding_order:
					// Refund request: passes the whole order as "data" plus refund=true, with
					// request code 102.
					Intent refundIntent = new Intent(mFragment.getActivity(),
							ReportOrderActivity.class);
					refundIntent.putExtra("data", mOrderInfo);
					refundIntent.putExtra("refund", true);
					mFragment.startActivityForResult(refundIntent, 102);
					break;
				case R.string.refunding_order_detail:
					// Refund details are only shown, so no result is requested.
					Intent detailIntent = new Intent(mFragment.getActivity(),
							RefuseDetailsActivity.class);
					detailIntent.putExtra("data", mOrderInfo);
					mFragment.startActivity(detailIntent);
					break;
				case R.string.go_evaluate:
					// Evaluation needs only the order id, sent as "id", with request code 101.
					Intent evaluateIntent = new Intent(mFragment.getActivity(),
							EvaluationAddActivity.class);
					evaluateIntent.putExtra("id", mOrderInfo.id);
					mFragment.startActivityForResult(evaluateIntent, 101);
					break;
				}
			} else {
				ToastUtils.show(mFragment.getActivity(),
						R.string.msg_error_network);
			}
		}

	}

	/**
	 * 订单操作按钮的点击处理
	 * 
	 */
	static class OrderOnClickListener implements View.OnClickListener {
		/**
		 * Label id that selects the action in onClick, as in the fragment listener.
		 */
		int mTextRes;
		/**
		 * Activity used as the Context for dialogs and toasts and as the starter of follow-up
		 * screens; the pay action also finishes it.
		 */
		Activity mContext;
		Callback mCallback;
		FragmentManager mFragmentManager;
		OrderInfo mOrderInfo;

		public OrderOnClickListener(Activity context,
				FragmentManager fragmentManager, OrderInfo order, int textRes,
				Callback callback) {
			mOrderInfo = order;
			mCallback = callback;
			mTextRes = textRes;
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		/**
		 * Same actions as the fragment listener's onClick, except that follow-up screens are
		 * started from mContext, so their results return to this activity.
		 */
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
			if (NetworkUtils.isNetworkAvaiable(mContext)) {
				// 如控制网络正常则执行相关操作 ，否则给出无网络提示
				switch (mTextRes) {
				case R.string.contact_he:
					if (mOrderInfo.seller != null
							&& mOrderInfo.seller.mobile != null) {
						try {
							IntentUtils.dial(mContext, mOrderInfo.seller.mobile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case R.string.contact_customer_service:
					try {
						IntentUtils.dial(
								mContext,
								PreferenceUtils.getValue(mContext,
										"service_tel", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.string.order_delete:
					// Delete confirmation; on OK the order id is posted and the callback gets
					// R.string.order_delete only on success.
					AlertDialog.Builder mBuilderDelete = new AlertDialog.Builder(mContext,
							AlertDialog.THEME_HOLO_LIGHT);
					mBuilderDelete.setTitle(R.string.tip);
					mBuilderDelete.setMessage(R.string.msg_tip_order_delete);
					mBuilderDelete.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closing the confirmation first keeps a single dialog on
									// screen while the loading dialog runs.
									dialog.dismiss();
									CustomDialogFragment.show(mFragmentManager,
											R.string.msg_loading,
											O2OUtils.class.getName());

									HashMap<String, String> parameter = new HashMap<String, String>(
											1);
									parameter.put("orderId",
											String.valueOf(mOrderInfo.id));
									String url = "https://api.shop.example/wap/v1/order.delete";
									ApiUtils.post(mContext, url, parameter,
											BaseResult.class,
											new Response.Listener<BaseResult>() {

												@Override
												public void onResponse(
														BaseResult response) {
													CustomDialogFragment
															.dismissDialog();
													// Failures were already shown as a toast by
													// checkResponse; only success notifies the callback.
													if (O2OUtils.checkResponse(
															mContext, response)) {
														mCallback
																.onCallback(
																		response,
																		R.string.order_delete);
														ToastUtils
																.show(mContext,
																		R.string.msg_success_order_delete);
													}
												}
											},
											new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													// A network or server error only dismisses the
													// loading dialog and shows the failure toast; the
													// callback is not called.
													CustomDialogFragment
															.dismissDialog();
													ToastUtils
															.show(mContext,
																	R.string.msg_error_order_delete);
												}
											});
								}

							});
					mBuilderDelete.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@TargetApi(Build.VERSION_CODES.HONEYCOMB)
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBuilderDelete.create().show();
					break;
				case R.string.cancel_order:
					// Cancel confirmation, same steps as delete but with the cancel endpoint and
					// R.string.cancel_order.
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext,
							AlertDialog.THEME_HOLO_LIGHT);
					mBuilder.setTitle(R.string.tip);
					mBuilder.setMessage(R.string.msg_tip_cancel_order);
					mBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CustomDialogFragment.show(mFragmentManager,
											R.string.msg_loading,
											O2OUtils.class.getName());

									HashMap<String, String> parameter = new HashMap<String, String>(
											1);
									parameter.put("orderId",
											String.valueOf(mOrderInfo.id));
									String url = "https://api.shop.example/wap/v1/order.cancel";
									ApiUtils.post(mContext, url, parameter,
											BaseResult.class,
											new Response.Listener<BaseResult>() {

												@Override
												public void onResponse(
														BaseResult response) {
													CustomDialogFragment
															.dismissDialog();
													if (O2OUtils.checkResponse(
															mContext, response)) {
														mCallback
																.onCallback(
																		response,
																		R.string.cancel_order);
														ToastUtils
																.show(mContext,
																		R.string.msg_success_order_cancel);// 订单取消成功
													}
												}
											},
											new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													CustomDialogFragment
															.dismissDialog();
													ToastUtils
															.show(mContext,
																	R.string.msg_error_order_cancel);// 订单取消失败
												}
											});
								}

							});
					mBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@TargetApi(Build.VERSION_CODES.HONEYCOMB)
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBuilder.create().show();
					break;
				case R.string.complete_ok:
					// Completion confirmation, same steps with the confirm endpoint and
					// R.string.complete_ok.
					AlertDialog.Builder mBuilderC = new AlertDialog.Builder(mContext,
							AlertDialog.THEME_HOLO_LIGHT);
					mBuilderC.setTitle(R.string.tip);
					mBuilderC.setMessage(R.string.msg_tip_complete_ok);
					mBuilderC.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CustomDialogFragment.show(mFragmentManager,
											R.string.msg_loading,
											O2OUtils.class.getName());

									HashMap<String, String> parameter = new HashMap<String, String>(
											1);
									parameter.put("orderId",
											String.valueOf(mOrderInfo.id));
									String url = "https://api.shop.example/wap/v1/order.confirm";
									ApiUtils.post(mContext, url, parameter,
											BaseResult.class,
											new Response.Listener<BaseResult>() {

												@Override
												public void onResponse(
														BaseResult response) {
													CustomDialogFragment
															.dismissDialog();
													if (O2OUtils.checkResponse(
															mContext, response)) {
														mCallback
																.onCallback(
																		response,
																		R.string.complete_ok);
														ToastUtils
																.show(mContext,
																		R.string.msg_success_order_complete);// 订单完成成功
													}
												}
											},
											new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													CustomDialogFragment
															.dismissDialog();
													ToastUtils
															.show(mContext,
																	R.string.msg_error_order_complete);// 订单完成失败
												}
											});
								}

							});
					mBuilderC.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@TargetApi(Build.VERSION_CODES.HONEYCOMB)
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBuilderC.create().show();
					break;
				case R.string.go_pay:// 跳转支付
					Intent intent = new Intent(mContext, PayMoneyActivity.class);
					intent.putExtra("data", mOrderInfo);
					mContext.startActivityForResult(intent, 100);
					// Right after the payment screen is started, this activity is finished and
					// leaves the back stack.
					mContext.finish();
					break;
				case R.string.refunding_order:
					Intent refundIntent = new Intent(
							mContext,
							ReportOrderActivity.class);
					refundIntent.putExtra("data", mOrderInfo);
					refundIntent.putExtra("refund", true);
					mContext.startActivityForResult(refundIntent, 102);
					break;
				case R.string.refunding_order_detail:
					Intent detailIntent = new Intent(mContext,
							RefuseDetailsActivity.class);
					detailIntent.putExtra("data", mOrderInfo);
					mContext.startActivity(detailIntent);
					break;
				case R.string.go_evaluate:
					Intent evaluateIntent = new Intent(mContext,
							EvaluationAddActivity.class);
					evaluateIntent.putExtra("id", mOrderInfo.id);
					mContext.startActivityForResult(evaluateIntent, 101);
					break;
				}
			} else {
				ToastUtils.show(mContext, R.string.msg_error_network);
			}
		}

	}

	/**
	 * Binds images to imageViews by position, so view i shows images[i]. An empty list, or one
	 * holding a single empty string, makes every view GONE. Otherwise a view whose index is past
	 * the list end, or whose URL is empty, becomes INVISIBLE. A view with a URL loads it through
	 * the shared image loader and, on tap, opens the full-screen viewer at its index. Example:
	 * ["a", ""] with three views shows view 0 and leaves views 1 and 2 INVISIBLE.
	 */
	public static void setImageurl(final Context context,
			final List<String> images, NetworkImageView... imageViews) {
		int index = 0;
		for (final NetworkImageView imageView : imageViews) {
			// Both outer checks give the same answer for every view, so either all views take a
			// GONE branch or none does.
			if (images.size() != 0) {
				if (images.size() != 1 || !TextUtils.isEmpty(images.get(0))) {
					if (images.size() > index
							&& !TextUtils.isEmpty(images.get(index))) {
						// The default drawable is set as both placeholder and error image before
						// the URL, so a pending or failed load shows it.
						imageView.setDefaultImageResId(R.drawable.ic_default);
						imageView.setErrorImageResId(R.drawable.ic_default);
						imageView.setImageUrl(images.get(index),
								RequestManager.getImageLoader());
						imageView.setVisibility(View.VISIBLE);
						// A final copy of index is captured for the click listener, because index
						// keeps changing as the loop goes on.
						final int imageIndex = index;
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										ViewImageActivity.class);
								// The cast requires images to be an ArrayList at runtime; any
								// other List type throws ClassCastException when the image is
								// tapped.
								intent.putStringArrayListExtra("data",
										(ArrayList<String>) images);
								intent.putExtra("index", imageIndex);
								context.startActivity(intent);
							}
						});
					} else {
						// INVISIBLE, unlike GONE, keeps the view's space in the layout when there
						// are fewer images than views.
						imageView.setVisibility(View.INVISIBLE);
					}
					// index advances on every path, including the GONE branches, so view and image
					// positions stay aligned.
					index++;
				} else {
					imageView.setVisibility(View.GONE);
					index++;
					continue;
				}
			} else {
				imageView.setVisibility(View.GONE);
				index++;
				continue;
			}
		}
	}

	/**
	 * 格式化车辆名称
	 */
	public static String carNameFormat(Car mCar) {
		// Builds "color-brand-plate" plus a suffix when status is 1. Example: carColor "white", no
		// brand and plateNumber "AB123" with status 1 give "white--AB123(默认)". A missing brand
		// leaves an empty segment between the dashes, and a null carColor or plateNumber is
		// written as the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append(mCar.carColor).append("-")
				.append(mCar.brand != null ? mCar.brand.name : "").append("-")
				.append(mCar.plateNumber).append(mCar.status == 1 ? "(默认)" : "");
		return sb.toString();
	}

}

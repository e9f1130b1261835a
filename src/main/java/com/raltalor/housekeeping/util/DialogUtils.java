/*
 * Builds and shows one of four kinds of dialog: a timed prompt, a tips box with a check box, a
 * payment chooser or a selection list. Callers fill a Builder, call build(), then call show().
 * show() picks the theme and layout by type, then wires that layout's views to the listeners kept
 * in the Builder. The dialog on screen is held in one static field, so showing a new dialog closes
 * the current one. Every close path, and closeDialog(), sets that field back to null.
 */
package com.raltalor.housekeeping.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.DialogListAdapter;
import com.raltalor.housekeeping.model.ConfigInfo;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    /**
     * The single dialog on screen, shared by all instances. Click, cancel and timer handlers check
     * it before use, because another dialog or closeDialog() may already have replaced or cleared
     * it.
     */
    private static AlertDialog customDialog = null;
    private Builder builder;

    protected DialogUtils(Builder builder){
        this.builder = builder;
    }

    public void show(){
        // Showing on a missing context or on an activity that is finishing is skipped silently, so
        // no window is attached to a context that is going away.
        if(builder.context == null || ((builder.context instanceof Activity) && ((Activity)builder.context).isFinishing())){
            return ;
        }
        // Any dialog already showing is closed before a new one is made, which keeps the
        // one-dialog-at-a-time rule.
        if(customDialog!=null && customDialog.isShowing()){
            customDialog.dismiss();
            customDialog =null;
        }
        // The type must be set on the Builder. The default UNKNOWN, like any type without a style,
        // makes getStyleForType throw IllegalArgumentException here.
        customDialog = new AlertDialog.Builder(builder.context,DialogEnum.getStyleForType(builder.dialogEnum)).create();
        if(builder.dialogEnum != DialogEnum.LIST){
            // A window feature must be requested before the dialog is shown, so it comes before
            // show(). The list dialog keeps its title feature.
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        customDialog.setCancelable(builder.Canceled);
        customDialog.show();
        customDialog.setCanceledOnTouchOutside(builder.Canceled);
        // The layout is set on the window after show(), replacing the content the AlertDialog set
        // up. The views below are therefore looked up through the decor view.
        customDialog.getWindow().setContentView(DialogEnum.getLayoutForType(builder.dialogEnum));
        View view = customDialog.getWindow().getDecorView();
        if(view == null){
            throw new IllegalArgumentException("load view failed");
        }
        switch (builder.dialogEnum){
            case LIST:
                customDialog.getWindow().setGravity(Gravity.TOP);
                customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ListView state_list = (ListView)view.findViewById(R.id.dialog_list);
                DialogListAdapter adapter = new DialogListAdapter(builder.context, builder.dialogList);
                state_list.setAdapter(adapter);
                state_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The bounds check ignores positions past the adapter's count. The dialog
                        // is closed before the listener runs, so the listener can open another
                        // dialog without this one closing it.
                        if(customDialog != null && position < parent.getAdapter().getCount()){
                            if(builder.isAutoDismiss && customDialog.isShowing()){
                                customDialog.dismiss();
                                customDialog =null;
                            }
                            if(builder.ListStringOnchickListener != null){
                                builder.ListStringOnchickListener.onSelectItem(position);
                            }
                        }
                    }
                });
                customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(customDialog != null){
                            customDialog.dismiss();
                            customDialog =null;
                        }
                    }
                });
                break;
            case PROMPT:
                final AlertDialog prompt = customDialog;
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // Only this prompt is closed, and only while it is still the current
                        // dialog. A dialog shown since has replaced it, and neither that one is
                        // closed nor the close listener called.
                        if(customDialog == prompt){
                            if(builder.CloseDialogListener!= null){
                                builder.CloseDialogListener.OnClose();
                            }
                            customDialog.dismiss();
                            customDialog =null;
                        }
                    }
                };
                TextView prompt_text = (TextView)view.findViewById(R.id.prompt_text);
                TextView prompt_title = (TextView)view.findViewById(R.id.prompt_title);
                ImageView prompt_image = (ImageView)view.findViewById(R.id.prompt_image);
                if(builder.content != null){ prompt_text.setText(builder.content); }
                if(builder.titleText != null){ prompt_title.setText(builder.titleText);}
                // An image is set only for a resource id above 0, so the default of 0 keeps
                // whatever image the layout declares.
                if(builder.titleImage > 0){ prompt_image.setImageResource(builder.titleImage );}

                if(!builder.Canceled){
                    // A prompt that can't be cancelled closes itself after 1500 ms. A cancelable
                    // prompt gets no timer and stays until the user dismisses it.
                    handler.sendEmptyMessageDelayed(0,1500);
                }
                break;
            case SPECIAL_TIPS:
                CheckBox dialog_check_box = (CheckBox)view.findViewById(R.id.dialog_check_box);
                TextView dialog_know_text = (TextView)view.findViewById(R.id.dialog_know_text);

                // Each change to the check box is passed straight to the listener. The box does
                // not close the dialog; only the text view below does.
                dialog_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(builder.CheckBoxListener!= null){
                            builder.CheckBoxListener.OnCheck(isChecked);
                        }
                    }
                });
                dialog_know_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(customDialog != null){
                            customDialog.dismiss();
                            customDialog =null;
                        }
                    }
                });
                customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(customDialog != null){
                            customDialog.dismiss();
                            customDialog =null;
                        }
                    }
                });
                break;
            case PAY:
                customDialog.getWindow().setGravity(Gravity.BOTTOM);
                customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Reads the stored config to decide which payment rows to show.
                ConfigInfo data = PreferenceUtils.getObject(builder.context, ConfigInfo.class);

                final LinearLayout order_pay_type_weichat = (LinearLayout)view.findViewById(R.id.order_pay_type_weichat);
                final LinearLayout order_pay_type_alipay = (LinearLayout)view.findViewById(R.id.order_pay_type_alipay);
                // Each configured "weixin" or "alipay" entry shows its row. With no config, the
                // layout's own visibility is kept.
                if (data != null && data.payments != null && data.payments.size() > 0){
                    order_pay_type_weichat.setVisibility(View.GONE);
                    order_pay_type_alipay.setVisibility(View.GONE);
                    for(int i=0;i<data.payments.size();i++){
                         if("weixin".equals(data.payments.get(i).code)){
                             order_pay_type_weichat.setVisibility(View.VISIBLE);
                        }else if("alipay".equals(data.payments.get(i).code)){
                             order_pay_type_alipay.setVisibility(View.VISIBLE);
                        }
                    }
                }

                TextView go_pay_bt = (TextView)view.findViewById(R.id.go_pay_bt);
                TextView cancel_bt = (TextView)view.findViewById(R.id.cancel_bt);
                final ImageView order_pay_type_weichat_check = (ImageView)view.findViewById(R.id.order_pay_type_weichat_check);
                final ImageView order_pay_type_alipay_check = (ImageView)view.findViewById(R.id.order_pay_type_alipay_check);

                // The two check images behave as one choice: selecting either one deselects the
                // other.
                order_pay_type_weichat_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        order_pay_type_weichat_check.setSelected(true);
                        order_pay_type_alipay_check.setSelected(false);
                    }
                });
                order_pay_type_alipay_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        order_pay_type_weichat_check.setSelected(false);
                        order_pay_type_alipay_check.setSelected(true);
                    }
                });
                cancel_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(customDialog != null){
                            customDialog.dismiss();
                            customDialog =null;
                        }
                    }
                });
                go_pay_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(builder.PayListener!= null){
                            // The code passed on is "weixin" only when the first check is
                            // selected. In every other case, including when neither is selected,
                            // it is "alipay". With no PayListener set, tapping this button neither
                            // reports nor closes the dialog.
                            builder.PayListener.OnPay(order_pay_type_weichat_check.isSelected() ? "weixin":"alipay");
                            if(customDialog != null){
                                customDialog.dismiss();
                                customDialog =null;
                            }
                        }
                    }
                });
                customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(customDialog != null){
                            customDialog.dismiss();
                            customDialog =null;
                        }
                    }
                });
                break;
            default:break;
        }
    }

    /**
     * Uses cancel() rather than dismiss(), so the cancel listener registered by show() also runs.
     * Whatever is thrown, the field ends up null, so a failed close can't block later dialogs.
     */
    public static synchronized void closeDialog(){

        try{
            if(customDialog!=null && customDialog.isShowing()){
                customDialog.cancel() ;
                customDialog =null;
            }
        }catch (Exception e){
            e.printStackTrace();
            customDialog = null;
        }
    }

    /**
     * The dialog kinds. Only PROMPT, SPECIAL_TIPS, PAY and LIST have a layout and a style; the
     * other constants make both lookups throw.
     */
    public enum DialogEnum{
        PROMPT, /*信息提示框*/
        SPECIAL_TIPS,/*一键屏蔽提示框*/
        PAY,
        LIST,
        UNKNOWN,
        DialogEnum;
        /**
         * Maps a kind to its layout resource and throws IllegalArgumentException for any kind
         * without one.
         */
        public static int getLayoutForType(DialogEnum type){
            switch (type) {
                case LIST:
                    return R.layout.dialog_list_layout;
                case PROMPT:
                    return R.layout.dialog_prompt_layout;
                case SPECIAL_TIPS:
                    return R.layout.dialog_tips_layout;
                case PAY:
                    return R.layout.pay_list_layout;
                default: throw new IllegalArgumentException("无效Dilaog类型");
            }
        }

        /**
         * LIST and PAY share a full-width transparent style and are placed at the top and bottom
         * of the screen. PROMPT and SPECIAL_TIPS use the device's default dialog theme.
         */
        public static int getStyleForType(DialogEnum type){
            switch (type) {
                case LIST:
                case PAY:
                    return R.style.activity_full_transparent;
                case PROMPT:
                case SPECIAL_TIPS:
                    return android.R.style.Theme_DeviceDefault_Dialog;
                default: throw new IllegalArgumentException("无效Dilaog类型");
            }
        }
    }
    /**
     * Holds every setting show() reads. A dialog built from it reads these fields when it is
     * shown, and the listeners keep reading them while the dialog is open.
     */
    public static class Builder{
        protected final Context context;

        private  String titleText;
        private  int titleImage;
        private  String content;
        protected List<String> listString;

        protected ListStringOnchickListener ListStringOnchickListener = null;
        protected CheckBoxListener CheckBoxListener = null;
        protected CloseDialogListener CloseDialogListener = null;
        protected PayListener PayListener = null;
        protected DialogEnum dialogEnum = DialogEnum.UNKNOWN;
        /**
         * Whether back or an outside touch cancels the dialog. It starts as true. For PROMPT,
         * false also turns on the timed close.
         */
        private boolean Canceled;
        /**
         * For LIST only: when true, choosing an item closes the dialog before the item listener is
         * called.
         */
        private boolean isAutoDismiss = true;
        /**
         * The items shown by the LIST dialog's adapter.
         */
        protected List<String> dialogList = new ArrayList<>();

        public Builder( final Context context){
            this.context = context;
            Canceled = true;
        }

        public Builder dialogEnum(DialogEnum dialogEnum) {
            this.dialogEnum = dialogEnum;
            return this;
        }

        public Builder dialogTitleImage(int titleImage) {
            this.titleImage = titleImage;
            return this;
        }
        public Builder dialogCanceled(boolean canceled) {
            Canceled = canceled;
            return this;
        }

        public Builder dialogTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder dialogContent(String content) {
            this.content = content;
            return this;
        }

        public Builder autoDismiss(boolean isAutoDismiss) {
            this.isAutoDismiss = isAutoDismiss;
            return this;
        }

        public DialogUtils build(){
            return new DialogUtils(this);
        }

        public Builder listString(List<String> listString){
            this.listString = listString;
            return this;
        }
        /**
         * Copies the given items into the Builder's own list, so later changes to the caller's
         * list are not shown. Passing null throws when addAll runs.
         */
        public Builder dialogList(List<String> dialogList) {
            if(this.dialogList == null){
                this.dialogList = new ArrayList<>();
            }
            this.dialogList.clear();
            this.dialogList.addAll(dialogList);
            return this;
        }
        public Builder onSelectItemListener( ListStringOnchickListener ListStringOnchickListener) {
            this.ListStringOnchickListener = ListStringOnchickListener;
            return this;
        }

        public Builder onCheckBoxListener( CheckBoxListener CheckBoxListener) {
            this.CheckBoxListener = CheckBoxListener;
            return this;
        }

        public Builder OnPayListener( PayListener PayListener) {
            this.PayListener = PayListener;
            return this;
        }

        public Builder OnCloseDialogListener( CloseDialogListener CloseDialogListener) {
            this.CloseDialogListener = CloseDialogListener;
            return this;
        }


        public interface ListStringOnchickListener{
            void onSelectItem(int position);
        }

        public interface CloseDialogListener{
            void OnClose();
        }

        public interface PayListener{
            void OnPay(String payType);
        }
        public interface CheckBoxListener {
            void OnCheck(boolean isChecked);
        }
    }
}

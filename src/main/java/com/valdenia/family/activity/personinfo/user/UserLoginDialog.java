/*
 * Shows a login dialog that signs a user in with a phone number and an SMS code, then moves on to
 * the next screen. Two text watchers turn the "get code" and "login" buttons on and off. Clicks
 * send requests through UserPresenter, and every result comes back to onDataPulled, which picks
 * the branch by tag. A successful login stores the profile in SharePreferenceUtil, posts a
 * CommEventBus event and sets the JPush tag and alias. It then opens HomePageActivity, the intent
 * set by setToActivity, or creates an appointment whose result opens AppointmentActivity. Callers
 * set setIs401, setToActivity and setChooseTime before the user logs in, and show() creates the
 * countdown timer that the code request uses.
 */
package com.valdenia.family.activity.personinfo.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.AppointTimeActivity;
import com.valdenia.family.activity.personinfo.appointment.AppointmentActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.bean.CreateauserBean;
import com.valdenia.family.jpush.JpushUtil;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.presenter.UserPresenter;
import com.valdenia.family.service.CommEventBus;
import com.valdenia.family.util.CheckUtil;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.ypy.eventbus.EventBus;

import simplecache.ACache;

/**
 * 用户登录弹框dialog
 */
public class UserLoginDialog implements View.OnClickListener, AppointPresenter.AppointTimeeCallBack,
        UserPresenter.CallBack {
    /**
     * Host context; when an appointment is created it is cast to AppointTimeActivity, so fromWaht
     * 1 needs that host.
     */
    Context activity;
    Dialog dialog;
    ImageView im_userlogin;
    TextView tv_law;
    Button btn_code, btn_login;
    EditText ed_code, ed_phone;
    /**
     * Both fields are read again from the edit texts on every text change and on every button
     * click.
     */
    String  login_code;
    String login_phone;
    LoadingDialog loadingDialog;
    UserPresenter userPresenter;
    /**
     * Replaced by the result object of a successful login check.
     */
    CreateauserBean userBean = new CreateauserBean();
    UserLoginDialogCallBack callBack;
    /**
     * Only read when fromWaht is 1; every "/" in it is turned into "-" before it is sent with the
     * appointment request.
     */
    String chooseTime;
    /**
     * A new timer is made on every show(), so each showing counts down from the full 60 seconds.
     */
    TimeCount time;
    public int fromWaht ;//登录跳转的位置 1 表示登录成功跳转到预约页

    /**
     * When set, it wins over fromWaht, but is401 wins over it.
     */
    public Intent intentTo = null;//登录成功后要跳转到的页面意图
    /**
     * When true, a successful login always opens HomePageActivity and ignores intentTo and
     * fromWaht.
     */
    Boolean is401 = false;

    /**
     * With this constructor callBack stays null and fromWaht is 0, so closing the dialog notifies
     * nobody.
     */
    public UserLoginDialog(Context activity) {
        this.activity = activity;
        initView();
    }

    /**
     * fromWaht is passed back through dialogDismissLisenter when the dialog closes after a login.
     */
    public UserLoginDialog(Context activity, UserLoginDialogCallBack callBack, int fromWaht) {
        this.callBack = callBack;
        this.activity = activity;
        this.fromWaht = fromWaht;
        initView();
    }

    /**
     * Builds the dialog, wires the views and creates the presenter, loading dialog and preference
     * helper used by the request callbacks.
     */
    private void initView() {
        dialog = new Dialog(activity, R.style.ActivityDialogStyle);// 样式
        dialog.setCanceledOnTouchOutside(true);// 点击外部关闭
        LayoutInflater inflaterDl = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflaterDl.inflate(R.layout.userlogindialog, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.addContentView(layout, layoutParams);
        im_userlogin = (ImageView) layout.findViewById(R.id.im_userlogin);
        ed_code = (EditText) layout.findViewById(R.id.ed_code);
        ed_phone = (EditText) layout.findViewById(R.id.ed_phone);
        btn_code = (Button) layout.findViewById(R.id.btn_code);
        btn_login = (Button) layout.findViewById(R.id.btn_login);
        tv_law = (TextView) layout.findViewById(R.id.tv_law);

        ed_phone.addTextChangedListener(watcher);
        ed_code.addTextChangedListener(watcherLogin);


        // Both buttons start disabled because both fields start empty; the text watchers enable
        // them.
        btn_code.setEnabled(false);
        btn_login.setEnabled(false);

        tv_law.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        im_userlogin.setOnClickListener(this);
        userPresenter = new UserPresenter(activity);
        loadingDialog = new LoadingDialog(activity);
        spUtil = new SharePreferenceUtil(activity, "");
    }

    public void setToActivity(Intent to) {
        this.intentTo = to;
    }

    public void setIs401(Boolean is401) {
        this.is401 = is401;
    }

    //获取从预约进入的选择时间
    public void setChooseTime(String time) {
        this.chooseTime = time;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_userlogin://关闭
                dismiss(false);
                break;
            case R.id.btn_code://获取验证码
                login_phone = ed_phone.getText().toString().trim();
                loadingDialog.show();
                // The trimmed phone number is appended straight to the request URL.
                userPresenter.getUserLoginCode(RequestUrl.getUserLoginCode + login_phone, this);
                break;

            case R.id.btn_login://登录操作
                login_phone = ed_phone.getText().toString().trim();
                login_code = ed_code.getText().toString().trim();
                loadingDialog.show();
                userPresenter.checkUserLogin(RequestUrl.checkUserLogin, login_phone, login_code, this);
                break;
            case R.id.tv_law:
                Intent intent = new Intent(activity, LawActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * 请求结果的回调
     */
    @Override
    public void onDataPulled(String tag, boolean isSuccess, Object result) {
        // The loading dialog is closed first for every tag, including the appointment result.
        loadingDialog.dismiss();
        if (tag.equals(userPresenter.getUserLoginCode)) {
            if (isSuccess) {
                // Starts the 60-second countdown that blocks another request; time is created in
                // show().
                time.start();
                UIUtil.toast(activity, "动态密码已发送，请耐心等待", true);
            } else {
                UIUtil.toast(activity, "动态密码获取失败，请稍候再试", false);
            }
        } else if (tag.equals(userPresenter.checkUserLogin)) {
            if (isSuccess) {
                userBean = (CreateauserBean) result;
                if (Util.isNotNull(userBean)) {
                    spUtil.setBirthday(userBean.getBirthday());
                    spUtil.setGender(userBean.getGender());
                    // The numeric id is turned into a string with + "", and the same string is
                    // used as the JPush tag and alias below.
                    spUtil.setUserId(userBean.getId() + "");
                    spUtil.setBirthday(userBean.getBirthday());
                    spUtil.setHeadImgUrl(userBean.getHeadImg());
                    spUtil.setHeight(userBean.getHeight() + "");
                    spUtil.setUserName(userBean.getNickName());
                    // 广播传值
                    EventBus.getDefault().post(new CommEventBus(spUtil.getHeadImgUrl(), spUtil.getUserId(), spUtil.getUserName()));
                    new JpushUtil(activity).setTag(spUtil.getUserId());
                    new JpushUtil(activity).setAlias(spUtil.getUserId());
                    if (is401) {
                        Intent intent = new Intent(activity, HomePageActivity.class);
                        activity.startActivity(intent);
                        dismiss(true);
                    } else {
                        if (intentTo != null) {
                            activity.startActivity(intentTo);
                        } else if (fromWaht == 1) {
                            // The presenter is created here, and the createAppoint branch below
                            // compares its tag to this object's field.
                            appointPresenter = new AppointPresenter(activity);
                            loadingDialog.show();
                            // The login dialog is dismissed just after this call, and the
                            // appointment result arrives later in onDataPulled.
                            appointPresenter.createAppoint(this, RequestUrl.createAppointUrl, spUtil.getUserId(), chooseTime.replace("/", "-"));
                        }
                        dismiss(true);
                    }
                }
            } else {
                UIUtil.toast(activity, "请输入正确的动态密码", false);
            }
        } else if (tag.equals(appointPresenter.createAppoint_TAG)) {
            Intent intent = new Intent(activity, AppointmentActivity.class);
            if (isSuccess) {
                ACache aCache = ACache.get(activity);
                AppointmentBean bean = (AppointmentBean) result;
                // The result is cached as JSON under the key "Appointment", and its id and the
                // user id go to AppointmentActivity as extras.
                aCache.put("Appointment", DataUtil.objectToJSON((AppointmentBean) result));
                intent.putExtra("idAppointment", bean.getIdAppointment());
                // The user id stored as a string at login is parsed back into an int for the
                // extra.
                intent.putExtra("userId", Integer.parseInt(spUtil.getUserId()));
                activity.startActivity(intent);
                ((AppointTimeActivity) activity).finish();
            } else {
                UIUtil.toast(activity, "预约时间保存失败", false);
            }
            // Closes without calling the callback, whether or not the appointment was saved.
            dismiss(false);
        }
    }

    /**
     * Must run before a code request succeeds, because the success branch starts the timer made
     * here.
     */
    public void show() {
        //参数1：总时长，参数2：间隔时间
        time = new TimeCount(60000, 1000);
        dialog.show();
    }

    /**
     * Countdown for the "get code" button: 60000 ms with a tick every 1000 ms. It uses
     * setClickable, which is separate from the enabled state the watchers control.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_code.setText("重新获取");
            btn_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_code.setClickable(false);
            // Whole seconds left, by integer division: 59400 ms gives 59, so the label counts 59,
            // 58 and so on.
            btn_code.setText(millisUntilFinished / 1000 + "秒可重获");
        }
    }


    /**
     * dialog的监听事件
     */
    public interface UserLoginDialogCallBack {
        void dialogDismissLisenter(int fromWhat);
    }

    /**
     * Watches the phone field. If the phone is empty, or CheckUtil.checkAccount returns true for
     * it, both buttons are disabled. Otherwise the code button is enabled, and login is enabled
     * when the code field is not empty.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            login_phone = ed_phone.getText().toString().trim();
            login_code = ed_code.getText().toString().trim();
            if (Util.isNull(login_phone)) {
                btn_code.setEnabled(false);
                btn_login.setEnabled(false);
            } else {
                if (CheckUtil.checkAccount(login_phone)) {
                    btn_code.setEnabled(false);
                    btn_login.setEnabled(false);
                }else{
                    btn_code.setEnabled(true);
                    if(Util.isNotNull(login_code)){

                        btn_login.setEnabled(true);
                    }
                }
            }

        }
    };

    /**
     * Watches the code field and acts only while the code button is enabled. Login is enabled when
     * both fields are non-empty and checkAccount returns false for the phone.
     */
    private TextWatcher watcherLogin = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            login_phone = ed_phone.getText().toString().trim();
            login_code = ed_code.getText().toString().trim();

            if(btn_code.isEnabled()){
                if (Util.isNull(login_code) || Util.isNull(login_phone)) {
                    btn_login.setEnabled(false);
                } else if(CheckUtil.checkAccount(login_phone)){
                    btn_login.setEnabled(false);
                }else{
                    btn_login.setEnabled(true);
                }
            }
        }
    };
    SharePreferenceUtil spUtil;
    AppointPresenter appointPresenter;
    /**
     * The callback runs only when isLogin is true and a callback was given; the isShowing check
     * lets this be called when the dialog is already closed.
     */
    public void dismiss(boolean isLogin) {
        if (isLogin && callBack != null) {
            callBack.dialogDismissLisenter(fromWaht);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}

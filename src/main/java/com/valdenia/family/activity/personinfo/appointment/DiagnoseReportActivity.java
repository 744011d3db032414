/*
 * Shows one appointment's diagnosis report as a list whose header holds the patient's name,
 * gender, age, photo, visit date and treatment reason. With a network and a real user, initData
 * asks AppointPresenter for the report, and the onDataPulled callback fills the header and adapter
 * and caches the JSON. Otherwise initData parses either the example summary or the cached report
 * and fills the same views itself. The share button requests a share path, and getShareURL turns
 * it into a link offered through an action sheet. initView must run before initData, because
 * initData reads userId and isexample and writes into the header views.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.adapter.ReportAdapter;
import com.valdenia.family.bean.AppointmentDetail;
import com.valdenia.family.bean.ConditionDescBean;
import com.valdenia.family.bean.UrlInfo;
import com.valdenia.family.presenter.AppointPresenter;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.ShareUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.ActionSheetDialog;
import com.valdenia.family.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import simplecache.ACache;

public class DiagnoseReportActivity extends BaseActivity implements View.OnClickListener, AppointPresenter.ReportCallBack {
    AppointPresenter appintPresenter;
    TextView date;
    private SharePreferenceUtil spUtil;
    TextView desease_reson;
    AppointmentDetail appointBean;
    ACache aCache;
    ReportAdapter repaortAdapter;
    ListView list_view;

    /***
     * 判断查看预约报告的用户是否是预先数据的
     */
    private boolean isexample;

    private ImageView share;
    private String shareUrl = ""; // 分享链接

    int appointmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.diagnose_report);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.left_back).setOnClickListener(this);
        // userId is read here, before initData passes it to the adapter; the field is declared
        // further down.
        userId = getIntent().getIntExtra("userId", 0);
        isexample = getIntent().getBooleanExtra("isexample", false);

        list_view = (ListView) findViewById(R.id.list_view);
        share = (ImageView) findViewById(R.id.diagonse_share);
        share.setOnClickListener(this);

        aCache = ACache.get(this);
        spUtil = new SharePreferenceUtil(this, "");
        LinearLayout report_head = (LinearLayout) View.inflate(this, R.layout.report_head, null);

        TextView user_Name = (TextView) report_head.findViewById(R.id.user_Name);
        TextView userinfo_gender = (TextView) report_head.findViewById(R.id.userinfo_gender);
        TextView age_unit = (TextView) report_head.findViewById(R.id.age_unit);

        desease_reson = (TextView) report_head.findViewById(R.id.desease_reson);
        date = (TextView) report_head.findViewById(R.id.date);
        RoundImageView imageHead = (RoundImageView) report_head.findViewById(R.id.bg_head);

        // A real user's header comes from shared preferences, with the age computed from the
        // stored birthday by DateUtil.getAge.
        if (!isexample) {
            user_Name.setText(spUtil.getUserName());
            userinfo_gender.setText(spUtil.getGender() == 1 ? "男" : "女");
            String birthday = spUtil.getBirthday();
            int age = DateUtil.getAge(birthday);

            age_unit.setText(age + " 岁");

            ImageUtil.getImageLoader(spUtil.getHeadImgUrl(), imageHead);
        } else {  // 预先例子数据
            user_Name.setText("陈女士");
            userinfo_gender.setText("女");
            age_unit.setText("45 岁");
            // This fixed date is only a placeholder; initData overwrites it with the date parsed
            // from the summary when that parses to a non-null bean.
            date.setText("2016/01/20");
            // Example data has no appointment to share, so the share button is hidden and onClick
            // never requests a share link in this mode.
            share.setVisibility(View.GONE);   // 不可分享

            imageHead.setImageResource(R.drawable.example_woman);
        }

        // The header is passed as not selectable, and it is added before initData calls
        // setAdapter, which older ListView versions require.
        list_view.addHeaderView(report_head, null, false);
    }

    public int userId;

    private void initData() {

        appointmentId = getIntent().getIntExtra("appointmentId", 0);
        appintPresenter = new AppointPresenter(this);
        String requestUrl = RequestUrl.appiontDetailUrl + appointmentId;

        // appointBean is still null here, so the adapter starts with no report; both data paths
        // later hand it the parsed bean through updateAdapter.
        repaortAdapter = new ReportAdapter(this, appointBean, userId, isexample);
        list_view.setAdapter(repaortAdapter);

        // Only a real user with a network goes remote, and the result arrives asynchronously in
        // onDataPulled; the example always stays local.
        if (Util.isNetworkAvailable(this) && !isexample) {
            appintPresenter.getReport(this, requestUrl);
        } else {
            // The local path reads the example summary when isexample is set, otherwise the JSON
            // cached by the last successful onDataPulled.
            String appointmentBean = "";
            if (isexample) { // 如果是展示用例
                appointmentBean = getSummary();
            } else if (!Util.NetworkAvailable(this)) {
                appointmentBean = aCache.getAsString("DiagnoseReportActivity_appointmentBean");
            }
            Gson gson = new Gson();
            // Gson returns null for a null or empty string, which is how a missing cache reaches
            // the early return.
            AppointmentDetail Bean = gson.fromJson(appointmentBean, new TypeToken<AppointmentDetail>() {
            }.getType());
            // 无网络且没有缓存时没有可显示的数据
            if (Bean == null) {
                return;
            }
            // These steps mirror onDataPulled so that both paths fill the header and list the same
            // way.
            String appointmentDate = Bean.getAppointmentDate();
            date.setText(DateUtil.getDate(appointmentDate));
            ConditionDescBean diseasedesc = Bean.getDiseasedesc();
            if (diseasedesc != null) {
                desease_reson.setText(diseasedesc.getTreatmentReason());
            }
            repaortAdapter.updateAdapter(Bean);
        }
    }

    /***
     * 获取展示用例数据，优先读取缓存，否则读取 assets 中的 summary.txt
     */
    private String getSummary() {
        // The cache is checked first, so assets/summary.txt is read only once.
        String summary = aCache.getAsString("summary");
        if (TextUtils.isEmpty(summary)) {
            InputStream is = null;
            ByteArrayOutputStream out = null;
            try {
                is = this.getAssets().open("summary.txt");
                out = new ByteArrayOutputStream();
                int len = -1;
                byte[] buffer = new byte[1024];
                // Copies the asset in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Decodes the bytes with the platform's default charset.
                summary = new String(out.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Caching the text under "summary" lets later calls skip the asset read.
            aCache.put("summary", summary);
        }
        return summary;
    }

    @Override
    public void onDataPulled(boolean isSuccess, AppointmentDetail appointmentBean) {
        if (isSuccess) {

            // Stores the report as JSON under the key that initData reads when offline.
            aCache.put("DiagnoseReportActivity_appointmentBean", new Gson().toJson(appointmentBean).toString());

            String appointmentDate = appointmentBean.getAppointmentDate();
            date.setText(DateUtil.getDate(appointmentDate));
            ConditionDescBean diseasedesc = appointmentBean.getDiseasedesc();
            if (diseasedesc != null) {
                desease_reson.setText(diseasedesc.getTreatmentReason());
            }
            repaortAdapter.updateAdapter(appointmentBean);
        } else {
            // On failure the header and list keep whatever initView set.
            UIUtil.toast(this, "网络请求失败，请重试", false);
        }
    }

    @Override
    public void getShareURL(boolean isSuccess, UrlInfo urlInfo) {
        if (isSuccess) {
            // The path returned by the presenter is appended to a fixed base address to form the
            // shared link.
            shareUrl = "http://www.report-site.example/discovery/summary/" + urlInfo.getUrl();

            // Only the WeChat item does anything; the friends and QQ handlers are empty.
            new ActionSheetDialog(this, true).builder().setOnSheetItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void weChatOnClick() {
                    // Shares a fixed title, the stored user name followed by the share text, and
                    // the link built above.
                    new ShareUtil(DiagnoseReportActivity.this).weChatPaPer(getResources().getString(R.string.share_message), spUtil.getUserName() + getResources().getString(R.string.sharecontent), "", shareUrl, 3);
                }

                @Override
                public void weChatFriendsOnClick() {

                }

                @Override
                public void qqOnClick() {

                }
            }).show();
            
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.diagonse_share:
                // The share request uses the appointmentId from the intent, and the reply arrives
                // in getShareURL.
                appintPresenter.getShareURL(this, RequestUrl.requestShareUrl + appointmentId);
                break;
            default:
                break;
        }
    }

}

/*
 * Shows the user's prepared appointments in a pull-to-refresh list, headed by a sample entry read
 * from assets until the user deletes it. Each onResume resets to page 1 and calls initData. That
 * either requests page one through PreparationPresenter, shows a login prompt when no user id is
 * stored, or falls back to the last cached JSON list when offline. The presenter answers through
 * the PrepareCallBack methods getAllPrepare and DeletePreparation, which append or remove rows,
 * refresh the cache and toggle the empty view. The "prapare_isDelete" preference is shared state:
 * while it is false, index 0 of the adapter's cachList is the sample, which changes how clicks and
 * deletes on that row behave.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.adapter.PreparedAdapter;
import com.valdenia.family.bean.AppointmentBean;
import com.valdenia.family.presenter.PreparationPresenter;
import com.valdenia.family.presenter.PreparationPresenter.PrepareCallBack;
import com.valdenia.family.util.DateUtil;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.MessageDeleteDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import simplecache.ACache;

public class PreparationActivity extends FragmentActivity implements
        OnClickListener, OnItemLongClickListener, PrepareCallBack {
    ImageView btn_return;
    SharePreferenceUtil spUtil;
    LinearLayout no_data,remind_button;
    ImageView no_network;
    PullToRefreshListView refreshListView;
    PreparedAdapter preparedAdapter;
    PreparationPresenter preparationPresenter;
    LoadingDialog loadingDialog;
    /**
     * Page number appended to the request URL. It is reset to 1 on resume and pull-down and
     * incremented on each pull-up, and getAllPrepare reads it to decide whether an empty result
     * shows the no-data view.
     */
    private int currentPage = 1;
    boolean isOwner;
    /**
     * Holds three keys: "example" (the sample JSON), "preparationActivity_data" (the list used
     * offline) and "Appointment" (the clicked bean handed to AppointmentActivity).
     */
    ACache acache;
    boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_prepared);
        initView();
    }

    private void initView() {
        btn_return = (ImageView) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // throws.
        isOwner = getIntent().getExtras().getBoolean("isOwner");
        isLogin = getIntent().getExtras().getBoolean("isLogin");
        acache = ACache.get(this);
        no_data = (LinearLayout) findViewById(R.id.no_data);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        remind_button=(LinearLayout) findViewById(R.id.remind_button);
        spUtil = new SharePreferenceUtil(this, "");
        preparationPresenter = new PreparationPresenter(this);
        findViewById(R.id.btn_add_prapare).setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_list_prepared);
        // Forces the list to fill its parent whatever height the layout file gives it.
        ViewGroup.LayoutParams params = refreshListView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        refreshListView.setLayoutParams(params);
        // getLoadingLayoutProxy(false, true) addresses only the footer, so only the pull-up label
        // changes.
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载");
        refreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pulling down reloads from page 1, behind the sample while it is shown.
                        currentPage = 1;
                        preparedAdapter.cachList.clear();
                        if (!SharePreferenceUtil.getBoolean(PreparationActivity.this,
                                "prapare_isDelete", false)) {
                            addExample();
                        }
                        // Redraws at once so the cleared list, with the sample if present, shows
                        // before the request returns.
                        preparedAdapter.update();
                        no_data.setVisibility(View.GONE);
                        String requestUrl = RequestUrl.appointUrl
                                + spUtil.getUserId() + "/" + currentPage;
                        preparationPresenter.getAllPrepare(
                                PreparationActivity.this, requestUrl);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Requests the next page; getAllPrepare appends its rows after the ones
                        // already shown.
                        currentPage++;
                        String requestUrl = RequestUrl.appointUrl
                                + spUtil.getUserId() + "/" + currentPage;
                        preparationPresenter.getAllPrepare(
                                PreparationActivity.this, requestUrl);
                    }
                });
        preparedAdapter = new PreparedAdapter(PreparationActivity.this,
                spUtil.getUserId());
        refreshListView.setAdapter(preparedAdapter);
        refreshListView.getRefreshableView().setOnItemLongClickListener(this);
        refreshListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one header row, so tapping position 1 reads cachList
                // index 0.
                AppointmentBean appointmentBean = preparedAdapter.cachList
                        .get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isExample", false);
                boolean prapare_isDelete = SharePreferenceUtil.getBoolean(PreparationActivity.this,
                        "prapare_isDelete", false);
                // While the sample has not been deleted it sits at index 0 (position 1), so
                // AppointmentActivity is told this row is the example.
                if (position == 1 && !prapare_isDelete) {
                    bundle.putBoolean("isExample", true);
                }
                // The whole bean travels through the ACache as JSON under "Appointment"; only the
                // two ids go in the bundle.
                acache.put("Appointment",
                        new Gson().toJson(appointmentBean).toString());
                Intent intent = new Intent(PreparationActivity.this,
                        AppointmentActivity.class);
                bundle.putInt("userId", appointmentBean.getUserId());
                bundle.putInt("idAppointment", appointmentBean.getIdAppointment());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        preparedAdapter.cachList.clear();
        currentPage = 1;
        // Every resume rebuilds from page 1, so returning from AppointTimeActivity or
        // AppointmentActivity shows fresh data.
        initData();
    }

    private void initData() {
        // Hides every state view and disables pulling; each branch below turns back on only what
        // applies.
        initLayout();
        boolean prapare_isDelete = SharePreferenceUtil.getBoolean(
                PreparationActivity.this, "prapare_isDelete", false);
        if (!prapare_isDelete) {
            addExample();
        }
        if (Util.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(spUtil.getUserId())) {
                // Both pull directions are enabled only online with a user id; offline with a
                // cache allows pull-up only, and every other path leaves pulling disabled.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置下拉刷新和加载
                String requestUrl = RequestUrl.appointUrl + spUtil.getUserId()
                        + "/" + currentPage;
                preparationPresenter.getAllPrepare(PreparationActivity.this,
                        requestUrl);
                loadingDialog.show();
            } else {
                // No stored user id: only the sample, if any, is shown, together with the login
                // prompt.
                preparedAdapter.update();
                remind_button.setVisibility(View.VISIBLE);
                remind_button.setOnClickListener(this);
            }
        } else {
            // Offline path reads the list saved by the last successful load or delete. With no
            // cached entry, the string is null, Gson returns null and the no-network image is
            // shown instead.
            List<AppointmentBean> list = new Gson().fromJson(
                    acache.getAsString("preparationActivity_data"),
                    new TypeToken<List<AppointmentBean>>() {
                    }.getType());
            if(list ==null){
                // 0 is the value of View.VISIBLE.
                no_network.setVisibility(0);
                BitmapDrawable bitmap = ImageUtil
                        .getBitmap(this, R.drawable.no_network);
                no_network.setImageDrawable(bitmap);
            }else{
                preparedAdapter.cachList.addAll(list);
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            preparedAdapter.update();
        }
    }

    private void addExample() {
        // The cached copy is used first, so the asset is read only when the cache lacks "example",
        // and the result is cached for later calls.
        String example = acache.getAsString("example");
        if (TextUtils.isEmpty(example)) {
            InputStream is = null;
            ByteArrayOutputStream out = null;
            try {
                is = getAssets().open("example.txt");
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Decodes the bytes with the platform default charset.
                example = new String(out.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // 释放资源
                    is.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            acache.put("example", example);
        }
        AppointmentBean appointmentBean = new Gson().fromJson(example,
                new TypeToken<AppointmentBean>() {
                }.getType());
        // appointmentDate must hold a date and a time separated by whitespace, with a colon in the
        // time. For example, a time token "14:30:00" yields time "14:30", because it is cut at the
        // last colon. Fewer tokens or no colon make the lines below throw.
        String[] array = appointmentBean.getAppointmentDate().split("\\s+");
        String dayOfWeek = DateUtil.getDayOfWeek(array[0]);
        appointmentBean.setDayofWeek(dayOfWeek);
        appointmentBean.setDate(array[0]);
        String time = array[1].substring(0, array[1].lastIndexOf(":"));
        appointmentBean.setTime(time);
        // Inserted at index 0, so the sample is always first; the index-0 and position-1 checks
        // elsewhere rely on this.
        preparedAdapter.cachList.add(0, appointmentBean);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle=new Bundle();
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_add_prapare:
                // Falls back to 0 when no user is stored; a non-numeric stored id makes parseInt
                // throw.
                int userId =0;
                if(!TextUtils.isEmpty(spUtil.getUserId())){
                    userId =Integer.parseInt(spUtil.getUserId());
                }
                bundle.putInt("userId",userId);
                Intent intent1=new Intent(this,AppointTimeActivity.class);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            //点击未登录：
            case R.id.remind_button:
                // The intent handed to the login dialog reopens this same activity with isOwner
                // true and isLogin false.
                Intent intent = new Intent(this,PreparationActivity.class);//登录成功之后，将需要的参数传递到本界面
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isOwner",true);
                bundle2.putBoolean("isLogin",false);
                intent.putExtras(bundle2);
                UserLoginDialog dialog = new UserLoginDialog(this);
                dialog.setToActivity(intent);
                dialog.show();
                break;
            case R.id.no_network:
                // Tapping the no-network image retries the whole load, including the network
                // check.
                initData();
                break;
        }
    }
    /**
     * 初始化数据
     */
    private void initLayout() {
        preparedAdapter.cachList.clear();
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        no_data.setVisibility(View.GONE);
        no_network.setVisibility(View.GONE);
        remind_button.setVisibility(View.GONE);
    }


    @Override
    public void getAllPrepare(boolean issuccess, List<AppointmentBean> data) {
        // A failed request while the loading dialog shows only dismisses the dialog; every other
        // call goes to the else branch.
        if(!issuccess && loadingDialog.isShowing()){
            loadingDialog.dismiss();//失败的时候要消失下
        }else{
            // Traces: on page 1, an empty or null result shows no_data. On a later page, an empty
            // result adds nothing and shows no empty view. Any non-null result overwrites the
            // offline cache with this page's list and appends it.
            if ((data != null && data.size() != 0) || currentPage != 1) {
                if (data != null) {
                    acache.put("preparationActivity_data", new Gson().toJson(data).toString());
                    preparedAdapter.cachList.addAll(data);
                }
            } else {
                no_data.setVisibility(View.VISIBLE);
            }
            preparedAdapter.update();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Ends the header or footer spinner started by the pull.
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void DeletePreparation(int positoin) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // deleteDialog is the field set by getDeleteLisenter for the latest long press.
        deleteDialog.dismiss();
        UIUtil.toast(PreparationActivity.this, "删除成功", true);
        // Removes by index, matching the index used to build the delete request.
        preparedAdapter.cachList.remove(positoin);
        preparedAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(spUtil.getUserId())) {
            // The remaining rows, less the sample that initData adds itself, are cached for the
            // offline view.
            int from = SharePreferenceUtil.getBoolean(this, "prapare_isDelete", false) ? 0 : 1;
            acache.put("preparationActivity_data", new Gson().toJson(
                    preparedAdapter.cachList.subList(from, preparedAdapter.cachList.size())).toString());
        }
        // An empty list after removal means neither the sample nor any server rows remain.
        if (preparedAdapter.cachList.size() == 0) {
            no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // A new dialog is built per long press; position - 1 converts the list position to a
        // cachList index, as in the click handler.
        MessageDeleteDialog deleteDialog = new MessageDeleteDialog(this);
        deleteDialog
                .builder()
                .setOnDelterClickListener(
                        getDeleteLisenter(deleteDialog.getDialog(),
                                position - 1)).show();
        return true;
    }

    /**
     * Set by getDeleteLisenter and dismissed by both the local sample delete and the
     * DeletePreparation callback.
     */
    private Dialog deleteDialog;

    public OnClickListener getDeleteLisenter(Dialog dialog, final int position) {
        deleteDialog = dialog;
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 0 while the flag is false is the sample. It is removed locally only, and
                // the flag is set so that initData and pull-down stop adding it from then on.
                if (position == 0 && !SharePreferenceUtil.getBoolean(PreparationActivity.this,
                        "prapare_isDelete", false)) {// 示例数据删除
                    deleteDialog.dismiss();
                    UIUtil.toast(PreparationActivity.this, "删除成功", true);
                    preparedAdapter.cachList.remove(position);
                    preparedAdapter.notifyDataSetChanged();
                    SharePreferenceUtil.setBoolean(PreparationActivity.this,
                            "prapare_isDelete", true);
                } else {
                    // Server rows show the loading dialog and send a delete request; the list
                    // changes only when DeletePreparation is called back.
                    loadingDialog.show();
                    AppointmentBean appointmentBean = preparedAdapter.cachList
                            .get(position);
                    String deleteUrl = RequestUrl.appointDeleteUrl + "/"
                            + appointmentBean.getIdAppointment();
                    preparationPresenter.DeletePreparation(
                            PreparationActivity.this, deleteUrl, position);
                }
            }
        };
        return onClickListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it is not left attached to the finished activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}

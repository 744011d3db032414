/*
 * Shows the signed-in user's patient cards in a pull-to-refresh list, loaded page by page from the
 * server through PreparationPresenter, which reports back through getAllTreateCard and
 * deleteTreateCard. A locally built example card sits at the head of the list until the user
 * deletes it, which sets the "card_isDelete" preference. When offline, the list is restored from a
 * JSON copy kept in ACache. Every onResume clears the list, resets to page 1 and rebuilds through
 * initData. Tapping a card caches it and opens VisitManageActivity, and long-pressing offers
 * deletion.
 */
package com.valdenia.family.activity.personinfo.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.user.UserLoginDialog;
import com.valdenia.family.activity.personinfo.visitcard.VisitManageActivity;
import com.valdenia.family.adapter.TreateCardAdapter;
import com.valdenia.family.bean.VisitMangeBean;
import com.valdenia.family.presenter.PreparationPresenter;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.LoadingDialog;
import com.valdenia.family.view.MessageDeleteDialog;

import java.util.List;

import simplecache.ACache;

/**
 * 就诊卡管理Activity
 */
public class PatientCardActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,PreparationPresenter.TreateCardCallBack{

    /**
     * The click handlers subtract one from the position this list reports to get an index into
     * treateCardAdapter.list.
     */
    PullToRefreshListView refreshListView;
    // 判断要查询就诊卡的页码
    private int currentPage = 1;
    /**
     * Its public list is the only data store here; every method edits it directly and then calls
     * update or notifyDataSetChanged.
     */
    TreateCardAdapter treateCardAdapter;
    PreparationPresenter preparationPresenter;
    SharePreferenceUtil spUtil;
    LoadingDialog loadingDialog;
    //无网络时页面
    ImageView no_network;
    //无内容时页面
    LinearLayout no_data;
    LinearLayout remind_button;
    /**
     * Holds two keys: "VisitModel" for the tapped card, and "patientCardactivity_data" for the
     * card list shown when offline.
     */
    ACache acache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preparation);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from VisitManageActivity lands here, so the list is rebuilt from page 1 and
        // shows cards that were added or edited there.
        treateCardAdapter.list.clear();
        currentPage = 1;
        initData();
    }

    private void initView() {

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadingDialog = new LoadingDialog(this);
        acache = ACache.get(this);
        no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        remind_button = (LinearLayout) findViewById(R.id.remind_button);
        // An empty user id from this object means nobody is logged in, and each branch below
        // checks for it.
        spUtil = new SharePreferenceUtil(this, "");
        preparationPresenter = new PreparationPresenter(this);
        // 添加就诊卡
        findViewById(R.id.add_treatecard).setOnClickListener(this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);



        // 设置上拉加载的提示文字
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(false, true);
        // getLoadingLayoutProxy(false, true) selects only the end (pull-up) loading layout, so
        // only that label changes.
        startLabels.setPullLabel("上拉加载");
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

                // 获取相应的就诊卡信息
                if(TextUtils.isEmpty(spUtil.getUserId())||!Util.NetworkAvailable(PatientCardActivity.this)){
                    // No request is sent here, so nothing else would call onRefreshComplete; the
                    // delayed call releases the refresh indicator after one second.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    },1000L);
                }else {
                    // Pull-down restarts at page 1 and re-adds the example card first, if it has
                    // not been deleted, so that it stays at index 0 ahead of the server cards.
                    currentPage = 1;
                    treateCardAdapter.list.clear();
                    if(!SharePreferenceUtil.getBoolean(PatientCardActivity.this, "card_isDelete", false)){
                        addExample();
                    }
                    treateCardAdapter.update();
                    no_data.setVisibility(View.GONE);
                    String url = RequestUrl.patientcardUrl + spUtil.getUserId() + "/" + currentPage;
                    // The response arrives in getAllTreateCard, which appends it to the list.
                    preparationPresenter.getAllTreateCard(PatientCardActivity.this,url,loadingDialog);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

                // 判断网络状态
                if(!Util.NetworkAvailable(PatientCardActivity.this)||TextUtils.isEmpty(spUtil.getUserId())){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    },1000L);
                }else {
                    // The page number advances before the request; for example, after pages 1 and
                    // 2 have loaded, a pull-up requests page 3, and the callback appends it.
                    currentPage++;
                    // 获取相应的就诊卡信息
                    String url = RequestUrl.patientcardUrl + spUtil.getUserId() + "/" + currentPage;
                    preparationPresenter.getAllTreateCard(PatientCardActivity.this, url, loadingDialog);
                }
            }
        });
        treateCardAdapter = new TreateCardAdapter(this,spUtil.getUserId());
        refreshListView.setAdapter(treateCardAdapter);
        refreshListView.getRefreshableView().setOnItemLongClickListener(this);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();

                // 缓存选中的就诊卡并打开详情页
                VisitMangeBean visitMangeBean= treateCardAdapter.list.get(position-1);
                acache.put("VisitModel", new Gson().toJson(visitMangeBean));
                Intent intent = new Intent(PatientCardActivity.this,VisitManageActivity.class);
                int idPatientCard = visitMangeBean.getIdPatientCard();
                bundle.putInt("idPatientCard",idPatientCard);
                bundle.putBoolean("isCreate",false);
                bundle.putBoolean("isexample",false);
                boolean card_isDelete = SharePreferenceUtil.getBoolean(PatientCardActivity.this, "card_isDelete", false);
                // Position 1 is index 0, which holds the example card while the delete flag is
                // false, so VisitManageActivity is told it is the example.
                if(position==1&&!card_isDelete){
                    bundle.putBoolean("isexample",true);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    // 添加数据
    private void initData() {

        // The views are reset first; each branch below then chooses its own refresh mode and which
        // placeholder to show.
        initLayout();
        boolean isDelete = SharePreferenceUtil.getBoolean(this, "card_isDelete", false);
        if(!isDelete){
            addExample();
        }
        if(!Util.isNetworkAvailable(this)){
            // When offline, the last cached list is restored; with nothing cached, the no-network
            // image is shown, and tapping it runs initData again.
            List<VisitMangeBean> list = (List<VisitMangeBean>) new Gson().fromJson(acache.getAsString("patientCardactivity_data"), new TypeToken<List<VisitMangeBean>>() {}.getType());
            if(list==null){
                no_network.setVisibility(View.VISIBLE);
                BitmapDrawable bitmap = ImageUtil.getBitmap(this, R.drawable.no_network);
                no_network.setImageDrawable(bitmap);

            }else{
                treateCardAdapter.list.addAll(list);
                // Only pull-up is enabled offline; without a cache, the mode stays DISABLED from
                // initLayout.
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            treateCardAdapter.update();
        }else if (!TextUtils.isEmpty(spUtil.getUserId())) {
            // Online and logged in, both pull directions are enabled and page currentPage (1 after
            // onResume) is requested; the loading dialog shown here is dismissed in
            // getAllTreateCard.
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            String url = RequestUrl.patientcardUrl + spUtil.getUserId() + "/" + currentPage;
            preparationPresenter.getAllTreateCard(this, url, loadingDialog);
            loadingDialog.show();
        } else {
            // When not logged in, only the example card (if it was not deleted) is shown, along
            // with the login reminder.
            treateCardAdapter.update();
            remind_button.setVisibility(View.VISIBLE);
            remind_button.setOnClickListener(this);
        }
    }

    /**
     * The example card exists only on the device; deleting it never contacts the server.
     */
    private void addExample() {
        VisitMangeBean visitMangeBean = new VisitMangeBean("6227 0038 1374 7777","成都中医药大学附属医院","成都市金牛区十二桥路39号","104.0414947137","30.6662428790","1234567");
        treateCardAdapter.list.add(visitMangeBean);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            // 添加就诊卡信息
            case R.id.add_treatecard:
                // The user id stays 0 when nobody is logged in; otherwise the stored id is parsed
                // as a decimal integer.
                int id = 0;
                if(!TextUtils.isEmpty(spUtil.getUserId())){
                    id = Integer.parseInt(spUtil.getUserId());
                }
                bundle.putInt("userId", id);
                bundle.putBoolean("isCreate", true);
                Intent intent = new Intent(PatientCardActivity.this, VisitManageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            //点击登录
            case R.id.remind_button:
                UserLoginDialog userLoginDialog = new UserLoginDialog(this);
                // The login dialog is given an intent for this activity, to open once login
                // succeeds.
                Intent intent1 = new Intent(this,PatientCardActivity.class);
                userLoginDialog.setToActivity(intent1);
                userLoginDialog.show();
                break;
            case R.id.no_network:
                initData();
                break;
        }
    }

    private void initLayout() {
        treateCardAdapter.list.clear();
        // DISABLED is a neutral starting point; initData switches the mode back on only in the
        // branches that can load data.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        no_data.setVisibility(View.GONE);
        no_network.setVisibility(View.GONE);
        remind_button.setVisibility(View.GONE);
    }

    /**
     * Keeps the most recently opened delete dialog so that deleteTreateCard, which runs after the
     * server reply, can dismiss it.
     */
    private Dialog deleteDialog;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageDeleteDialog messageDeleteDialog = new MessageDeleteDialog(PatientCardActivity.this);
        // Passes position - 1 so the listener works with indices into treateCardAdapter.list.
        messageDeleteDialog.builder().setOnDelterClickListener(getDeleteLisenter(messageDeleteDialog.getDialog(), position - 1)).show();
        return true;
    }

    public View.OnClickListener getDeleteLisenter(Dialog dialog, final int position) {
        deleteDialog = dialog;
        View.OnClickListener deleteLisenter = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 第一项为示例卡时只在本地删除
                if (position == 0 && !SharePreferenceUtil.getBoolean(PatientCardActivity.this, "card_isDelete", false)) {
                    deleteDialog.dismiss();
                    UIUtil.toast(PatientCardActivity.this, "删除成功", true);
                    treateCardAdapter.list.remove(position);
                    treateCardAdapter.notifyDataSetChanged();
                    SharePreferenceUtil.setBoolean(PatientCardActivity.this, "card_isDelete", true);
                } else {
                    loadingDialog.show();
                    VisitMangeBean visitMangeBean = treateCardAdapter.list.get(position);
                    String deleteUrl = RequestUrl.DeleteCardUrl + "/" + visitMangeBean.getIdPatientCard();
                    preparationPresenter.deletePatientCard(PatientCardActivity.this, deleteUrl, position);
                }

            }
        };
        return deleteLisenter;
    }

    // 分页查询就诊卡的回调
    @Override
    public void getAllTreateCard(List<VisitMangeBean> response) {

        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        // An empty first page shows the no-data view. An empty later page adds nothing, but the
        // refresh still completes below.
        if ((response == null||response.size()==0)&&currentPage==1) {
            no_data.setVisibility(View.VISIBLE);
        } else if (response != null) {
            // 缓存并追加本页数据
            acache.put("patientCardactivity_data", new Gson().toJson(response).toString());
            treateCardAdapter.list.addAll(response);
        }
        treateCardAdapter.update();
        refreshListView.onRefreshComplete();
    }

    // 删除就诊卡之后移除相应的item项
    @Override
    public void deleteTreateCard(int positoin) {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        deleteDialog.dismiss();
        UIUtil.toast(this, "删除成功", true);


        // The index is the one that getDeleteLisenter passed to deletePatientCard, so it refers to
        // the same row that was long-pressed.
        treateCardAdapter.list.remove(positoin);
        // 移除item之后刷新列表
        treateCardAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(spUtil.getUserId())) {
            // The remaining cards, less the example that initData adds itself, are cached for the
            // offline view.
            int from = SharePreferenceUtil.getBoolean(this, "card_isDelete", false) ? 0 : 1;
            acache.put("patientCardactivity_data", new Gson().toJson(treateCardAdapter.list.subList(from, treateCardAdapter.list.size())).toString());

        }

        // The no-data view appears only once every entry is gone, including the example card.
        if (treateCardAdapter.list.size() == 0)
            no_data.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog's window from staying attached after the
        // activity is destroyed.
        loadingDialog.dismiss();
    }
}

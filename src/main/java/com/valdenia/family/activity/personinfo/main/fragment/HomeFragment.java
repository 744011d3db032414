/*
 * Shows the home screen: a header with a looping banner carousel, dot indicators and five shortcut
 * buttons, above a pull-to-refresh article list. initData either asks HomePresenter for all
 * articles, or, offline, reads cached lists back from ACache. The online result arrives in
 * getAllArticle, which splits it into banners and list items and caches both as JSON. Either way,
 * initViewPager builds the carousel and updateList wires up the list. A Handler ticks every three
 * seconds and advances the carousel only while isLoop is true; continueRuning sets the flag, and
 * onStop, onDestroy and opening a fragment from this screen clear it.
 */
package com.valdenia.family.activity.personinfo.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.appointment.PatientCardActivity;
import com.valdenia.family.activity.personinfo.appointment.PreparationActivity;
import com.valdenia.family.activity.personinfo.main.FreshManActivity;
import com.valdenia.family.activity.personinfo.main.HomePageActivity;
import com.valdenia.family.activity.personinfo.user.ModifyPersonalActivity;
import com.valdenia.family.activity.personinfo.user.fragment.IndexFragment;
import com.valdenia.family.adapter.ArtileAdapter;
import com.valdenia.family.bean.ArticleInfo;
import com.valdenia.family.presenter.HomePresenter;
import com.valdenia.family.util.DeviceInfoHelper;
import com.valdenia.family.util.ImageUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import simplecache.ACache;

/**
 * Acts as its own listener for page changes, shortcut clicks, list item clicks and presenter
 * callbacks, so all of them share the banner and article fields below.
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, HomePresenter.HomeCallBack {

    private View root;                                                                 // 缓冲View
    private LinearLayout llPoints;                                               // 小圆点图片
    private ViewPager mViewPager;                                              // 图片轮播
    private LinearLayout listview_head;

    /**
     * Read by the handler on each tick; it starts false, so the carousel stays still until
     * continueRuning is called, even though ticks begin in onViewCreated.
     */
    public boolean isLoop = false;                                                     // 轮询标志
    SharePreferenceUtil spUtil;
    private ACache aCache;
    private HomePageActivity homePageActivity;
    /**
     * Always a real banner index (0 to size - 1) into llPoints, never a ViewPager position.
     */
    private int previousPointPosition;                                                 // 上次点的位置
    private TextView titleName;
    private HomePresenter homePresenter;
    PullToRefreshListView refreshListView;
    ArtileAdapter artileAdapter;
    /**
     * Articles flagged isBanner == 1; null until loaded, or when the offline cache holds nothing.
     */
    List<ArticleInfo> bannerList;
    /**
     * Self-rescheduling timer: each message moves the pager one page forward if isLoop is set,
     * then queues the next tick 3000 ms later. Ticks therefore continue while paused and stop only
     * when onDestroyView clears the queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isLoop) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    };
    /**
     * Next page number for pull-up loading; only getArticleList increments it, so the same page is
     * requested again until a result arrives there.
     */
    private int currentPage = 2;
    List<ArticleInfo> articleList = new ArrayList<>();
    /**
     * Set when the carousel shows placeholders instead of banners; instantiateItem and
     * onPageSelected then leave bannerList alone.
     */
    boolean First_noNetWork = false;                 //是否第一次进来判断没有网


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_home, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host to be HomePageActivity, whose fragment manager is used later
        // to add fragments.
        homePageActivity = (HomePageActivity) getActivity();                           // 强制转型
        // Inflated without a parent and attached to the list as a header view only later, in
        // initData or updateList.
        listview_head = (LinearLayout) View.inflate(getActivity(), R.layout.ad_content, null);   // 加载头
        refreshListView = (PullToRefreshListView) root.findViewById(R.id.article_list);
        mViewPager = (ViewPager) listview_head.findViewById(R.id.view_pager);            // 图片View


        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        // Keeps a 9:5 width-to-height ratio; integer division happens first, so a 1080-pixel-wide
        // screen gives 1080 / 9 * 5 = 600.
        layoutParams.height = DeviceInfoHelper.screenWidth / 9 * 5;
        mViewPager.setLayoutParams(layoutParams);

        // Swaps the ViewPager's private scroller for a FixedSpeedScroller with a decelerating
        // interpolator, so page changes are animated by it. If the field is missing or
        // inaccessible, the exception is only printed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");      //利用反射获得私有变量
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(homePageActivity, sInterpolator);
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        llPoints = (LinearLayout) listview_head.findViewById(R.id.ll_point);       // 小圆点图片
        titleName = (TextView) listview_head.findViewById(R.id.tv_tcp);
        initData();
        // The first carousel tick fires after 5 seconds; later ones follow every 3 seconds from
        // the handler itself.
        handler.sendEmptyMessageDelayed(0, 5000);

    }

    /**
     * Must run after the views above are found, since both branches use refreshListView and the
     * header. Online, the lists are filled later in getAllArticle; offline, the cached JSON is
     * parsed straight into them.
     */
    private void initData() {
        aCache = ACache.get(getActivity());
        spUtil = new SharePreferenceUtil(getActivity(), "");
        homePresenter = new HomePresenter(getActivity());
        if (Util.isNetworkAvailable(getActivity())) {
            homePresenter.getAllArtles(this);
        } else {
            // If nothing is cached under this key, the parse yields null, which the check below
            // handles.
            articleList = new Gson().fromJson(aCache.getAsString("homefragment_articleList"), new TypeToken<List<ArticleInfo>>() {
            }.getType());
            bannerList = new Gson().fromJson(aCache.getAsString("homefragment_bannerList"), new TypeToken<List<ArticleInfo>>() {
            }.getType());
            // Both lists are needed for the normal screen. Otherwise the fallback shows the header
            // with placeholder banners and disables pulling. It never calls updateList, so no
            // refresh, page-change or item-click listeners are set.
            if (bannerList != null&&articleList!=null) {
                getAllData();
            }
            else {
                artileAdapter = new ArtileAdapter(getActivity(), articleList);
                refreshListView.setAdapter(artileAdapter);
                // Needed even when cached banners exist but the article cache is missing, because
                // initViewPager sets this flag only for a null or empty banner list.
                this.First_noNetWork = true;
                refreshListView.getRefreshableView().addHeaderView(listview_head);
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                initViewPager();
            }

        }

    }

    /**
     * Called only once both lists are set: builds the carousel in the header, then attaches that
     * header and the listeners to the list.
     */
    private void getAllData() {
        initViewPager();
        updateList();
    }

    /**
     * Registers the five shortcut buttons with onClick, creates one dot per banner or three
     * placeholder dots, enables the first, and starts the pager on a page that maps to banner 0.
     */
    private void initViewPager() {
        listview_head.findViewById(R.id.iv_activity).setOnClickListener(this);
        listview_head.findViewById(R.id.iv_action).setOnClickListener(this);
        listview_head.findViewById(R.id.iv_card).setOnClickListener(this);
        listview_head.findViewById(R.id.iv_gift).setOnClickListener(this);
        listview_head.findViewById(R.id.iv_measure).setOnClickListener(this);
        int length=0;
        // When no banners are cached or the list is empty, three placeholder pages and dots are
        // shown so the header is not empty.
        if (bannerList==null||bannerList.isEmpty()){
            length=3;
            First_noNetWork = true;
        }
        else {
            length= bannerList.size();
        }

        if (bannerList!=null&&bannerList.size()>=1){
            titleName.setText(bannerList.get(0).getArticleName());
        }

        // 根据图片数量，创建多少个圆点
        for (int i = 0; i < length; i++) {
            View v = new View(homePageActivity);
            v.setBackgroundResource(R.drawable.bg_point_gray);
            v.setEnabled(false);//指示点不要点击

            // Each dot is 6 dp square with a 7 dp left margin, scaled by screen density; at
            // density 3 that is 18 by 18 pixels with a 21-pixel margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (6 * DeviceInfoHelper.screenDensity), (int) (6 * DeviceInfoHelper.screenDensity));
            //设置对应边距
            lp.leftMargin = (int) (7 * DeviceInfoHelper.screenDensity);

            v.setLayoutParams(lp);
            llPoints.addView(v);
        }
        previousPointPosition = 0;
        // Needs at least one dot; an empty banner list uses the placeholder dots above.
        llPoints.getChildAt(previousPointPosition).setEnabled(true);     //显示第一个点。
        // The adapter reads bannerList and First_noNetWork each time a page is created, so both
        // must be settled before setAdapter.
        MyPagerAdapter mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // Starts near item 100 at a multiple of length so position % size lands on banner 0. With
        // 4 banners, 100 % 4 = 0 and the start is 100; with 3, 100 % 3 = 1 and the start is 99.
        // length is never 0 here, since an empty banner list uses placeholders.
        int m = 100 % length;
        int itemIndex = 100 - m;
        mViewPager.setCurrentItem(itemIndex);             //显示第一个Item
    }

    /**
     * Connects the pager to onPageSelected and installs the article adapter and the header.
     * Pull-down only closes the spinner after 500 ms without reloading anything; pull-up requests
     * the next page, whose result arrives in getArticleList.
     */
    private void updateList() {
        mViewPager.setOnPageChangeListener(this);
        artileAdapter = new ArtileAdapter(getActivity(), articleList);
        refreshListView.setAdapter(artileAdapter);
        refreshListView.getRefreshableView().addHeaderView(listview_head);
        // The false, true arguments select only the bottom loading layout, the one shown when
        // pulling up.
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                // The page number is appended to the URL; with currentPage 2 the request is
                // articleListUrl followed by "2".
                String requestUrl = RequestUrl.articleListUrl + currentPage;
                if (Util.NetworkAvailable(getActivity())) {
                    homePresenter.getArtleList(HomeFragment.this, requestUrl);

                } else {
                    // Offline, nothing is requested; the spinner is closed after 2 seconds so the
                    // pull does not stay open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 2000);

                }


            }
        });
        refreshListView.setOnItemClickListener(this);
    }

    @Override
    public void getAllArticle(List<ArticleInfo> list) {
        bannerList = new ArrayList<>();
        articleList= new ArrayList<>();
        for (ArticleInfo articleInfo : list) {
            if (articleInfo.getIsBanner() == 1) {
                bannerList.add(articleInfo);
            } else {
                articleList.add(articleInfo);
            }
        }
        Gson gson = new Gson();
        aCache.put("homefragment_bannerList", gson.toJson(bannerList).toString());
        aCache.put("homefragment_articleList", gson.toJson(articleList).toString());
        getAllData();
    }

    @Override
    public void getArticleList(List<ArticleInfo> list) {
        // Advances the page only after a result, so the next pull-up asks for the following page;
        // new items are appended to the list the adapter already shows.
        currentPage++;
        articleList.addAll(list);
        artileAdapter.update(articleList);
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        // Shared extras: the activity, indicator and profile shortcuts receive isOwner true and
        // isLogin false, while the card and gift screens start without them.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOwner", true);
        bundle.putBoolean("isLogin", false);
        switch (v.getId()) {
            case R.id.iv_activity:                      //活动
                Intent intent1 = new Intent(getActivity(), PreparationActivity.class);
                intent1.putExtras(bundle);
                startActivity(intent1);

                break;
            case R.id.iv_action:                 //指标
                IndexFragment indexFragment = new IndexFragment();
                // Falls back to "0" when no user id is stored.
                String userId = "0";
                if (!TextUtils.isEmpty(spUtil.getUserId())) {
                    userId = spUtil.getUserId();
                }
                bundle.putString("userId", userId);
                // Pauses the carousel while the indicator fragment is on top; it moves again only
                // after continueRuning is called.
                isLoop = false;
                indexFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = homePageActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.container, indexFragment);
                // Added rather than replaced, with a back-stack entry, so Back removes the
                // indicator fragment and this screen shows again.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.iv_card:                 //卡片
                Intent intent = new Intent(homePageActivity, PatientCardActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_gift:                                //礼包
                Intent freshManactivity = new Intent(homePageActivity, FreshManActivity.class);
                startActivity(freshManactivity);

                break;
            case R.id.iv_measure:                                //信息完善度
                Intent intent2 = new Intent(getActivity(), ModifyPersonalActivity.class);
                intent2.putExtras(bundle);
                // Unlike the other shortcuts, the intent goes through Util.startActivityWhileLogin
                // instead of startActivity.
                Util.startActivityWhileLogin(getActivity(), intent2);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The offset of 2 maps a list row to articleList: position 2 opens articleList.get(0), and
        // position 5 opens get(3).
        ArticleInfo articleInfo = articleList.get(position - 2);
        Jump(articleInfo.getArticleId());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (!First_noNetWork){
            // Skipped in the offline fallback, where bannerList may be null and the dots are
            // placeholders; otherwise this divides by the banner count, which is at least one.
            int realPosition = position % bannerList.size();
            ArticleInfo articleInfo = bannerList.get(realPosition);
            titleName.setText(articleInfo.getArticleName());
            // Swaps the enabled dot only when the banner index changes; with 3 banners, moving
            // from position 99 to 100 enables dot 1 and disables dot 0.
            if (previousPointPosition != realPosition) {

                llPoints.getChildAt(realPosition).setEnabled(true);
                llPoints.getChildAt(previousPointPosition).setEnabled(false);
                previousPointPosition = realPosition;
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    // 图片轮播适配器
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // An effectively endless count lets the carousel keep moving forward; the banner shown
            // is picked by position modulo the banner count.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are created fresh in instantiateItem and removed here, so only the pages the
            // ViewPager keeps alive exist as views.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Placeholder pages load an empty URL with ic_empty as the fallback and get no click
            // listener.
            if (First_noNetWork){                                           // 没有网的时候
                ImageUtil.getImageLoader("",imageView, R.drawable.ic_empty);
            }
            else {                   // 有网的时候
                // Maps the virtual page to a banner; position 101 with 4 banners shows banner 1.
                int i = position % bannerList.size();
                ArticleInfo articleInfo = bannerList.get(i);
                String articleImg = articleInfo.getArticleImg();
                int articleId = articleInfo.getArticleId();
                ImageUtil.getImageLoader(articleImg, imageView, R.drawable.ic_empty);
                // Each page captures its own banner's article id, so a tap opens that article
                // through Jump.
                imageView.setOnClickListener(new OnclickListener(articleId));
            }

            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Holds the article id of one banner page and hands it to Jump when the page is tapped.
     */
    public class OnclickListener implements View.OnClickListener {
        public int artilceId;

        public OnclickListener(int artilceId) {
            this.artilceId = artilceId;
        }

        @Override
        public void onClick(View v) {
            Jump(artilceId);
        }
    }


    /**
     * The article id is passed on as the "articleId" string.
     */
    private void Jump(int articleId) {
        // Same pattern as the indicator shortcut: stops the carousel and adds the article fragment
        // over R.id.container with a back-stack entry, so Back returns here.
        FindFragment findFragment = new FindFragment();
        Bundle bundle = new Bundle();
        bundle.putString("articleId", "" + articleId);
        isLoop = false;
        findFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = homePageActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, findFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Only flips the flag; the running handler acts on it at its next tick, within three seconds.
     */
    public void continueRuning() {
        isLoop = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The handler keeps ticking after the fragment stops, but no longer moves pages.
        isLoop = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending ticks so the handler stops rescheduling itself and no longer touches the
        // destroyed pager; a new view restarts the ticks from onViewCreated.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoop = false;
    }
}

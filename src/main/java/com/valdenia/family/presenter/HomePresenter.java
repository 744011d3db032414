package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.ArticleInfo;
import com.valdenia.family.bean.UnreadInfo;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;

import java.util.List;

public class HomePresenter {
    private Context context;
    LoadingDialog loadingDialog;
    public interface HomeActivityCallBack {
        void getunReadnews(int unreadCount);

        void clearAllnews();
    }


    public interface HomeCallBack {
        void getArticleList(List<ArticleInfo> articles);

        void getAllArticle(List<ArticleInfo> articles);
    }

    public HomePresenter(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
    }

    public void getunReadnews(final HomeActivityCallBack homeActivityCallBack, String userId) {
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                Gson gson = new Gson();
                UnreadInfo unreadInfo = gson.fromJson(respBean.toString(), new TypeToken<UnreadInfo>() {
                }.getType());
                homeActivityCallBack.getunReadnews(unreadInfo.unread);
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONObjectRequestGET(RequestUrl.getunReadNews + userId, context, responseHandler, errorHandler));
    }

    public void clearAllNews(final HomeActivityCallBack homeActivityCallBack, String userId) {
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(Object o) {
                homeActivityCallBack.clearAllnews();
            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONRequestPut(context, RequestUrl.ResetNews + userId, null, responselistener));
    }


    public void getArtleList(final HomeCallBack homeCallBack, String requestUrl) {
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                UIUtil.toast(context, "获取网络失败,请稍后重试", true);

            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                Gson gson = new Gson();
                List<ArticleInfo> list = gson.fromJson(respBean.toString(), new TypeToken<List<ArticleInfo>>() {
                }.getType());
                homeCallBack.getArticleList(list);

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONArrayRequestGET(requestUrl, context, responseHandler, errorHandler));

    }

    public void getAllArtles(final HomeCallBack homeCallBack) {
        loadingDialog.show();
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                UIUtil.toast(context, "获取网络失败,请稍后重试", true);

            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                Gson gson = new Gson();
                List<ArticleInfo> list = gson.fromJson(respBean.toString(), new TypeToken<List<ArticleInfo>>() {
                }.getType());
                homeCallBack.getAllArticle(list);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        };
        RequestQueue reQueue = VolleyUtil.initialize(context);
        new RequestUtil();
        reQueue.add(RequestUtil.JSONArrayRequestGET(RequestUrl.articleUrl, context, responseHandler, errorHandler));

    }


}

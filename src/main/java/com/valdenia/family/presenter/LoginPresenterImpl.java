package com.valdenia.family.presenter;

import com.valdenia.family.bean.UserBiz;
import com.valdenia.family.bean.UserBizImpl;
import com.valdenia.family.lisenter.OnLoginLisenter;
import com.valdenia.family.util.request.RequestUrl;

public class LoginPresenterImpl implements OnLoginLisenter , IloginPresenter {
    private RequestUrl url ;
    private UserBiz userBiz;
    private String localTempImageFileName ;
    public LoginPresenterImpl(String localTempImageFileName){
        this.localTempImageFileName = localTempImageFileName;
        url = new RequestUrl();
        userBiz = new UserBizImpl(this);
    }


    @Override
    public void loginStatus(boolean isSuccess) {

    }
}

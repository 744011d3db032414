/*
 * Bridges the family-circle screens to the server and the local store. Each request method builds
 * a Volley request. Its callback turns the JSON reply into FamilyBean and FamilyPersonBean objects
 * and writes them through FamilyContrlloer. It then updates the family id and head image cached in
 * SharePreferenceUtil, notifies the caller and dismisses the LoadingDialog. Create, fetch, join
 * and quit report through Family.getFamilyFinish, deleting a family reports through
 * Family.ondeletefamily, and deleting a member reports through deleteFmailyPerson. The local store
 * and cache are written before the callback fires, so a caller can read fresh data back through
 * getLocalFamily and getLocalFamilyPerson.
 */
package com.valdenia.family.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdenia.family.bean.BaseFamilyBean;
import com.valdenia.family.bean.FamilyBean;
import com.valdenia.family.bean.FamilyPersonBean;
import com.valdenia.family.controller.FamilyContrlloer;
import com.valdenia.family.util.DataUtil;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.request.ErrorHandler;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.ResponseHandler;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAddPresenter {
    /**
     * Callback for the create, fetch, join, quit and delete-family requests. getFamilyFinish fires
     * only after the local store has been rewritten. ondeletefamily carries true when the server
     * accepted the delete and false on any request error.
     */
    public interface Family {
        void getFamilyFinish();

        void ondeletefamily(boolean result);

    }


    /**
     * Set by geFamily to its callback; the other request methods use the callback passed to them
     * directly.
     */
    Family family;

    Context context;
    /**
     * Local store for families and members. Every success handler writes through it, and
     * getLocalFamily and getLocalFamilyPerson read from it.
     */
    FamilyContrlloer contrlloer;
    /**
     * Preference cache read and written here for the current family id, the logged-in user id and
     * that user's head image URL.
     */
    SharePreferenceUtil spUtil;

    public MainAddPresenter(Context context) {
        this.context = context;
        contrlloer = new FamilyContrlloer(context);
        spUtil = new SharePreferenceUtil(context, "");
    }

    /**
     * 创建家族圈
     *
     * @param userId
     * @param url
     * @param familyName
     * @param lists
     */
    public void requestFamily(final String userId, final String url, String familyName, List<Map<String, Object>> lists, final Family family, final String headImageUrl, final LoadingDialog dialog) {
        // The POST body is a JSON object holding the family name and the caller's member maps
        // under familymembersList.
        Map<String, Object> map = new HashMap<>();
        map.put("familyName", familyName);
        map.put("familymembersList", lists);
        final String params = DataUtil.objectToJSON(map);
        final Responselistener listener = new Responselistener() {
            @Override
            public void onResponse(Object respBean) {
                BaseFamilyBean bean = new BaseFamilyBean();
                Gson gson = new Gson();
                // The reply is parsed as one BaseFamilyBean. Its fields are copied as text, and a
                // null field stays null rather than becoming the word null.
                BaseFamilyBean baseBean = gson.fromJson(respBean.toString(), new TypeToken<BaseFamilyBean>() {
                }.getType());
                if (baseBean != null) {
                    FamilyBean fbean = new FamilyBean();
                    fbean.setStatus("1");
                    // Whatever getId returns is joined with an empty string, so the stored id is
                    // always its text form.
                    fbean.setId(baseBean.getId() + "");
                    fbean.setUserId(userId);
                    fbean.setFamilyName(baseBean.getFamilyName() == null ? null : baseBean.getFamilyName() + "");
                    fbean.setFamilyCode(baseBean.getFamilyCode() == null ? null : baseBean.getFamilyCode() + "");
                    fbean.setCreateDate(baseBean.getCreateDate() == null ? null : baseBean.getCreateDate() + "");
                    fbean.setUpdateDate(baseBean.getUpdateDate() == null ? null : baseBean.getUpdateDate() + "");
                    // familymembersList is turned back into JSON text and re-parsed as a list of
                    // maps so each member's fields can be read by key.
                    ArrayList<Map<String, Object>> personlists = DataUtil.jsonToObject(baseBean.getFamilymembersList().toString(), ArrayList.class);
                    for (Map<String, Object> maps : personlists) {
                        FamilyPersonBean personBean = new FamilyPersonBean();
                        personBean.setIsOwner(maps.get("isOwner") == null ? null : maps.get("isOwner") + "");
                        personBean.setUserId(maps.get("userId") == null ? null : maps.get("userId") + "");
                        personBean.setNickName(maps.get("nickName") == null ? null : maps.get("nickName") + "");
                        personBean.setFamilyId(maps.get("familyId") == null ? null : maps.get("familyId") + "");
                        personBean.setUpdateDate(maps.get("updateDate") == null ? null : maps.get("updateDate") + "");
                        personBean.setCreateDate(maps.get("createDate") == null ? null : maps.get("createDate") + "");
                        // Every member gets the head image URL passed in by the caller, not a
                        // value from the reply.
                        personBean.setHeadImg(headImageUrl);
                        personBean.setUserList(maps.get("userList") == null ? null : maps.get("userList") + "");
                        personBean.setUserStatus(maps.get("status") == null ? null : maps.get("status") + "");
                        personBean.setCreateBy(maps.get("create_by") == null ? null : maps.get("create_by") + "");
                        personBean.setBirthday(maps.get("birthday") == null ? null : maps.get("birthday") + "");
                        // gender is read as text and parsed. A missing gender becomes the text
                        // null, so parseInt throws NumberFormatException and the rest of this
                        // handler does not run.
                        personBean.setGender(Integer.parseInt(maps.get("gender") + ""));
                        personBean.setStatus("1");
                        // Members are inserted one at a time, before the family row itself is
                        // added.
                        contrlloer.addFamilyPerson(personBean);
                    }
                    contrlloer.addFamily(fbean);
                }
                // The new family becomes the cached current family before the caller is told to
                // refresh.
                spUtil.setFamilyId(baseBean.getId());
                family.getFamilyFinish();
                dialog.dismiss();

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure nothing is stored and getFamilyFinish is not called; only a toast is
                // shown and the dialog closed.
                UIUtil.toast(context, "创建家庭圈失败",false);
                dialog.dismiss();

            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        RequestUtil requestUtil = new RequestUtil();
        // The request is posted as JSON to url, and the listener above receives either the reply
        // or the VolleyError.
        queue.add(requestUtil.JSONRequestPost(context, url, params, listener));
    }

    /**
     * 获取家庭圈信息
     *
     * @param url
     * @param userId
     * @param family
     */
    public void geFamily(String url, final String userId, final Family family, final LoadingDialog dialog) {
        // The callback is kept in the field as well as captured by the handlers below.
        this.family = family;
        RequestQueue reQueue = VolleyUtil.initialize(context);
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                dialog.dismiss();
                UIUtil.toast(context, "获取家庭圈成员失败",false);
            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                List<FamilyPersonBean> personLists = new ArrayList<>();
                List<FamilyBean> list = new ArrayList<>();
                // The reply is a JSON array with one map per family, each holding its own nested
                // familymembersList.
                List<HashMap<String, Object>> lists = DataUtil.jsonToObject(respBean.toString(), List.class);
                // An empty array means the user belongs to no family; that case clears local data
                // in the else branch.
                if (lists.size() != 0) {
                    for (Map<String, Object> maps : lists) {
                        FamilyBean fbean = new FamilyBean();
                        fbean.setFamilyCode(maps.get("familyCode") == null ? null : maps.get("familyCode") + "");
                        fbean.setFamilyName(maps.get("familyName") == null ? null : maps.get("familyName") + "");
                        fbean.setId(maps.get("id") == null ? null : maps.get("id") + "");
                        fbean.setStatus("1");
                        // Every family row is tagged with the userId passed in, the same kind of
                        // key getLocalFamily passes to getFamily.
                        fbean.setUserId(userId);
                        fbean.setUpdateDate(maps.get("updateDate") == null ? null : maps.get("updateDate") + "");
                        fbean.setCreateDate(maps.get("createDate") == null ? null : maps.get("createDate") + "");
                        list.add(fbean);
                        // Here the nested member list is cast directly from the parsed map, unlike
                        // the create and join handlers, which re-parse it from text.
                        ArrayList<Map<String, Object>> familyList = (ArrayList<Map<String, Object>>) maps.get("familymembersList");
                        for (Map<String, Object> map : familyList) {
                            FamilyPersonBean personBean = new FamilyPersonBean();
                            personBean.setIsOwner(map.get("isOwner") == null ? null : map.get("isOwner") + "");
                            personBean.setUserId(map.get("userId") == null ? null : map.get("userId") + "");
                            personBean.setNickName(map.get("nickName") == null ? null : map.get("nickName") + "");
                            personBean.setFamilyId(map.get("familyId") == null ? null : map.get("familyId") + "");
                            personBean.setUpdateDate(map.get("updateDate") == null ? null : map.get("updateDate") + "");
                            personBean.setCreateDate(map.get("createDate") == null ? null : map.get("createDate") + "");
                            // Unlike requestFamily, the head image and height come from each
                            // member entry in the reply.
                            personBean.setHeadImg(map.get("headImg") == null ? null : map.get("headImg") + "");
                            personBean.setHeight(map.get("height") == null ? null : map.get("height") + "");
                            personBean.setUserStatus(map.get("status") == null ? null : map.get("status") + "");
                            personBean.setCreateBy(map.get("create_by") == null ? null : map.get("create_by") + "");
                            personBean.setStatus("1");
                            personBean.setBirthday(map.get("birthday") == null ? null : map.get("birthday") + "");
                            personBean.setGender(Integer.parseInt(map.get("gender") + ""));
                            personLists.add(personBean);
                            // When the member is the logged-in user, the cached head image URL is
                            // updated from the server copy. getUserId is dereferenced, so a member
                            // without a user id throws here; a missing head image leaves the cache.
                            if (personBean.getUserId().equals(spUtil.getUserId())) {
                                if (personBean.getHeadImg() != null && !personBean.getHeadImg().equals(spUtil.getHeadImgUrl())) {
                                    spUtil.setHeadImgUrl(personBean.getHeadImg());
                                }
                            }
                        }
                        // personLists is created once, outside the family loop. Each call
                        // therefore passes the members of every family processed so far. For
                        // example, the second call holds the first family's members plus the
                        // second's.
                        contrlloer.addFamilyPerson(personLists);
                    }
                    // All family rows are written in one batch, after their members.
                    contrlloer.addMFamily(list);
                } else {
                    //没有家庭圈，删除本地存储的数据
                    contrlloer.deleteFamily();
                    contrlloer.deleteFamilyPerson();
                    // Clearing the cached id to an empty string matches what quitFamily and
                    // deleteFamily do.
                    spUtil.setFamilyId("");
                }
                // Runs in both branches, after the store has been filled or cleared.
                family.getFamilyFinish();
                dialog.dismiss();
            }
        };
        RequestUtil requestUtil = new RequestUtil();
        // The user id is appended straight to url, so a url ending in a slash with userId 42 ends
        // in /42. Errors go to errorHandler, which shows a toast and skips getFamilyFinish.
        reQueue.add(requestUtil.JSONArrayRequestGET(url + userId, context, responseHandler, errorHandler));
    }

    /**
     * 加入某个家族
     *
     * @param url
     * @param userId
     * @param userName
     * @param familyCode
     * @param family
     */
    public void joinFamily(String url, final String userId, String userName, String familyCode, final Family family, final LoadingDialog dialog) {
        // The join body holds the family code and a one-entry member list with the joining user's
        // id and nickname.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> maps = new HashMap<>();
        maps.put("userId", userId);
        maps.put("nickName", userName);
        list.add(maps);
        Map<String, Object> map = new HashMap<>();
        map.put("familyCode", familyCode);
        map.put("familymembersList", list);
        final String params = DataUtil.objectToJSON(map);
        final Responselistener listener = new Responselistener() {
            @Override
            public void onResponse(Object respBean) {
                BaseFamilyBean bean = new BaseFamilyBean();
                Gson gson = new Gson();
                // Same reply format as requestFamily: one BaseFamilyBean with its
                // familymembersList.
                BaseFamilyBean baseBean = gson.fromJson(respBean.toString(), new TypeToken<BaseFamilyBean>() {
                }.getType());
                if (baseBean != null) {
                    FamilyBean fbean = new FamilyBean();
                    fbean.setStatus("1");
                    fbean.setId(baseBean.getId() + "");
                    fbean.setUserId(userId);
                    fbean.setFamilyName(baseBean.getFamilyName() == null ? null : baseBean.getFamilyName() + "");
                    fbean.setFamilyCode(baseBean.getFamilyCode() == null ? null : baseBean.getFamilyCode() + "");
                    fbean.setCreateDate(baseBean.getCreateDate() == null ? null : baseBean.getCreateDate() + "");
                    fbean.setUpdateDate(baseBean.getUpdateDate() == null ? null : baseBean.getUpdateDate() + "");
                    ArrayList<Map<String, Object>> personlists = DataUtil.jsonToObject(baseBean.getFamilymembersList().toString(), ArrayList.class);
                    for (Map<String, Object> maps : personlists) {
                        FamilyPersonBean personBean = new FamilyPersonBean();
                        personBean.setIsOwner(maps.get("isOwner") == null ? null : maps.get("isOwner") + "");
                        personBean.setUserId(maps.get("userId") == null ? null : maps.get("userId") + "");
                        personBean.setNickName(maps.get("nickName") == null ? null : maps.get("nickName") + "");
                        personBean.setFamilyId(maps.get("familyId") == null ? null : maps.get("familyId") + "");
                        personBean.setUpdateDate(maps.get("updateDate") == null ? null : maps.get("updateDate") + "");
                        personBean.setCreateDate(maps.get("createDate") == null ? null : maps.get("createDate") + "");
                        // Here the head image comes from each member entry in the reply rather
                        // than from the caller.
                        personBean.setHeadImg(maps.get("headImg") == null ? null : maps.get("headImg") + "");
                        personBean.setUserList(maps.get("userList") == null ? null : maps.get("userList") + "");
                        personBean.setUserStatus(maps.get("status") == null ? null : maps.get("status") + "");
                        personBean.setBirthday(maps.get("birthday") == null ? null : maps.get("birthday") + "");
                        personBean.setGender(Integer.parseInt(maps.get("gender") + ""));
                        personBean.setStatus("1");
                        personBean.setCreateBy(maps.get("create_by") == null ? null : maps.get("create_by") + "");
                        contrlloer.addFamilyPerson(personBean);
                    }
                    contrlloer.addFamily(fbean);
                    // A separate SharePreferenceUtil is opened with the same arguments as spUtil
                    // to store the joined family id.
                    SharePreferenceUtil sp = new SharePreferenceUtil(context, "");
                    sp.setFamilyId(baseBean.getId());
                    // getFamilyFinish and the dismiss happen only when the reply parsed to a
                    // non-null bean.
                    family.getFamilyFinish();
                    dialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Status codes map to messages. 400 means the family has reached its member limit,
                // 401 means a wrong family code, and 402 means already joined. Any other code that
                // comes with a response shows no toast. A failure with no response at all shows a
                // general join-failed toast.
                if (volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 400) {
                        UIUtil.toast(context, "您要加入的家庭成员数已达到上限，请联系家庭管理员",false);
                    } else if (volleyError.networkResponse.statusCode == 401) {
                        UIUtil.toast(context, "家庭码错误",false);
                    }else if (volleyError.networkResponse.statusCode==402){
                        UIUtil.toast(context, "你已经加入了该家庭圈",false);
                    }
                } else {
                    UIUtil.toast(context, "加入失败",false);
                }
                // The dialog closes on every error, whatever the status code.
                dialog.dismiss();
            }
        };
        RequestQueue queue = VolleyUtil.initialize(context);
        RequestUtil requestUtil = new RequestUtil();
        queue.add(requestUtil.JSONRequestPost(context, url, params, listener));
    }

    /**
     * 获取家庭圈的本地数据
     *
     * @param userId
     * @return
     */
    public List<FamilyBean> getLocalFamily(String userId) {
        // Reads only the local store; no network request is made.
        return contrlloer.getFamily(userId);
    }

    /**
     * 获取家庭成员的本地数据
     *
     * @param familyId
     * @return
     */
    public List<FamilyPersonBean> getLocalFamilyPerson(String familyId) {
        // Local-only read of the members stored for familyId.
        return contrlloer.getFamilyPerson(familyId);
    }

    /**
     * 退出家庭圈
     */
    public void quitFamily(String url, final String userId, final String familyId, final Family family, final LoadingDialog dialog) {
        // Quitting is a GET to url followed by familyId, a slash and userId. For example, familyId
        // 7 and userId 42 append 7/42. The reply body is not read.
        RequestQueue reQueue = VolleyUtil.initialize(context);
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void handler(VolleyError error) {
                // On error the local data is left as it was.
                UIUtil.toast(context, "退出家庭圈失败",false);
                dialog.dismiss();
            }
        };
        ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void handler(Object respBean) {
                // This removes the stored members of that family.
                contrlloer.deleteFamilyPersonByFamilyId(familyId);
                // The family row is removed after its members, and then the cached family id is
                // cleared so no current family remains.
                contrlloer.deleteFamilyById(familyId);
                SharePreferenceUtil sp = new SharePreferenceUtil(context, "");
                sp.setFamilyId("");
                // The caller is notified only after both deletions and the cache reset.
                family.getFamilyFinish();
                dialog.dismiss();
            }
        };
        RequestUtil requestUtil = new RequestUtil();
        reQueue.add(requestUtil.StringRequestGET(url + familyId + "/" + userId, context, responseHandler, errorHandler));
    }

    /**
     * 删除某个家庭圈
     *
     * @param familyId
     * @param family
     */
    public void deleteFamily(String url, final String familyId, final Family family, final LoadingDialog dialog) {
        // Sends a DELETE with no body to url followed by familyId.
        RequestQueue queue = VolleyUtil.initialize(context);
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed delete reports false and changes nothing locally.
                family.ondeletefamily(false);
                dialog.dismiss();
            }

            @Override
            public void onResponse(Object o) {
                // On success the same local cleanup as quitFamily runs before ondeletefamily(true)
                // is called.
                contrlloer.deleteFamilyPersonByFamilyId(familyId);
                contrlloer.deleteFamilyById(familyId);
                SharePreferenceUtil sp = new SharePreferenceUtil(context, "");
                sp.setFamilyId("");
                family.ondeletefamily(true);
                dialog.dismiss();
            }
        };
        queue.add(RequestUtil.JSONRequestDelete(context, url + familyId, null, responselistener));
    }

    /**
     * 删除某个家庭成员
     *
     * @param userId
     * @param family
     */
    public void deleteFamilyPerson(String url, final String userId, final deleteFmailyPerson family, final LoadingDialog dialog) {
        RequestQueue queue = VolleyUtil.initialize(context);
        Responselistener responselistener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                family.deleteFmailyPerson(false);
                dialog.dismiss();
            }

            @Override
            public void onResponse(Object o) {
                // Neither branch changes the local store; only the boolean reaches the caller.
                family.deleteFmailyPerson(true);
                dialog.dismiss();
            }
        };
        // The member is addressed by url followed by userId, with no request body.
        queue.add(RequestUtil.JSONRequestDelete(context, url + userId, null, responselistener));
    }


    /**
     * Callback used only by deleteFamilyPerson. It carries true on success and false on any
     * request error.
     */
    public interface deleteFmailyPerson {
        void deleteFmailyPerson(boolean result);
    }
}

/*
 * Collects a new family member's nickname, gender, birthday, height and relationship to the
 * creator, then posts them to the server to add that member to a family. onCreate reads userId and
 * familyId from the launching intent. onClick re-reads all four texts on every click before
 * dispatching on the clicked view. The birthday, height and relationship rows open pickers that
 * write back into their TextViews. The complete button validates those texts, builds the JSON body
 * and hands it to getCreateRequest, whose success path parses the server reply and opens
 * CreatememberTowActivity with the new member's id.
 */
package com.valdenia.family.activity.personinfo.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.BaseActivity;
import com.valdenia.family.activity.personinfo.chart.AddRecordUtil;
import com.valdenia.family.bean.CreateauserBean;
import com.valdenia.family.jpush.SysApplication;
import com.valdenia.family.util.Constants;
import com.valdenia.family.util.DateHelper;
import com.valdenia.family.util.SharePreferenceUtil;
import com.valdenia.family.util.UIUtil;
import com.valdenia.family.util.Util;
import com.valdenia.family.util.request.RequestUrl;
import com.valdenia.family.util.request.RequestUtil;
import com.valdenia.family.util.request.Responselistener;
import com.valdenia.family.util.request.VolleyUtil;
import com.valdenia.family.view.SelectView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动创建家庭成员并邀请
 */
public class CreatememberActivity extends BaseActivity implements OnClickListener {

    private Constants con = new Constants();
    /**
     * Supplies only the starting date shown by the birthday picker; it is set once in onCreate and
     * never changed afterwards.
     */
    Calendar defaultcalendar;
    /**
     * Holds the date picked in the dialog; it is formatted into tv_birthday, and that text, not
     * this calendar, is what gets validated and sent.
     */
    Calendar calendar;
    // 用户ID，以便查询家庭数据
    String userId;
    // 家庭ID
    String familyId;
    /**成员昵称*/
    EditText edit_name;
    /**性别*/
    RadioGroup radioGroup_sex;
    /**生日*/
    RelativeLayout rlv_birthday;
    /**
     * Its text is read back in onClick as the birthday, so it must stay in the yyyy-MM-dd form
     * written by execSelectDate.
     */
    TextView tv_birthday;
    /**身高*/
    RelativeLayout rlv_height;
    /**
     * Filled by the height picker; onClick strips the 厘米 unit from its text before parsing the
     * number.
     */
    TextView tv_height;
    /**与创建者的关系*/
    RelativeLayout rlv_relationship;
    /**
     * Filled by the relationship picker and sent unchanged as relationship_creater.
     */
    TextView tv_relationship;
    /**上一步*/
    Button btn_return;
    /**完成*/
    Button btn_complete;
    /** 共享首选项 */
    private SharePreferenceUtil spUtil;
    private RequestUrl url = new RequestUrl();
    /**
     * 姓名
     */
    String name;
    /**
     * 年月日
     */
    String birthday;
    /**
     * 身高
     */
    String height;
    /**
     * 与创建者关系
     */
    String relationship;
    /**
     * 性别
     */
    int gender =1;
    /**
     * 创建用户模型所需参数
     */
    String parameter;


    //重写onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createmember);
        SysApplication.getInstance().addActivity(this);
        spUtil = new SharePreferenceUtil(this, "");
        // getExtras returns null when the intent carries no extras, so the launching screen must
        // supply userId and familyId; both are later parsed with Integer.parseInt and must be
        // decimal strings.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("userId");
        familyId = bundle.getString("familyId");
        //初始化控件
        initView();

        // Both calendars start at the current time and must exist before any click, because
        // execSelectDate dereferences them.
        calendar = Calendar.getInstance();
        defaultcalendar = Calendar.getInstance();
    }

    /**
     * DatePickerDialog 显示时间选择
     */
    public void execSelectDate() {
        // The dialog opens on the current month and day, twenty years before the current year; its
        // listener then overwrites calendar with the chosen date.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it goes straight into
                // Calendar.set without adjustment.
                calendar.set(year, monthOfYear, dayOfMonth);
                tv_birthday.setText(DateHelper.getFormatDateTime(calendar, "yyyy-MM-dd"));
            }
        }, defaultcalendar.get(Calendar.YEAR) - 20, defaultcalendar.get(Calendar.MONTH), defaultcalendar.get(Calendar.DATE)).show();
    }


    //初始化控件
    public void initView() {
        //用户昵称
        edit_name=(EditText)findViewById(R.id.edit_name);
        //生日
        tv_birthday=(TextView)findViewById(R.id.tv_birthday);
        //身高
        tv_height=(TextView)findViewById(R.id.tv_height);
        //关系
        tv_relationship=(TextView)findViewById(R.id.tv_relationship);
        //生日
        rlv_birthday=(RelativeLayout)findViewById(R.id.rlv_birthday);
        // The row layouts, not the TextViews, take the clicks; every listener registered here
        // routes to onClick, which dispatches on the view id.
        rlv_birthday.setOnClickListener(this);
        //身高
        rlv_height=(RelativeLayout)findViewById(R.id.rlv_height);
        rlv_height.setOnClickListener(this);
        //关系
        rlv_relationship=(RelativeLayout)findViewById(R.id.rlv_relationship);
        rlv_relationship.setOnClickListener(this);
        //完成
        btn_complete=(Button)findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(this);
        //上一步
        btn_return=(Button)findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);

        radioGroup_sex=(RadioGroup)findViewById(R.id.radioGroup_sex);
        // Keeps gender in step with the checked button: 1 for the man button, 2 for the woman
        // button. The listener fires only on a change, so until then gender keeps its initial
        // value of 1.
        radioGroup_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //男
                    case R.id.radio_sex_man:
                        gender = 1;
                        break;
                    //女
                    case R.id.radio_sex_woman:
                        gender = 2;
                        break;
                    // Any other id leaves gender unchanged.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // The texts are captured on every click, including clicks on the picker rows, so the
        // complete branch checks the values exactly as shown at that moment.
        name = edit_name.getText().toString().trim();
        birthday = tv_birthday.getText().toString().trim();
        height = tv_height.getText().toString().trim();
        relationship = tv_relationship.getText().toString().trim();

        // A new SelectView is made per click; the OK listeners below close over it to read the
        // chosen value back into the matching TextView.
        final SelectView selectView = new SelectView(this);
        switch (v.getId()) {
            case R.id.btn_return:

                finish();
                break;

            case R.id.rlv_birthday:
                execSelectDate();
                break;
            case R.id.rlv_height:
                // getContent returns the picker's option lists for the 身高 entry, and
                // getDefultValueByName gives its starting selection.
                List<ArrayList<String>> ll = AddRecordUtil.getContent("身高");
                selectView.setOnOKLisenter(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        tv_height.setText(selectView.getContents());
                    }
                });
                selectView.showPopWindow(ll, "厘米", AddRecordUtil.getDefultValueByName("身高"));
                break;
            case R.id.rlv_relationship:
                List<ArrayList<String>> ll1 = AddRecordUtil.getContent("关系");
                selectView.setOnOKLisenter(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        tv_relationship.setText(selectView.getContents());
                    }
                });
                // The relationship picker gets an empty unit string and a null default, unlike the
                // height picker.
                selectView.showPopWindow(ll1, "", null);
                break;
            // The checks run in screen order and stop at the first empty value, so a click shows
            // at most one prompt and sends nothing until all four are filled.
            case R.id.btn_complete:
                //成员昵称不能为空
                if (Util.isNull(name)) {
                    UIUtil.toast(this,"请输入成员昵称",false);
                }else if (Util.isNull(birthday)){
                    UIUtil.toast(this,"请设置成员生日",false);
                }else if (Util.isNull(height)){
                    UIUtil.toast(this,"请设置成员身高",false);
                }else if (Util.isNull(relationship)){
                    UIUtil.toast(this,"请设置您与该成员的关系",false);
                }else {
                    // jsonObject describes the member and is nested under usersList inside jb,
                    // whose top level carries familyId; jb becomes the request body.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jb=new JSONObject();
                    try {
                        jsonObject.put("nickName", name);
                        jsonObject.put("status", 2);
                        jsonObject.put("birthday", birthday);
                        jsonObject.put("gender", gender);
                        // A height text such as "170厘米" loses its unit and parses to 170. Text
                        // that still holds non-digits throws NumberFormatException, which is not a
                        // JSONException and so propagates out of onClick.
                        jsonObject.put("height", Integer.parseInt(height.replace("厘米","")));
                        jsonObject.put("relationship_creater", relationship);
                        jsonObject.put("create_by", Integer.parseInt(userId));
                        jb.put("familyId", Integer.parseInt(familyId));
                        jb.put("usersList", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stored in a field so the background thread below can read it.
                    parameter = jb.toString().trim();
                    // Without a network connection nothing is sent and no message is shown.
                    if (Util.isNetworkAvailable(this)) {
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                getCreateRequest(url.AddFamilyMember, parameter);
                            }
                        };
                        t.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the JSON string params in a POST built by RequestUtil and adds it to the queue from
     * VolleyUtil; the listener handles both the error and the success outcome.
     */
    private void getCreateRequest(String Url, String params) {
        Responselistener listener = new Responselistener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 400 status is reported as the family's member limit. Other HTTP statuses show
                // nothing, and an error with no response at all shows the generic failure toast.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 400) {
                        UIUtil.toast(CreatememberActivity.this, "当前家庭成员数量已达到上限，请考虑创建新的家庭",false);
                    }
                } else {
                    UIUtil.toast(CreatememberActivity.this, "创建成员失败",false);
                }
            }

            @Override
            public void onResponse(Object json) {
                try {
                    // Every key read below must be present with a matching type; otherwise getInt
                    // or getString throws JSONException, the stack trace is printed and no next
                    // screen opens.
                    JSONObject jo = new JSONObject(json.toString());
                    CreateauserBean familyBean=new CreateauserBean();
                    familyBean.setId(jo.getInt("id"));
                    familyBean.setNickName(jo.getString("nickName"));
                    familyBean.setStatus(jo.getInt("status"));
                    familyBean.setHeadImg(jo.getString("headImg"));
                    familyBean.setHeadImgCode(jo.getString("headImgCode"));
                    familyBean.setGender(jo.getInt("gender"));
                    familyBean.setBirthday(jo.getString("birthday"));
                    familyBean.setHeight(jo.getInt("height"));
                    familyBean.setCreate_by(jo.getInt("create_by"));
                    familyBean.setRelationship_creater(jo.getString("relationship_creater"));

                    if (familyBean != null) {
                        UIUtil.toast(CreatememberActivity.this, "创建家庭成员成功",true);
                        Intent intent = new Intent(CreatememberActivity.this, CreatememberTowActivity.class);
                        // Only the server-assigned id is forwarded; the next screens post it with
                        // a phone number to allow this member to log in.
                        int id=familyBean.getId();
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        RequestQueue request = VolleyUtil.initialize(this);
        new RequestUtil();
        request.add(RequestUtil.JSONRequestPost(this, Url, params, listener));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush and Umeng analytics are told of each resume and pause so their session tracking
        // follows this screen's visibility.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
}

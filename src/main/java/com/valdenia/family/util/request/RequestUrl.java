/*
 * Holds the fixed HTTP endpoint addresses the app's request code reads. Each address is one string
 * made by joining a shared base address with a path on the server. All values are computed once,
 * when the class is first initialized, from the server name read through a ConstantsServerName
 * instance. Every constant therefore depends on that name being ready at that moment, and none of
 * them follows later changes to it. Constants ending in a slash are prefixes that callers complete
 * by appending a path segment, while those without one are full addresses used as they stand.
 * Several names hold identical strings, so picking one name over another never changes the address
 * itself.
 */
package com.valdenia.family.util.request;

/**
 * 系统请求链接配置Url
 */
public class RequestUrl {

    /**
     * Static fields are initialized in the order they appear, so this instance is created before
     * URL is built just below. Moving this line under URL would make URL's initializer see server
     * while it is still null. The instance is private and used only here, so nothing outside this
     * class reads it. Assigning a different one after class loading would not rebuild any address,
     * because every string below has already been concatenated by then.
     */
    private static ConstantsServerName server = new ConstantsServerName();

    protected static final String URL = "http://"+ server.SERVERNAME +"/";

    //搜索药品名
    public final static String searchDrugName = URL + "Search/api/v1/medicament/search";
    //搜索医院名称
    public final static String searchHospitalName = URL + "Search/api/v1/hospital/search";

    // 获取验证码
    public final static String GetcodeUrl = URL + "api/v1/SMSCode/";
    // 修改密码时获取验证码
    public final static String ModifycodeUrl = URL + "api/v1/SMSCode/changePass/";

    // 修改密码
    public final static String ModifypasswordUrl = URL + "api/v1/user/password/";

    // 上傳圖片
    public final static String UploadpictureUrl = URL + "api/v1/picture/upload";

    // 填寫過去病史
    public final static String beforeHistoryUrl = URL + "api/v1/disease/pastDisease";

    // 填寫家族病史
    public final static String FamilyHistoryUrl = URL + "api/v1/disease/familyDisease";

    // 填写过敏记录
    public final static String allergyHistoryUrl = URL + "api/v1/disease/allergy";

    // 创建一个用户
    public final static String CreateauserUrl = URL + "api/v1/user";

    // 登录用户
    public final static String LoginUrl = URL + "api/v1/user/login";

    // 邀请码
    public final static String InvitecodeUrl = URL + "api/v1/user/verifyCode";

    // 关联虚拟用户
    public final static String DummyuserUrl = URL + "api/v1/user/dummyUserPassword";

    // 添加家人
    public final static String AddFamilyMember = URL + "api/v1/family/member";

    // 提交睡眠值
    public final static String sleepUrl = URL + "api/v1/sleep";

    //  获取睡眠数据
    public final static String getSleepUrl = URL + "api/v1/sleep/";

    // 提交步数
    public final static String stepUrl = URL + "api/v1/step";

    // 获取步数
    public final static String getStepUrl = URL + "api/v1/step/";

    // 提交血糖
    public final static String bloodSugarUrl = URL + "api/v1/bloodsugars";

    // 获取血糖
    public final static String getBloodSugarUrl = URL + "api/v1/bloodsugars/";

    /* 血压相关 */
    // 血壓
    public final static String bloodPressureUrl = URL + "api/v1/bloodpressure";

    /**
     * This is the same path as bloodPressureUrl plus a trailing slash, so a caller completes it by
     * appending a segment. For example, getBloodPressureUrl + "42" gives the base followed by
     * api/v1/bloodpressure/42. Removing the slash would glue the appended text onto bloodpressure
     * and produce a different path, such as api/v1/bloodpressure42. Any caller that still adds its
     * own leading slash would then need changing as well.
     */
    public final static String getBloodPressureUrl = URL + "api/v1/bloodpressure/";

    // 體重
    public final static String weightUrl = URL + "api/v1/weight";

    /**
     * This follows the same pairing as the blood-pressure entries: weightUrl is the bare address,
     * and this one adds the slash so an appended segment becomes its own path part. Appending 7,
     * for instance, yields the base followed by api/v1/weight/7. The two strings differ only by
     * that final character, so swapping one name for the other changes whether a caller's suffix
     * is separated from weight.
     */
    public final static String getWeightUrl = URL + "api/v1/weight/";

    /*心情*/
    //写心情
    public final static String moodUrl = URL + "api/v1/mood";

    //获取心情
    public final static String getMoodUrl = URL + "api/v1/mood/";

    //创建家庭
    public final static String familyUrl = URL + "api/v1/family";

    //获取家庭成员
    public final static String getFamilyPersonUrl = URL + "api/v1/family/member/";

    //加入家庭
    public final static String joinFamilyUrl = URL + "api/v1/family/join";

    //退出家庭
    public final static String quitFamilyUrl = URL + "api/v1/family/quite/";

    //删除家庭
    public final static String deleteFamilyUrl = URL + "api/v1/family/delete/";

    //获取一个用户
    public final static String getPersonUrl = URL + "api/v1/user/";

    //允许用户登录
    public final static String allowLoginUrl = URL + "api/v1/user/allowLogin";

    // 获取消息
    public final static String newsUrl = URL + "api/v1/message/";

    // 更新个人信息
    public final static String putPersonUrl = URL + "api/v1/user";


    //通过用户 获取家庭成员的信息
    public final static String userAndJoinUrl = URL + "api/v1/user/userandjoin";

    //删除家庭成员
    public final static String deleteFamilyPersonUrl = URL + "api/v1/user/deleteDummyUser/";

    //短信邀请
    public final static String SMSCodeInviteUrl = URL + "api/v1/SMSCode/invite/";

    /**
     *版本升级
     */
    public final static String VersionUpdateUrl = URL + "api/v1/version/2";
    //重置密码
    public final static String editPasswordUrl = URL + "api/v1/user/resetPassword";
    //反馈
    public final static String feedBackUrl = URL + "api/v1/feedback";
    //用户头像的url
    public final static String messageUserHead = URL + "api/v1/user/headImg/";
    //获取是否是同一家庭
    public final static String isSameFamily = URL + "api/v1/family/isSameFamily/" ;

    //------------------------------------------服药登记---------------------------------------------------//
    //保存拍摄的图片和药品信息用于显示在user主页
    public final static String drugaddUrl = URL + "api/v1/drugHistory";
    //获取拍摄的药品图片用于显示在user主页
    public final static String getDrugHistoryUrl = URL + "api/v1/drugHistory/";
    //删除整条药品和关联的图片信息
    public final static String deleteDrugUrl = URL + "api/v1/drugHistory";
    //上传拍摄的图片
    public final static String getUploadPhotosUrl = URL + "api/v1/picture/uploadDrug";



    /*--------------------------预约问诊-----------------------------*/

    // 创建预约
    public final static String createAppointUrl = URL + "api/v1/appointment";
    //获得预约列表
    public final static String getAppointUrl = URL + "api/v1/appointment/";
    //获取激活的预约列表
    public final static String appointUrl = URL + "api/v1/appointment/active/";

    //预约状态
    public final static String appointStatusUrl = URL + "api/v1/appointment";

    //修改预约的诊疗类型
    public final static String appointTypeUrl = URL + "api/v1/appointment/updateTreatmentType";

    //获取就诊卡列表
    public final static String patientcardUrl = URL + "api/v1/patientcard/list/";

    //历史预约列表
    public final static String appointhistoryUrl = URL + "api/v1/appointment/inactive/";

    //删除预约
    public final static String appointDeleteUrl = URL + "api/v1/appointment/delete";

    //删除就诊卡
    public final static String DeleteCardUrl = URL + "api/v1/patientcard";

    //过去病史
    public final static String pastMedicalUrl = URL + "api/v1/user/pastMedical/";

    //预约详情
    public final static String appointmentDetailsUrl = URL + "api/v1/appointment/details/";

    //保存预约的相关医疗信息
    public final static String saveAppointmentDetailsUrl = URL + "api/v1/appointment/details";

    //更新预约的相关医疗信息
    public final static String editAppointmentDetailsUrl = URL + "api/v1/appointment/details";

    //删除上传到服务器的药品图片
    public final static String deletedrugphotoUrl = URL + "api/v1/drugHistory/deleteDrugImgRecord";

    //编辑用药之后的记录（备注信息）用于显示在user主页
    public final static String modifydrugdataUrl = URL + "api/v1/drugHistory";

    //删除临时药品图片
    public final static String returnPhotoUrl = URL + "api/v1/drugHistory/deleteTempDrugImg";

    //更改预约时间
    public final static String updateAppiontTime = URL + "api/v1/appointment";

    // 创建就诊卡
    public final static String createVisiteMangeUrl = URL + "api/v1/patientcard";

    //更新就诊卡信息
    public final static String updateVisiteMangeUrl = URL + "api/v1/patientcard";


    /*******************************就诊卡*********************************/
    //获取就诊卡
    public final static String getVisiteMangeUrl = URL + "api/v1/patientcard/";

    /******************************医生*************************************/
    //删除医生信息
    public final static String deleteDoctorUrl = URL + "api/v1/doctor/";

    //更新医生信息
    public final static String updateDoctorUrl = URL + "api/v1/doctor";

    //创建医生信息
    public final static String createDoctorUrl = URL + "api/v1/doctor";

    /*****************************图片上传**************************************/
    //上传头像的逻辑，获取七牛的上传token
    public final static String headPictureupLoadUrl = URL + "api/v1/pictoken/headImg";

    //上传图片获取获取七牛的上传token---》预约诊疗的图片
    public final static String pictureupLoadUrl = URL + "api/v1/meidcaltoken/upload/";

    //下载图片获取获取七牛的下载token
    public final static String picturedownLoadUrl = URL + "api/v1/meidcaltoken/download/";


    /**************************病情说明***********************************/

    //创建病情说明
    public final static String createConditionUrl = URL + "api/v1/disease/desc";

    //更新病情说明
    public final static String updateConditionUrl = URL + "api/v1/disease/desc";

    //获取病情说明
    public final static String getConditionUrl = URL + "api/v1/disease/desc/";

    // 删除某张病情图片
    public final static String deleteConditionImgUrl = URL + "api/v1/disease/descimg/";


    /***************************医生说***********************************/
    //创建医生说
    public final static String createDoctorSayUrl = URL + "api/v1/doctor/advice";

    //更新医生说
    public final static String updateDoctorSayUrl = URL + "api/v1/doctor/advice";

    //获取医生说
    public final static String getDoctorSayUrl = URL + "api/v1/doctor/advice/";

    // 删除某张医生提示图片
    public final static String deleteDoctorSayImgUrl = URL + "api/v1/doctor/adviceimg/";


    /**************************************结果及报告***************************/

    //创建结果及报告
    public final static String createReportResultUrl = URL + "api/v1/clinicreport";

    //更新结果及报告
    public final static String updateReportResultUrl = URL + "api/v1/clinicreport";

    //获取结果及报告
    public final static String getReportResultUrl = URL + "api/v1/clinicreport/";


    // 删除某张结果及报告图片
    public final static String deleteReportResultImgUrl = URL + "api/v1/clinicreport/clinicreportimg/";


    /*往预约表单中更新就诊卡信息*/
    public final static String saveTreateCardUrl = URL + "api/v1/appointment/selectedcard";

    //获取就诊卡列表
    public final static String treateCardListUrl = URL + "api/v1/patientcard/list/";

    //往预约表单中更新医生的基本信息
    public final static String saveDoctorUrl = URL + "api/v1/appointment/selecteddoctor";

    //预约报告信息
    public final static String appiontDetailUrl = URL + "api/v1/appointment/report/";

    //文章列表
    public final static String articleListUrl = URL + "api/v1/article/";

    //文章首页
    public final static String articleUrl = URL + "api/v1/article/index";

    //获取登录的验证码
    public final static String getUserLoginCode = URL + "api/v1/SMSCode/logincode/";

    //验证码登录
    public final static String checkUserLogin = URL + "api/v1/user/loginwithcode";


    //获取消息
    public final static String getMessageUrl = URL + "api/v1/message/list/";

    //获取未读消息的条数
    public final static String getunReadNews = URL+ "api/v1/message/unread/";

    //消息重置为0
    public final static String ResetNews =URL+ "api/v1/message/clearunread/";

    // 删除某条消息
    public final static String deleteMessageUrl = URL + "api/v1/message/delete/";

    // 清空所有消息
    public final static String clearAllMessageUrl = URL + "api/v1/message/delete/";

    //存储预约的相关医学信息(检查报告)
    public final static String saveRelateMedicalUrl = URL + "api/v1/appointment/medical";

    //存储预约的用药信息
    public final static String saveDurgMedicalUrl = URL + "api/v1/appointment/drughistory";

    //获得分享链接URL
    public final static String requestShareUrl = URL+"api/v1/appointment/getAppointmentShareUrl/";


}

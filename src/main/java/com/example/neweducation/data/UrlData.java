/*
 * Groups the server endpoint paths the app calls into nested classes, one per feature area, and
 * each class holds only public static final String constants. Every path starts with /asch/ and
 * ends in .json and has no scheme or host, so a caller must join it to a base address before
 * making a request. Callers read a value as UrlData.Group.name without creating any instance. The
 * same short name (delete, schoolByAuth, classByAuth, findLevelByAuth, addOrEdit) appears in
 * several groups with different paths, so the enclosing class decides which endpoint is hit. Mail
 * and ChatGroup repeat three identical paths, so editing one copy leaves the other unchanged.
 */
package com.example.neweducation.data;

/**
 * The nested classes are inner, not static, yet they can still declare static fields because each
 * field is a compile-time constant String. The Java compiler copies such constants into the
 * classes that use them, so after a path changes every caller must be recompiled, or it keeps the
 * old value.
 */
public class UrlData {
    //启动登录注册
    public class LoginAndRegister{
        /**
         * The three login and password paths sit under /asch/user/, the same prefix used by the
         * User group and by the contact lookups in Mail and ChatGroup, so a change to that server
         * prefix touches several groups at once.
         */
        public static final String login = "/asch/user/loginAuth.json";
        /**
         * updatePwd and resetPwd are separate endpoints under the same prefix, and the constants
         * themselves say nothing about which parameters each one expects.
         */
        public static final String updatePwd = "/asch/user/updatePwd.json";
        public static final String resetPwd = "/asch/user/resetPwd.json";

    }

    //教师端-消息管理
    public class News{
        //动态接口(公告通知,班级相册,班级圈)
        public static final String userCmdMessage_list = "/asch/userCmdMessage/list.json";
        //获取未读园报信息列表
        public static final String userCmdMessage_findReportList = "/asch/userCmdMessage/findReportList.json";
        //删除信息条
        public static final String userCmdMessage_delete= "/asch/userCmdMessage/delete.json";

    }

    //教师端-消息管理-公告消息
    public class NoticeList{
        //教师端-公告
        public static final String noticeList = "/asch/ebrandNotice/noticeList.json";

        //教师端-公告消息发布及编辑
        public static final String addOrEdit= "/asch/ebrandNotice/addOrEdit.json";

        //删除公告消息
        public static final String delete= "/asch/ebrandNotice/delete.json";

    }

    //教师端-消息管理-班级圈
    public class ClassCircle{
        //列表
        public static final String list = "/asch/friendsTalk/list.json";
        //发布
        public static final String publish= "/asch/friendsTalk/publish.json";
        //发布权限
        public static final String findOperateAuth= "/asch/friendsTalk/findOperateAuth.json";
        //删除
        public static final  String delete="/asch/friendsTalk/delete.json";
        //点赞
        public static final  String favour="/asch/friendsTalk/favour.json";
        //取消
        public static final  String deleteFavour="/asch/friendsTalk/deleteFavour.json";
        //评论接口
        public static final  String comment="/asch/friendsTalk/comment.json";
        //说说详情
        public static final  String details="/asch/friendsTalk/details.json";
        //删除评论
        public static final  String deleteComment="/asch/friendsTalk/deleteComment.json";

    }

    //教师端-消息管理-班级相册
    public class ClassAlbumUrl{
        //本月相册数
        public static final String getPicListByUserId = "/asch/ebrandPic/getPicListByUserId.json";

        //相册列表
        public static final  String picList="/asch/ebrandPic/picList.json";

        //发布
        public static final  String addOrEdit="/asch/ebrandPic/addOrEdit.json";

        //点击后增加浏览数
        public static final  String increasePic="/asch/ebrandPic/increasePic.json";

    }

    //班级通知
    public class ClassNotice{
        /**
         * Every ClassNotice path shares /asch/classNotice/, but the prefix on a constant's name
         * (classNotice_, parent_, teacher_) does not always match a folder in its path.
         */
        public static final String classNotice_findGradeClassesByAuth = "/asch/classNotice/findGradeClassesByAuth.json";
        public static final String classNotice_info = "/asch/classNotice/info.json";
        public static final String classNotice_publish = "/asch/classNotice/publish.json";
        public static final String classNotice_readInfo = "/asch/classNotice/readInfo.json";
        /**
         * Despite the parent_ prefix, this path has no parent folder and resolves to
         * /asch/classNotice/delete.json, unlike parent_list below, which goes through /parent/.
         */
        public static final String parent_delete = "/asch/classNotice/delete.json";
        public static final String parent_list = "/asch/classNotice/parent/list.json";
        /**
         * remindUnreadUser and remindUser are two separate endpoints, and both are plain Strings,
         * so swapping one for the other sends the request to a different path instead of failing
         * at compile time.
         */
        public static final String remindUnreadUser = "/asch/classNotice/remindUnreadUser.json";
        public static final String remindUser = "/asch/classNotice/remindUser.json";
        /**
         * teacher_history is the only ClassNotice constant with a teacher folder, and it differs
         * from parent_list in both folder and final name, history versus list.
         */
        public static final String teacher_history = "/asch/classNotice/teacher/history.json";
    }

    //学习记录
    public class LearningRecord{
        /**
         * Four of these six study-record paths go through /asch/studyRecord/teacher/.
         * findStudentRecordList uses /asch/studyRecord/ without that folder, and studentList lives
         * under /asch/organize/ instead.
         */
        public static final String findClassListByAuth = "/asch/studyRecord/teacher/findClassListByAuth.json";
        public static final String findClassStudentRecords = "/asch/studyRecord/teacher/findClassStudentRecords.json";
        public static final String findStudentRecordList = "/asch/studyRecord/findStudentRecordList.json";
        /**
         * The constant is named studentDelete, but it resolves to the teacher delete path
         * /asch/studyRecord/teacher/delete.json.
         */
        public static final String studentDelete = "/asch/studyRecord/teacher/delete.json";
        /**
         * Leave.findGradeClassStudentsByAuth also uses the /asch/organize/ prefix, so both lookups
         * depend on that same server folder rather than on the studyRecord one.
         */
        public static final String studentList = "/asch/organize/studentList.json";
        /**
         * studyRecord_add names /asch/studyRecord/teacher/add.json, which is in the same teacher
         * folder as studentDelete.
         */
        public static final String studyRecord_add = "/asch/studyRecord/teacher/add.json";
    }

    //教师端-班级服务-请假
    public class Leave{
        //获取如下信息
        public static final String studentLeave_chk = "/asch/studentLeave/chk.json";

        //添加请假条
        public static final String studentLeave_add = "/asch/studentLeave/add.json";

        //教师-历史记录
        public static final  String teacherListHistory="/asch/studentLeave/teacher/listHistory2.json";

        //家长-历史记录
        public static final  String parentListHistory="/asch/studentLeave/parent/listHistory2.json";

        //班级年级和学生
        public static final  String findGradeClassStudentsByAuth="/asch/organize/findGradeClassStudentsByAuth.json";

        //请假详情
        public static final  String leaveDetail="/asch/studentLeave/leaveDetail.json";

        //更新归来状态
        public static final String updateTime = "/asch/studentLeave/updateTime.json";

        //删除
        public static final String delete = "/asch/studentLeave/delete.json";

        //确认归来状态
        public static final String confirmComeback = "/asch/studentLeave/student/confirmComeback.json";

        //获取学生信息,根据入园码
        public static final String findStudentAndCharger = "/asch/studentLeave/findStudentAndCharger.json";


    }

    //教师端-班级服务-体能表现
    public class StudentStep {
        //查询学校
        public static final String schoolByAuth = "/asch/studentStep/schoolByAuth.json";
        //查询年级
        public static final String gradeByAuth = "/asch/studentStep/gradeByAuth.json";
        //查询班级
        public static final String classByAuth = "/asch/studentStep/classByAuth.json";
        //查询班级服务权限
        public static final String findLevelByAuth = "/asch/studentStep/teacher/findLevelByAuth.json";
        //班级服务-体能表现-查询班级体能列表
        public static final String classDetail = "/asch/studentStep/classDetail.json";
        //班级服务-体能表现-查询学生单独体能记录
        public static final String studentDetail = "/asch/studentStep/studentDetail.json";


    }
    //教师端-班级服务-健康晨检
    public class Attendance{
        //查询学校
        public static final String schoolByAuth = "/asch/schoolMonitor/schoolByAuth.json";
        //查询年级班级
        public static final String gradeByAuth = "/asch/schoolMonitor/gradeByAuth.json";
        //查询班级
        public static final String classByAuth = "/asch/schoolMonitor/classByAuth.json";
        //晨检记录
        public static final String gradeClassDetail = "/asch/schoolMonitor/gradeClassDetail.json";
        //查询班级服务权限
        public static final String findLevelByAuth = "/asch/schoolMonitor/teacher/findLevelByAuth.json";
        //家长端-校门记录
        public static final String findByAuth = "/asch/schoolGate/parent/findByAuth.json";
    }

    //教师端-班级服务-班级作业
    public class Task {
        //查询年级班级
        public static final String findGradeClassesByAuth = "/asch/homework/findGradeClassesByAuth.json";

        //查询 学生列表分页
        public static final String studentListByAuth = "/asch/homework/studentListByAuth.json";
        //查询 学生列表分页
        public static final String gradeClassList2 = "/asch/homework/teacher/gradeClassList2.json";
        //添加
        public static final String add = "/asch/homework/add.json";
        //更新修改
        public static final String update = "/asch/homework/update.json";
        //删除
        public static final String delete = "/asch/homework/delete.json";

    }
    //教师端-班级服务考试成绩
    public class Grade {
        //考试成绩-查询学校
        public static final String teacher_findLevelByAuth = "/asch/studentExam2/teacher/findLevelByAuth.json";
        //考试成绩-查询年级
        public static final String teacher_findGradesByAuth = "/asch/studentExam2/teacher/findGradesByAuth.json";
        //考试成绩-查询班级
        public static final String teacher_findGradeClassesByAuth = "/asch/studentExam2/teacher/findGradeClassesByAuth.json";
        //班级服务-班级成绩-查询班级成绩列表
        public static final String findGradeClassExamTitles = "/asch/studentExam2/teacher/findGradeClassExamTitles.json";
        //班级服务-班级成绩-查询班级成绩详情
        public static final String gradeClassExam_findDetails = "/asch/studentExam2/teacher/gradeClassExam/findDetails.json";
        //班级服务-班级成绩-查询班级成绩详情第二版
        public static final String gradeClassExam_findSubjectAndDetails = "/asch/studentExam2/teacher/gradeClassExam/findSubjectAndDetails.json";
        //班级服务-学生成绩-查询学生成绩列表
        public static final String teacher_findStudentExamTitles = "/asch/studentExam2/teacher/findStudentExamTitles.json";
        //班级服务-学生成绩-查询学生成绩详情
        public static final String studentExam_findDetails = "/asch/studentExam2/teacher/studentExam/findDetails.json";
        /**
         * 班级成绩（多班级）
         * --起始页
         */
        //班级服务-班级成绩-查询班级成绩列表
        public static final String findGradeExamTitles = "/asch/studentExam2/teacher/findGradeExamTitles.json";
        //班级服务-班级成绩-查询班级每个学生考试各个项目成绩
        public static final String findSubjectAndDetails = "/asch/studentExam2/teacher/gradeExam/findSubjectAndDetails.json";
        //班级服务-班级成绩-（多班级）查询班级成绩详情
        public static final String findDetails = "/asch/studentExam2/teacher/gradeExam/findDetails.json";
    }
    /**
     * TheLoss holds the eCard endpoints, lossECard for reporting a lost card and findStudentECards
     * for listing a student's cards, both under /asch/eCard/. Unlike its neighbours, it has no
     * heading comment naming the client side it belongs to.
     */
    public class TheLoss{
        //添加挂失
        public static final String lossECard = "/asch/eCard/lossECard.json";
        //根据学生ID查询学生所有的卡信息
        public static final String findStudentECards = "/asch/eCard/findStudentECards.json";

    }

    //教师端&家长端-消息管理-家长联系人
    public class Mail{
        //教师信箱-查询年级
        public static final String findGradeClassListByAuth = "/asch/user/parentsContacts/findGradeClassListByAuth.json";
        //教师信箱-《教师端》查询家长联系人
        public static final String findClassParents = "/asch/user/parentsContacts/findClassParents.json";
        //教师信箱-《家长端》查询教师联系人
        public static final String findTeachers = "/asch/user/findTeachersContact.json";

    }
    //家长端-功能列表-账单信息
    public class Family{

        //家庭号码列表
        public static final String  studentFamilyPhoneList = "/asch/studentFamilyPhone/list.json";
        //家庭号码添加
        public static final String  studentFamilyPhoneAdd = "/asch/studentFamilyPhone/add.json";
        //家庭号码修改
        public static final String  studentFamilyPhoneAddUpdate = "/asch/studentFamilyPhone/update.json";
        //账单信息
        public static final String  billList = "/asch/studentFamilyPhone/billList.json";

    }

    //家长端-功能列表-在线消费
    public class Consumption{
        /**
         * wechatPayInfo has no comment of its own and lives under /asch/wechatPay/. The Alipay
         * entry uses /asch/studentAliPay/ and the balance and spending entries use
         * /asch/spendMoney/, so the payment paths do not share one prefix.
         */
        public static final String  wechatPayInfo = "/asch/wechatPay/wechatPayInfo.json";
        //获取支付宝统一下单信息
        public static final String  alipayInfo = "/asch/studentAliPay/alipayInfo.json";
        /**余额查询*/
        public static final String  cardBalance = "/asch/spendMoney/cardBalance.json";
        /***学生消费汇总*/
        public static final String  studentSpend = "/asch/spendMoney/studentSpend.json";
        /**学生消费详情*/
        public static final String  studentSpendDetails = "/asch/spendMoney/studentSpendDetails.json";

    }

    //教师端-教务信息-宿舍管理
    public class Dormitory{
        //宿舍管理-查询学校
        public static final String schoolByAuth = "/asch/dormitory/schoolByAuth.json";
        //宿舍管理-查询年级
        public static final String gradeByAuth = "/asch/dormitory/gradeByAuth.json";
        //宿舍管理-查询班级
        public static final String classByAuth = "/asch/dormitory/classByAuth.json";
        //宿舍管理-查询宿舍列表
        public static final String classDetail = "/asch/dormitory/classDetail.json";
        //宿舍管理-查询学生宿舍详情
        public static final String studentDetail = "/asch/dormitory/studentDetail.json";
        //宿舍管理-查询班级服务权限
        public static final String findLevelByAuth = "/asch/dormitory/teacher/findLevelByAuth.json";

    }
    //用户接口
    public class User{
        //用户信息
        public static final String userInfo = "/asch/user/userInfo.json";
        //用户上传头像
        public static final String saveHeaderImage = "/asch/user/saveHeaderImage.json";
        //用户设备token
        public static final String deviceToken = "/asch/user/deviceToken.json";
    }

    //教师端-功能列表-班群圈
    public class ChatGroup{
        //查询群
        public static final String findGradeClassListByAuth = "/asch/user/parentsContacts/findGradeClassListByAuth.json";
        //在班家长
        public static final String findClassParents = "/asch/user/parentsContacts/findClassParents.json";
        //在班教师
        public static final String findTeachers = "/asch/user/findTeachersContact.json";
        //新建班群
        public static final String addSelfBuildGroup = "/asch/chatGroup/addSelfBuildGroup.json";
        //修改群名称
        public static final String updateChatGroupName = "/asch/chatGroup/updateChatGroupName.json";
        //添加成员
        public static final String addGroupMembers = "/asch/chatGroup/addGroupMembers.json";
        //删除成员
        public static final String deleteGroupMember = "/asch/chatGroup/deleteGroupMember.json";
        //删除群
        public static final String deleteChatGroup = "/asch/chatGroup/deleteChatGroup.json";
    }

}

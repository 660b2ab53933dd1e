/*
 * Serves the online meeting screens: it pages meetings with their type names and time periods,
 * exports the users linked to one time period, and builds headcount figures for a time period.
 * exportSignature and getRealTimeData both go from a time period to its meeting and then to the
 * meeting type. They branch on the type's moduleName, teacherMeeting or gdh, to read
 * representative rows from a different table for each module. getRealTimeData reuses getSignInUser
 * for its representative counts, and it takes from MeetingCommonService the state code that its
 * leave and absence counts compare against.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;
import io.v.nutz.jdh.model.db.Jdh_db;
import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingOnlineService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.msgNotify.models.MsgNotify;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.workersCongress.model.WorkersCongressRepresentative;
import io.v.nutz.workersCongress.model.WorkersCongressSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class MeetingOnlineServiceImpl extends ViServiceImpl implements MeetingOnlineService {
    // Only getRealTimeData uses this, through findSuccessStateCode.
    @Inject
    private MeetingCommonService meetingCommonService;

    public MeetingOnlineServiceImpl(Dao dao) {
        super(dao);
    }

    // Pages meeting_info joined to meeting_type. The caller's Cnd is changed in place here, so
    // after the call it also carries the keyword group and the ordering.
    @Override
    public Pagination pageData(PageForm pageForm, Cnd cnd) {
        Sql sql = Sqls.create("SELECT\n" +
                "	info.*,\n" +
                "	type.meetingTypeName,\n" +
                "	type.moduleName,\n" +
                "	@qrCodeUrl as qrCodeUrl\n" +
                "FROM\n" +
                "	meeting_info info\n" +
                "	LEFT JOIN meeting_type type ON type.id = info.typeId\n" +
                "$condition\n");

        //这里是二维码地址
        sql.setParam("qrCodeUrl", "");

        // A keyword matches when it appears in either the meeting name or the location. The OR
        // group is ANDed onto the caller's conditions, so it narrows the result rather than
        // widening it.
        if (StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("info.meetingName", pageForm.getSearchKeyword());
            seg.orLike("info.location", pageForm.getSearchKeyword());
            cnd.and(seg);
        }

        cnd.desc("info.startTime");
        sql.setCondition(cnd);
        Pagination pagination = list(pageForm, sql);

        List<NutMap> list = pagination.getList();

        // Each meeting on the page costs one more query, so a page of 20 meetings issues 20
        // time-period queries. Periods come back in ascending startTime order.
        for (NutMap map : list) {
            List<MeetingTimePeriod> timePeriods = dao().query(MeetingTimePeriod.class, Cnd.where("meetingId", "=", map.getString("id", "")).asc("startTime"));
            map.setv("timePeriods", timePeriods);
        }
        pagination.setList(list);
        return pagination;
    }

    // Returns username, loginname, unitname, unionname and mobile for the users linked to one time
    // period. When the meeting's module keeps representative roles, it also adds a roleName to
    // each user.
    @Override
    public List<NutMap> exportSignature(String timePeriodId) {
        Sql sql = Sqls.create("SELECT\n" +
                "	u.username,\n" +
                "	u.loginname,\n" +
                "	u.unitname,\n" +
                "	u.unionname,\n" +
                "	u.mobile\n" +
                "FROM\n" +
                "	`meeting_time_period_user` tpu\n" +
                "	RIGHT JOIN `user` u ON u.id = tpu.userId\n" +
                "$condition\n");

        Cnd cnd = Cnd.NEW();
        cnd.and("tpu.meetingTimePeriodId", "=", timePeriodId);
        sql.setCondition(cnd);
        List<NutMap> users = listMap(sql);
        // The period, its meeting and its type are each loaded by id, and the type's moduleName
        // picks the role table. All three rows are expected to exist.
        MeetingTimePeriod period = dao().fetch(MeetingTimePeriod.class, timePeriodId);
        MeetingInfo meetingInfo = dao().fetch(MeetingInfo.class, period.getMeetingId());
        MeetingType meetingType = dao().fetch(MeetingType.class, meetingInfo.getTypeId());
        // Role rows are matched by loginname, not user id, so the IN list is built from the
        // loginname column.
        List<String> loginNames = users.stream().map(m -> m.getString("loginname")).collect(Collectors.toList());
        List<NutMap> roleNameList = new ArrayList<>();
        // Both branches read the same notify field, getTeacherMeetingId. teacherMeeting filters
        // jdh_db on it, and gdh filters workers_congress_representative on gdh_id.
        // An empty period has no names for the IN list, so no role query is made.
        if (meetingType.getModuleName().equals("teacherMeeting") && !loginNames.isEmpty()) {
            MsgNotify notify = dao().fetch(MsgNotify.class, meetingInfo.getNotifyId());
            Sql roleNameSql = Sqls.create("SELECT\n" +
                    "	us.loginname,\n" +
                    "	sr.`name`\n" +
                    "FROM\n" +
                    "	`jdh_db` db\n" +
                    "	LEFT JOIN sys_user us ON us.id=db.dbid\n" +
                    "	LEFT JOIN sys_role sr ON sr.id = db.roleid\n" +
                    "where db.jdhid=@jdhid and us.loginname in (@loginNames)\n").setParam("jdhid", notify.getTeacherMeetingId()).setParam("loginNames", loginNames);
            roleNameList = listMap(roleNameSql);
        } else if (meetingType.getModuleName().equals("gdh") && !loginNames.isEmpty()) {
            MsgNotify notify = dao().fetch(MsgNotify.class, meetingInfo.getNotifyId());
            Sql roleNameSql = Sqls.create("SELECT\n" +
                    "	us.loginname,\n" +
                    "	sr.`name`\n" +
                    "FROM\n" +
                    "	`workers_congress_representative` db\n" +
                    "	LEFT JOIN sys_user us ON us.id = db.userId\n" +
                    "	LEFT JOIN sys_role sr ON sr.id = db.roleId\n" +
                    "WHERE\n" +
                    "	db.gdh_id = @jdhid and us.loginname in (@loginNames)\n").setParam("jdhid", notify.getTeacherMeetingId()).setParam("loginNames", loginNames);
            roleNameList = listMap(roleNameSql);
        }

        // If no role rows come back, the user maps are returned with no roleName key at all.
        // Otherwise every user gets the key, set to null when no role row shares its loginname.
        // Only the first matching row is used, so a user holding two roles shows one of them.
        if (Lang.isNotEmpty(roleNameList)){
            // roleNameList is reassigned above, so the lambda needs this effectively final copy.
            List<NutMap> finalRoleNameList = roleNameList;
            users.forEach(m -> {
                NutMap roleNameMap = finalRoleNameList.stream().filter(r -> r.getString("loginname").equals(m.getString("loginname"))).findFirst().orElse(null);
                if (Lang.isNotEmpty(roleNameMap)){
                    m.setv("roleName",roleNameMap.getString("name"));
                }else {
                    m.setv("roleName",null);
                }
            });
        }

        return users;
    }

    // Returns label/key/value entries in display order. Should come, actualComeNumber and signed
    // in come first. The two representative counts follow only for teacherMeeting or gdh, and
    // leave is always last. Map.of makes each entry immutable.
    @Override
    public List<Map<String, Object>> getRealTimeData(String timePeriodId) {
        MeetingTimePeriod timePeriod = dao().fetch(MeetingTimePeriod.class, timePeriodId);
        Integer stateCode = meetingCommonService.findSuccessStateCode(timePeriod.getMeetingId());
        // shouldComeNumber counts every linked user. leaveNumber counts users with isJoin = 0 and
        // the given stateCode. actualComeNumber counts users with no isSignIn who are not counted
        // as leave by that rule. Users with isSignIn = 1 go to signInNumber. For example, users A
        // (signed in), B (isJoin = 0 with the code) and C (untouched) give 3, 1, 1, 1.
        Sql sql = Sqls.create("SELECT\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId) as shouldComeNumber,\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId and (isJoin is null or not (isJoin = 0 and stateCode <=> @stateCode)) and isSignIn is null) as actualComeNumber,\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId and isSignIn = 1) as signInNumber,\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId and isJoin = 0 and stateCode = @stateCode) as leaveNumber\n");

        sql.setParam("stateCode", stateCode).setParam("timePeriodId", timePeriodId);
        // The rendered statement returns one row. getInt falls back to 0 for any column that comes
        // back missing.
        NutMap dataMap = (NutMap) Daos.query(dao(), sql.toString(), Sqls.callback.map());
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Map.of("label", "应到人数", "key", "shouldComeNumber", "value", dataMap.getInt("shouldComeNumber", 0)));
        list.add(Map.of("label", "未到人数", "key", "actualComeNumber", "value", dataMap.getInt("actualComeNumber", 0)));
        list.add(Map.of("label", "签到人数", "key", "signInNumber", "value", dataMap.getInt("signInNumber", 0)));
        MeetingInfo meetingInfo = dao().fetch(MeetingInfo.class, timePeriod.getMeetingId());
        MeetingType meetingType = dao().fetch(MeetingType.class, meetingInfo.getTypeId());

        if ("teacherMeeting".equals(meetingType.getModuleName())) {
            // Representatives are counted against the most recently opened session (jdhkqzt = 1,
            // latest jdhkqsj), not against a session taken from this meeting.
            Jdh_jdhxx jdh = dao().fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
            List<NutMap> signInUser = getSignInUser(timePeriodId);
            List<String> userList = signInUser.stream().map(o -> o.getString("userId")).collect(Collectors.toList());
            List<Jdh_db> dbList = jdh == null ? List.of() : dao().query(Jdh_db.class, Cnd.where("jdhid", "=", jdh.getId()));
            // A representative counts only if signed in to this period and holding the given fixed
            // role id. contains is a list scan, so the cost grows with signed-in users times
            // representatives.
            long zsdb = dbList.stream().filter(o -> o.getRoleid().equals("1427083503b74aa0885d104419b33170") && userList.contains(o.getDbid())).count();
            long lxdb = dbList.stream().filter(o -> o.getRoleid().equals("f411b5965d364876830aa6d597491038") && userList.contains(o.getDbid())).count();

            list.add(Map.of("label", "正式代表", "key", "zsdbNumber", "value", zsdb));
            list.add(Map.of("label", "列席代表", "key", "lxdbNumber", "value", lxdb));
        } else if ("gdh".equals(meetingType.getModuleName())) {
            // Same counting as above, using the latest started workers congress session
            // (startState = 1, latest startTime).
            WorkersCongressSession gdh = dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
            List<NutMap> signInUser = getSignInUser(timePeriodId);
            List<String> userList = signInUser.stream().map(o -> o.getString("userId")).collect(Collectors.toList());
            List<WorkersCongressRepresentative> dbList = gdh == null ? List.of() : dao().query(WorkersCongressRepresentative.class, Cnd.where("gdh_id", "=", gdh.getId()));
            long zsdb = dbList.stream().filter(o -> o.getRoleId().equals("5f2fa7750e884b9793c27480977d75ad") && userList.contains(o.getUserId())).count();
            long lxdb = dbList.stream().filter(o -> o.getRoleId().equals("8bf27c18e3034219876214d09c8fff31") && userList.contains(o.getUserId())).count();

            list.add(Map.of("label", "正式代表", "key", "zsdbNumber", "value", zsdb));
            list.add(Map.of("label", "列席代表", "key", "lxdbNumber", "value", lxdb));
        }

        list.add(Map.of("label", "请假人数", "key", "leaveNumber", "value", dataMap.getInt("leaveNumber", 0)));
        return list;
    }

    // Returns signed-in users of the period, latest sign-in first. The LEFT JOIN keeps a row whose
    // user record is absent, with null user columns.
    @Override
    public List<NutMap> getSignInUser(String timePeriodId) {
        Sql sql = Sqls.create("SELECT\n" +
                "    tpu.userId,\n" +
                "	u.loginname,\n" +
                "	u.username,\n" +
                "	u.sex,\n" +
                "	u.unitname,\n" +
                "	tpu.signInDateTime\n" +
                "FROM\n" +
                "	`meeting_time_period_user` tpu\n" +
                "	LEFT JOIN `user` u ON u.id = tpu.userId\n" +
                "WHERE\n" +
                "	tpu.meetingTimePeriodId = @timePeriodId\n" +
                "	AND tpu.isSignIn = 1\n" +
                "ORDER BY tpu.signInDateTime desc\n");
        sql.setParam("timePeriodId", timePeriodId);
        return listMap(sql);
    }
}

/*
 * Builds attendance statistics for meetings. pageData pages meetings, joined to their type's
 * moduleName and meetingTypeName, and attaches one row of counts per time period to each
 * teacherMeeting or gdh meeting. The two getUserData variants list the participant rows behind one
 * of those counts for a single time period. Every query takes its success stateCode from
 * MeetingCommonService.findSuccessStateCode. Representative counts are scoped by the module name:
 * teacherMeeting uses jdh_db and the latest open Jdh_jdhxx, and gdh uses
 * workers_congress_representative and the latest started WorkersCongressSession.
 */
package io.v.nutz.meeting.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;
import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingBasicStatisticsService;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.workersCongress.model.WorkersCongressSession;

import java.util.List;
import java.util.regex.Pattern;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

/**
 * The IoC container passes the bean named dao to the constructor, which hands it to ViServiceImpl
 * for dao(), list and listMap.
 */
@IocBean(args = {"refer:dao"})
public class MeetingBasicStatisticsServiceImpl extends ViServiceImpl implements MeetingBasicStatisticsService {

    // Matches a bare identifier or a single table.column pair, such as "u.username". A search name
    // containing spaces, quotes or a second dot fails to match, so its keyword filter is skipped.
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

    // Supplies the per-meeting success stateCode that every count and list query in this class
    // compares mtpu.stateCode against.
    @Inject
    private MeetingCommonService meetingCommonService;

    public MeetingBasicStatisticsServiceImpl(Dao dao) {
        super(dao);
    }

    // Returns a Pagination of meeting rows, newest start time first. Each teacherMeeting or gdh
    // row gains a meetingTimeData list with one aggregated row per time period. Rows of other
    // modules are returned without that key.
    @Override
    public Pagination pageData(PageForm pageForm, String meetingId, String[] meetingTime, String typeId) {
        Cnd cnd = Cnd.NEW();
        // 构建SQL
        Sql sql = Sqls.create("""
                SELECT
                	info.* ,
                	type.moduleName,
                	type.meetingTypeName
                FROM
                	meeting_info info
                	LEFT JOIN meeting_type type ON type.id = info.typeId
                $condition
                """);
        // 添加查询条件
        // 时间
        if (null != meetingTime && meetingTime.length == 2) {
            // Both bounds are inclusive and are applied only when exactly two values are given; a
            // null or one-element array leaves the time unfiltered.
            cnd.and("info.startTime", ">=", meetingTime[0]);
            cnd.and("info.startTime", "<=", meetingTime[1]);
        }
        // 会议
        cnd.andEX("info.id", "=", meetingId);
        // 会议类型
        cnd.andEX("type.id", "=", typeId);
        cnd.desc("startTime");
        sql.setCondition(cnd);
        // 执行SQL
        Pagination pagination = list(pageForm, sql);
        // 子数据（时间段数据）
        List<NutMap> meetingList = pagination.getList();
        // Fetched once and shared by every meeting on the page: the first row with jdhkqzt = 1 in
        // descending jdhkqsj order. Its id scopes the teacherMeeting representative counts, which
        // are 0 when no session is open.
        Jdh_jdhxx jdh = this.dao().fetch(Jdh_jdhxx.class,
                Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
        // The gdh equivalent is the started session (startState = 1) with the latest startTime.
        // Its id scopes the gdh representative counts.
        WorkersCongressSession gdh = this.dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
        meetingList.forEach(v -> {
            // Each row costs extra queries: one for its type, one for its success code and one for
            // its period aggregate.
            MeetingType meetingType = this.dao().fetch(MeetingType.class, v.getInt("typeId"));
            // The success code is bound into the child SQL as @successStateCode. It decides which
            // rows count as notJoinNum and which as joinNum.
            String successStateCode = meetingCommonService.findSuccessStateCode(v.getString("id")).toString();
            if ("teacherMeeting".equals(meetingType.getModuleName())) {
                Cnd cndChild = Cnd.NEW();
                // Worked example for a period with three users: A has isJoin null and isSignIn 1;
                // B has isJoin 0 and stateCode equal to success; C has isJoin 1, another stateCode
                // and isSignIn null. The result is total 3, joinNum 2 (A and C), notJoinNum 1 (B),
                // signJoinNum 1 (A) and notJoinNullNum 1 (C). Every row that is not a leave (isJoin 0
                // with the success code) counts in joinNum, one with a null stateCode too.
                Sql sqlChild = Sqls.create("""
                        SELECT
                        	mtp.*,
                        	info.meetingName,
                        	type.meetingTypeName,
                        	count( mtpu.id ) AS total,
                        	sum( CASE WHEN mtpu.isJoin IS null OR (mtpu.isJoin is NOT null AND NOT (mtpu.isJoin = 0 AND mtpu.stateCode <=> @successStateCode)) THEN 1 ELSE 0 END ) AS joinNum,
                        	sum( CASE WHEN mtpu.isJoin = 0 AND mtpu.stateCode = @successStateCode THEN 1 ELSE 0 END ) AS notJoinNum,
                        	sum( CASE WHEN mtpu.isSignIn = 1 THEN 1 ELSE 0 END ) AS signJoinNum,
                        	sum( CASE WHEN (mtpu.isJoin IS null AND mtpu.isSignIn is null) OR (mtpu.isJoin is NOT null AND NOT (mtpu.isJoin = 0 AND mtpu.stateCode <=> @successStateCode) AND mtpu.isSignIn is  null) THEN 1 ELSE 0 END ) AS notJoinNullNum,
                            sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleid = @zsdb) AND d.jdhid = @jdhId THEN 1 ELSE 0 END) as zsdbNum,
                            sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleid = @lxdb) AND d.jdhid = @jdhId THEN 1 ELSE 0 END) as lxdbNum
                        FROM
                        	meeting_time_period mtp
                        	LEFT JOIN meeting_info info ON mtp.meetingId = info.id
                        	LEFT JOIN meeting_type type ON type.id = info.typeId
                        	LEFT JOIN meeting_time_period_user mtpu ON mtpu.meetingTimePeriodId = mtp.id
                        	LEFT JOIN jdh_db d on d.dbid = mtpu.userId and jdhid=@jdhId
                        $condition
                        """).setParam("successStateCode", successStateCode).setParam("zsdb", "1427083503b74aa0885d104419b33170").setParam("lxdb", "f411b5965d364876830aa6d597491038").setParam("jdhId", jdh == null ? null : jdh.getId());
                // One row per period, because of groupBy on mtp.id, restricted to this meeting and
                // sorted newest first. A period with no users still yields a row with total 0
                // through the LEFT JOIN.
                cndChild.and("mtp.meetingId", "=", v.getString("id"));
                cndChild.desc("mtp.startTime");
                cndChild.groupBy("mtp.id");
                sqlChild.setCondition(cndChild);
                List<NutMap> childList = listMap(sqlChild);
                v.put("meetingTimeData", childList);
            } else if ("gdh".equals(meetingType.getModuleName())) {
                Cnd cndChild = Cnd.NEW();
                // Same counts as the teacherMeeting branch. Here representative membership comes
                // from workers_congress_representative, matched on userId and gdh_id with roleId,
                // and the two fixed role ids belong to this table.
                Sql sqlChild = Sqls.create("""
                        SELECT
                        	mtp.*,
                        	info.meetingName,
                        	type.meetingTypeName,
                        	count( mtpu.id ) AS total,
                        	sum( CASE WHEN mtpu.isJoin IS null OR (mtpu.isJoin is NOT null AND NOT (mtpu.isJoin = 0 AND mtpu.stateCode <=> @successStateCode)) THEN 1 ELSE 0 END ) AS joinNum,
                        	sum( CASE WHEN mtpu.isJoin = 0 AND mtpu.stateCode = @successStateCode THEN 1 ELSE 0 END ) AS notJoinNum,
                        	sum( CASE WHEN mtpu.isSignIn = 1 THEN 1 ELSE 0 END ) AS signJoinNum,
                        	sum( CASE WHEN (mtpu.isJoin IS null AND mtpu.isSignIn is null) OR (mtpu.isJoin is NOT null AND NOT (mtpu.isJoin = 0 AND mtpu.stateCode <=> @successStateCode) AND mtpu.isSignIn is  null) THEN 1 ELSE 0 END ) AS notJoinNullNum,
                            sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleId = @zsdb) AND d.gdh_id = @gdhId THEN 1 ELSE 0 END) as zsdbNum,
                            sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleId = @lxdb) AND d.gdh_id = @gdhId THEN 1 ELSE 0 END) as lxdbNum
                        FROM
                        	meeting_time_period mtp
                        	LEFT JOIN meeting_info info ON mtp.meetingId = info.id
                        	LEFT JOIN meeting_type type ON type.id = info.typeId
                        	LEFT JOIN meeting_time_period_user mtpu ON mtpu.meetingTimePeriodId = mtp.id
                        	LEFT JOIN workers_congress_representative d on d.userId = mtpu.userId and gdh_id=@gdhId
                        $condition
                        """).setParam("successStateCode", successStateCode).setParam("zsdb", "5f2fa7750e884b9793c27480977d75ad").setParam("lxdb", "8bf27c18e3034219876214d09c8fff31").setParam("gdhId", gdh == null ? null : gdh.getId());
                cndChild.and("mtp.meetingId", "=", v.getString("id"));
                cndChild.desc("mtp.startTime");
                cndChild.groupBy("mtp.id");
                sqlChild.setCondition(cndChild);
                List<NutMap> childList = listMap(sqlChild);
                v.put("meetingTimeData", childList);
            }
        });
        // 返回结果
        return pagination;
    }

    // Returns all MeetingInfo rows unpaged, newest start time first, and optionally limited to the
    // inclusive two-value range.
    @Override
    public Object getMeetingList(String[] meetingTime) {
        // 定义Cnd
        Cnd cnd = Cnd.NEW();
        if (null != meetingTime && meetingTime.length == 2) {
            cnd.and("startTime", ">=", meetingTime[0]);
            cnd.and("startTime", "<=", meetingTime[1]);
        }
        cnd.desc("startTime");
        return this.dao().query(MeetingInfo.class, cnd);
    }

    // Lists a page of participants of time period id for the count named by type. The filters
    // mirror the CASE expressions in pageData, so without the unit, union and keyword filters the
    // total equals that count. A type that is not recognised, including "total" and "joinNum",
    // adds no status filter and lists every user of the period.
    @Override
    public Object getUserData(PageForm pageForm, String id, String meetingId, String type, String unitId, String unionId) {
        // Uses the same success code as pageData, so this list agrees with the numbers shown
        // there. type must not be null, because it is compared with type.equals.
        String successStateCode = meetingCommonService.findSuccessStateCode(meetingId).toString();
        MeetingInfo meetingInfo = this.dao().fetch(MeetingInfo.class, meetingId);
        // The meeting's type decides which representative table and session the zsdbNum and
        // lxdbNum filters use.
        MeetingType meetingType = this.dao().fetch(MeetingType.class, meetingInfo.getTypeId());
        Cnd cnd = Cnd.NEW();
        // 构建SQL
        Sql sql = Sqls.create("""
                SELECT
                	mtp.*,
                	u.loginname AS loginName,
                	u.username AS userName,
                	u.unitname AS unitName,
                	u.unionname AS unionName
                FROM
                	meeting_time_period_user mtp
                	LEFT JOIN `user` u ON mtp.userId = u.id
                	$condition
                """);
        if (type.equals("notJoinNum")) {
            cnd.and("mtp.isJoin", "=", 0).and("mtp.stateCode", "=", successStateCode);
        } else if (type.equals("signJoinNum")) {
            cnd.and("mtp.isSignIn", "=", 1);
        } else if (type.equals("notJoinNullNum")) {
            // notJoinNullNum is two OR'd branches, so it is added as one raw Static fragment with
            // the period id escaped and repeated inside each branch. The outer parentheses keep the
            // fragment a single AND term, under the unit, union and keyword filters.
            CharSequence safeId = Sqls.escapeSqlFieldValue(id);
            cnd.and(new Static("""
                    ((mtp.isJoin IS null AND mtp.isSignIn is null AND mtp.meetingTimePeriodId = '%s') OR (mtp.isJoin is NOT null AND NOT (mtp.isJoin = 0 AND mtp.stateCode <=> '%s') AND mtp.isSignIn is  null AND mtp.meetingTimePeriodId = '%s'))""".formatted(safeId, successStateCode, safeId)));
        }
        if ("teacherMeeting".equals(meetingType.getModuleName())) {
            Jdh_jdhxx jdh = this.dao().fetch(Jdh_jdhxx.class,
                    Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
            // The representative filters need a sign-in and membership under a fixed role in the
            // same latest session that pageData uses.
            if (type.equals("zsdbNum")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select dbid from jdh_db where jdhid='%s' and roleid='%s')".formatted(jdh == null ? null : jdh.getId(), "1427083503b74aa0885d104419b33170")));
            } else if (type.equals("lxdbNum")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select dbid from jdh_db where jdhid='%s' and roleid='%s')".formatted(jdh == null ? null : jdh.getId(), "f411b5965d364876830aa6d597491038")));
            }
        } else if ("gdh".equals(meetingType.getModuleName())) {
            WorkersCongressSession gdh = this.dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
            if (type.equals("zsdbNum")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s' and roleId='%s')".formatted(gdh == null ? null : gdh.getId(), "5f2fa7750e884b9793c27480977d75ad")));
            } else if (type.equals("lxdbNum")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s' and roleId='%s')".formatted(gdh == null ? null : gdh.getId(), "8bf27c18e3034219876214d09c8fff31")));
            }
        }

        // Unit and union filters apply only when non-blank, through andEX.
        cnd.andEX("u.unitid", "=", unitId);
        cnd.andEX("u.unionid", "=", unionId);
        // A LIKE filter is added only when both the search name and keyword are non-blank and the
        // name passes COLUMN_NAME.
        if (Strings.isNotBlank(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())
                && COLUMN_NAME.matcher(pageForm.getSearchName()).matches()) {
            cnd.where().andLike(pageForm.getSearchName(), pageForm.getSearchKeyword());
        }
        // The period filter is always added, even when the Static fragment already contains it.
        cnd.and("mtp.meetingTimePeriodId", "=", id);
        cnd.desc("u.unitid");
        sql.setCondition(cnd);
        // 执行SQL
        return list(pageForm, sql);
    }

    // Unpaged variant that takes Chinese labels in place of column names: 请假人数 maps to notJoinNum,
    // 实到人数 to signJoinNum, 未到人数 to notJoinNullNum, and 正式代表 and 列席代表 to zsdbNum and lxdbNum. It
    // has no unit, union or keyword filters and no ordering.
    @Override
    public List<NutMap> getUserData(String id, String meetingId, String type) {
        String successStateCode = meetingCommonService.findSuccessStateCode(meetingId).toString();
        MeetingInfo meetingInfo = this.dao().fetch(MeetingInfo.class, meetingId);
        MeetingType meetingType = this.dao().fetch(MeetingType.class, meetingInfo.getTypeId());
        Cnd cnd = Cnd.NEW();
        // 构建SQL
        Sql sql = Sqls.create("""
                SELECT
                	mtp.*,
                	u.loginname AS loginName,
                	u.username AS userName,
                	u.unitname AS unitName,
                	u.unionname AS unionName
                FROM
                	meeting_time_period_user mtp
                	LEFT JOIN `user` u ON mtp.userId = u.id
                	$condition
                """);
        cnd.and("mtp.meetingTimePeriodId", "=", id);
        if (type.equals("请假人数")) {
            cnd.and("mtp.isJoin", "=", 0).and("mtp.stateCode", "=", successStateCode);
        } else if (type.equals("实到人数")) {
            cnd.and("mtp.isSignIn", "=", 1);
        } else if (type.equals("未到人数")) {
            CharSequence safeId = Sqls.escapeSqlFieldValue(id);
            cnd.and(new Static("""
                    (mtp.isJoin IS null AND mtp.isSignIn is null and mtp.meetingTimePeriodId ='%s') OR (mtp.isJoin is NOT null AND NOT (mtp.isJoin = 0 AND mtp.stateCode <=> '%s') AND mtp.isSignIn is  null and mtp.meetingTimePeriodId ='%s')""".formatted(safeId, successStateCode, safeId)));
        }
        if ("teacherMeeting".equals(meetingType.getModuleName())) {
            Jdh_jdhxx jdh = this.dao().fetch(Jdh_jdhxx.class,
                    Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
            if (type.equals("正式代表")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select dbid from jdh_db where jdhid='%s' and roleid='%s')".formatted(jdh == null ? null : jdh.getId(), "1427083503b74aa0885d104419b33170")));
            } else if (type.equals("列席代表")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select dbid from jdh_db where jdhid='%s' and roleid='%s')".formatted(jdh == null ? null : jdh.getId(), "f411b5965d364876830aa6d597491038")));
            }
        } else if ("gdh".equals(meetingType.getModuleName())) {
            WorkersCongressSession gdh = this.dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
            if (type.equals("正式代表")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s' and roleId='%s')".formatted(gdh == null ? null : gdh.getId(), "5f2fa7750e884b9793c27480977d75ad")));
            } else if (type.equals("列席代表")) {
                cnd.and("mtp.isSignIn", "=", 1);
                cnd.and(new Static(" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s' and roleId='%s')".formatted(gdh == null ? null : gdh.getId(), "8bf27c18e3034219876214d09c8fff31")));
            }
        }
        sql.setCondition(cnd);
        return listMap(sql);
    }
}

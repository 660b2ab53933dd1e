/*
 * Implements meeting audits on the nutz Dao. Raw SQL with a $condition placeholder is filled from
 * a Cnd built on each call. myMeetingPageData pages meetings whose module has a state the
 * logged-in user may audit, and it adds to each meeting the count of users still waiting, using
 * getCanAuditUserByLoginUser. getLeaveUser groups users by time period, choosing either users
 * still awaiting this user or users this user already audited. audit stores one Audit row, then
 * moves each period-user record to its next state code and appends to that record's JSON audit
 * history.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.constant.AuditTypeEnum;
import io.v.nutz.meeting.models.CustomAuditTypeHandle;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.service.MeetingAuditService;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

/**
 * The IoC container builds this bean by passing its dao bean to the constructor, which hands it to
 * ViServiceImpl for dao() and the inherited list helpers.
 */
@IocBean(args = {"refer:dao"})
public class MeetingAuditServiceImpl extends ViServiceImpl implements MeetingAuditService {
    // Supplies the state ids the logged-in user may audit and the next state code after a
    // decision.
    @Inject
    private MeetingCommonService meetingCommonService;
    @Inject
    private Vi vi;

    public MeetingAuditServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination myMeetingPageData(int pageNumber, int pageSize, String keySearchWord, String meetingTypeId, Integer time) {
        // The audit column counts this meeting's period-user rows whose auditIdList JSON holds an
        // entry with auditUser equal to @userid. The join to audit_state lets the condition filter
        // by the states of the meeting's module.
        Sql sql = Sqls.create("SELECT\n" +
                "\tinfo.*,\n" +
                "\ttype.meetingTypeName,\n" +
                "\ttype.moduleName,\n" +
                "\t(select count(*) from meeting_time_period_user where meetingId=info.id and JSON_CONTAINS(auditIdList, JSON_OBJECT('auditUser', @userid))) as audit\n" +
                "FROM\n" +
                "\tmeeting_info info\n" +
                "\tLEFT JOIN meeting_type type ON type.id = info.typeId\n" +
                "\tLEFT JOIN audit_state state ON state.module = type.moduleName\n" +
                "$condition\n")
                .setParam("userid", ShiroUtil.getPrincipalProperty("id"));
        Cnd cnd = Cnd.NEW();
        // Only meetings flagged isCanLeave = 1 are kept, and only those whose module has a state
        // in the user's auditable list.
        cnd.andEX("info.isCanLeave", "=", 1);
        // Fetched once and reused below for every row's no_audit count.
        List<Integer> stateIdForMeCanAudit = meetingCommonService.findStateIdForMeCanAudit();
        cnd.and("state.stateId", "in", stateIdForMeCanAudit);

        if (StringUtils.isNotBlank(keySearchWord)) {
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("info.meetingName", keySearchWord);
            seg.orLike("info.location", keySearchWord);
            cnd.and(seg);
        }

        if (StrUtil.isNotBlank(meetingTypeId)) {
            cnd.andEX("info.typeId", "=", meetingTypeId);
        }

        // A time of 0 keeps meetings starting now or later, any other non-null value keeps
        // meetings already started, and null adds no time filter.
        if (time != null) {
            if (time == 0) {
                cnd.andEX("info.startTime", ">=", DateUtil.getDateTime());
            } else {
                cnd.andEX("info.startTime", "<", DateUtil.getDateTime());
            }
        }
        // The audit_state join can yield one row per state of the module, so grouping on info.id
        // keeps one row per meeting.
        cnd.groupBy("info.id");
        cnd.desc("startTime");
        sql.setCondition(cnd);
        final Pagination pagination = listPage(pageNumber, pageSize, sql);
        final List<Object> list = pagination.getList();
        // Each Record on the page gets no_audit, the number of users the current user can still
        // audit; getCanAuditUserByLoginUser runs once per row, so a page of 10 meetings triggers
        // 10 calls.
        list.forEach(item -> {
            final Record map = (Record) item;

            List<NutMap> canAuditUserByLoginUser = getCanAuditUserByLoginUser(map.getString("id"), stateIdForMeCanAudit);
            map.put("no_audit", canAuditUserByLoginUser.size());
        });
        return pagination;
    }

    @Override
    public List<NutMap> getLeaveUser(String meetingId, String moduleName, String auditType) {
        // Loads all time periods of the meeting, then attaches the matching period-user rows to
        // each one under users.
        Sql sqlMeeting = Sqls.create("select\n" +
                "    id,\n" +
                "    startTime,\n" +
                "    endTime,\n" +
                "    timePeriodName\n" +
                "from\n" +
                "    meeting_time_period\n" +
                "$condition\n");
        Cnd cndMeeting = Cnd.NEW();
        cndMeeting.and("meetingId", "=", meetingId);
        sqlMeeting.setCondition(cndMeeting);
        List<NutMap> meetingList = listMap(sqlMeeting);

        List<NutMap> list;
        // canAudit selects users awaiting this user's audit; any other value, null included,
        // selects users this user has already audited.
        if ("canAudit".equals(auditType)) {
            final List<Integer> stateIdForMeCanAudit = meetingCommonService.findStateIdForMeCanAudit();
            list = getCanAuditUserByLoginUser(meetingId, stateIdForMeCanAudit);
        } else {
            list = getHasAuditUserByLoginUser(meetingId);
        }

        // Groups rows by meetingTimePeriodId and keeps their query order; rows r1, r2 for period A
        // and r3 for period B give A→[r1,r2] and B→[r3].
        LinkedHashMap<String, List<NutMap>> map = new LinkedHashMap<>();
        list.forEach(item -> {
            String meetingTimePeriodId = item.getString("meetingTimePeriodId");
            if (map.containsKey(meetingTimePeriodId)) {
                map.get(meetingTimePeriodId).add(item);
            } else {
                List<NutMap> listMap = new ArrayList<>();
                listMap.add(item);
                map.put(meetingTimePeriodId, listMap);
            }
        });

        // A period with no matching rows gets users set to null rather than an empty list.
        meetingList.forEach(item -> {
            String id = item.getString("id");
            item.put("users", map.get(id));
        });

        return meetingList;
    }

    // The READ_COMMITTED transaction makes the Audit insert and all period-user updates commit or
    // roll back together.
    @Override
    @Aop("txREAD_COMMITTED")
    public void audit(String[] tpuIds, Audit audit, boolean isPass) {
        // Inserted before the loop so each history entry can reference audit.getId().
        dao().insert(audit);
        for (String tpuId : tpuIds) {
            final MeetingTimePeriodUser periodUser = dao().fetch(MeetingTimePeriodUser.class, tpuId);
            Integer stateCode = periodUser.getStateCode();
            // The next state depends on the pass or fail flag, so a rejection can lead to a
            // different state than an approval.
            Integer afterStateCode = meetingCommonService.findAfterStateCode(stateCode, isPass);
            periodUser.setStateCode(afterStateCode);
            List<NutMap> auditIdList = periodUser.getAuditIdList();
            if (Lang.isEmpty(auditIdList)) {
                auditIdList = new ArrayList<NutMap>();
            }
            // Each entry records the state before this step, the Audit id, the auditor id and the
            // decision. The JSON_CONTAINS filters in this class match on the auditUser key.
            auditIdList.add(NutMap.NEW().addv("stateCode", stateCode)
                    .addv("auditId", audit.getId())
                    .addv("auditUser", ShiroUtil.getPrincipalProperty("id"))
                    .addv("auditState", isPass));
            periodUser.setAuditIdList(auditIdList);
            // A rejection clears isJoin and leaveReason on the record.
            if (!isPass) {
                periodUser.setIsJoin(null);
                periodUser.setLeaveReason(null);
            }
            dao().update(periodUser);
        }
    }

    public List<NutMap> getCanAuditUserByLoginUser(String meetingId, List<Integer> stateIdForMeCanAudit) {
        // Returns the meeting's period-user rows joined with user details and the auditAfterType
        // of their current state.
        Sql sql = Sqls.create("SELECT\n" +
                "    mu.*,\n" +
                "    u.username,\n" +
                "    u.loginname,\n" +
                "    u.sex,\n" +
                "    u.unionid,\n" +
                "    u.unitid,\n" +
                "    u.unitname,\n" +
                "    state.auditAfterType\n" +
                "FROM\n" +
                "    meeting_time_period_user mu\n" +
                "    left join `user` u on mu.userId=u.id\n" +
                "    LEFT JOIN audit_state state on state.stateId = mu.stateCode\n" +
                "$condition\n");

        Cnd cnd = Cnd.NEW();
        cnd.andEX("mu.meetingId", "=", meetingId);
        // Rows whose user name is null or empty are dropped.
        cnd.and("u.username", "is not", null);
        cnd.and("u.username", "!=", "");
        // Keeps only rows whose current stateCode is assigned to the logged-in user in
        // audit_state_user and whose state has the AUDIT type.
        cnd.and("mu.stateCode", "in", Sqls.createf("SELECT stateId FROM audit_state_user WHERE userid = '%s'", ShiroUtil.getPrincipalProperty("id")));
        cnd.and("state.stateAuditType", "in", Lang.list(AuditTypeEnum.AUDIT.getValue()));

        // 按可审核状态的后置审核类型追加条件
        List<AuditState> audit = dao().query(AuditState.class, Cnd.where("stateId", "in", stateIdForMeCanAudit));
        SqlExpressionGroup sqlExpressionGroup = new SqlExpressionGroup();
        audit.forEach(v -> {
            if (StrUtil.isNotBlank(v.getAuditAfterType())) {

                // A non-blank auditAfterType is resolved to a CustomAuditTypeHandle. A null result
                // is skipped, and a match adds its expressions to the shared group through next.
                CustomAuditTypeHandle instance = io.v.nutz.lang.Enum.instance(CustomAuditTypeHandle.class, v.getAuditAfterType());
                if (instance != null) {
                    instance.next(sqlExpressionGroup);
                }

            }
        });

        // An empty group is left out, so it adds no empty clause to the condition.
        if (!sqlExpressionGroup.isEmpty()) {
            cnd.and(sqlExpressionGroup);
        }

        sql.setCondition(cnd);

        return listMap(sql);
    }

    // Returns the meeting's period-user rows that this user has audited, each carrying the
    // auditState of this user's decision.
    public List<NutMap> getHasAuditUserByLoginUser(String meetingId) {
        Sql sql = Sqls.create("select\n" +
                "    mu.*,\n" +
                "    u.username,\n" +
                "    u.loginname,\n" +
                "    u.unitname\n" +
                "from\n" +
                "     meeting_time_period_user mu\n" +
                "left join\n" +
                "    `user` u on mu.userid=u.id\n" +
                "$condition\n");

        Cnd cnd = Cnd.NEW();
        cnd.and("meetingId", "=", meetingId);
        // JSON_CONTAINS matches when any element of the auditIdList array has auditUser equal to
        // the logged-in id.
        cnd.and(new Static("JSON_CONTAINS(auditIdList, JSON_OBJECT('auditUser', '" + ShiroUtil.getPrincipalProperty("id") + "'))"));

        sql.setCondition(cnd);

        List<NutMap> list = listMap(sql);
        // Uses the first history entry by this user. If that entry has an auditState of
        // [{auditUser:u1,auditState:true},{auditUser:u1,auditState:false}], u1 gets true. A
        // missing auditState gives null, and false stays only when no entry matches.
        list.forEach(item -> {
            List<NutMap> listMap = Json.fromJsonAsList(NutMap.class, item.getString("auditIdList"));
            Boolean auditState = false;
            for (NutMap map : listMap) {
                if (map.getString("auditUser").equals(ShiroUtil.getPrincipalProperty("id"))) {
                    auditState = map.get("auditState") == null ? null : map.getBoolean("auditState");
                    break;
                }
            }
            item.put("auditState", auditState);
        });

        return list;
    }
}

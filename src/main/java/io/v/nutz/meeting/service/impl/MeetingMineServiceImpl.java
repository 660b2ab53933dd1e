/*
 * The participant's side of meetings: the meetings he is enrolled in and his rows of one of them,
 * his leave requests, which start at the first state of the meeting's flow, cancelling them, and
 * signing in once to a time period.
 */
package io.v.nutz.meeting.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.meeting.service.MeetingMineService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.util.ShiroUtil;

import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class MeetingMineServiceImpl extends ViServiceImpl implements MeetingMineService {
    @Inject
    private MeetingCommonService meetingCommonService;
    @Inject
    private MeetingManageService meetingManageService;

    public MeetingMineServiceImpl(Dao dao) {
        super(dao);
    }

    // The managers' page of meetings, kept to those where the logged-in user has a row.
    @Override
    public Pagination myMeetingPageData(PageForm pageForm, Cnd cnd) {
        cnd.and("info.id", "in", Sqls.create("select meetingId from meeting_time_period_user where userId = @userId")
                .setParam("userId", ShiroUtil.getPrincipalProperty("id")));
        return meetingManageService.pageData(pageForm, cnd);
    }

    @Override
    public List<Object> findMyMeetPeriod(String id, Boolean isJoin, String loginUserId) {
        Sql sql = Sqls.create("""
                SELECT
                	mtpu.*,
                	mtp.timePeriodName,
                	mtp.startTime,
                	mtp.endTime
                FROM
                	meeting_time_period_user mtpu
                	LEFT JOIN meeting_time_period mtp ON mtp.id = mtpu.meetingTimePeriodId
                $condition
                """);
        Cnd cnd = Cnd.where("mtpu.meetingId", "=", id).and("mtpu.userId", "=", loginUserId);
        // Attending is isJoin null or 1; a leave request sets it to 0.
        if (Boolean.TRUE.equals(isJoin)) {
            cnd.and(new SqlExpressionGroup().or("mtpu.isJoin", "is", null).or("mtpu.isJoin", "=", 1));
        } else if (Boolean.FALSE.equals(isJoin)) {
            cnd.and("mtpu.isJoin", "=", 0);
        }
        cnd.asc("mtp.startTime");
        sql.setCondition(cnd);
        return new ArrayList<>(listMap(sql));
    }

    // Each request waits at the first state of its meeting's flow. With isAll it covers every row
    // of that user in the same meeting.
    @Override
    @Aop("txREAD_COMMITTED")
    public void askForLeave(List<MeetingTimePeriodUser> list, Boolean isAll) {
        for (MeetingTimePeriodUser item : list) {
            MeetingTimePeriodUser row = dao().fetch(MeetingTimePeriodUser.class, item.getId());
            String moduleName = meetingCommonService.findModuleNameByMeetingId(row.getMeetingId());
            Chain leave = Chain.make("isJoin", 0).add("leaveReason", item.getLeaveReason())
                    .add("stateCode", meetingCommonService.findStartStateCodeByModuleName(moduleName));
            Cnd rows = Boolean.TRUE.equals(isAll)
                    ? Cnd.where("meetingId", "=", row.getMeetingId()).and("userId", "=", row.getUserId())
                    : Cnd.where("id", "=", row.getId());
            dao().update(MeetingTimePeriodUser.class, leave, rows);
        }
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void confirmMeeting(List<String> meetingTimePeriodIds) {
        dao().update(MeetingTimePeriodUser.class, Chain.make("isJoin", 1).add("leaveReason", null).add("stateCode", null),
                Cnd.where("meetingTimePeriodId", "in", meetingTimePeriodIds)
                        .and("userId", "=", ShiroUtil.getPrincipalProperty("id")));
    }

    // Only a row not yet signed in is touched, so a second sign-in keeps the first time.
    @Override
    @Aop("txREAD_COMMITTED")
    public void signIn(MeetingTimePeriodUser mtpu) {
        dao().update(MeetingTimePeriodUser.class, Chain.make("isSignIn", 1).add("signInDateTime", DateUtil.getDateTime()),
                Cnd.where("meetingTimePeriodId", "=", mtpu.getMeetingTimePeriodId())
                        .and("userId", "=", mtpu.getUserId()).and("isSignIn", "is", null));
    }
}

/*
 * Manages meetings: pages them for the managers, adds a meeting with its time periods and their
 * participants, edits one (every participant attends again, and added users are enrolled in every
 * period), and deletes one logically through its delFlag.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;

@IocBean(args = {"refer:dao"})
public class MeetingManageServiceImpl extends ViServiceImpl<MeetingInfo> implements MeetingManageService {

    public MeetingManageServiceImpl(Dao dao) {
        super(dao);
    }

    // Pages the meetings that are not deleted, with their type's name and module, under the
    // caller's cnd, newest start time first.
    @Override
    public Pagination pageData(PageForm pageForm, Cnd cnd) {
        Sql sql = Sqls.create("""
                SELECT
                	info.*,
                	type.meetingTypeName,
                	type.moduleName
                FROM
                	meeting_info info
                	LEFT JOIN meeting_type type ON type.id = info.typeId
                $condition
                """);
        if (StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("info.meetingName", pageForm.getSearchKeyword());
            seg.orLike("info.location", pageForm.getSearchKeyword());
            cnd.and(seg);
        }
        cnd.and("info.delFlag", "=", false);
        cnd.desc("info.startTime");
        sql.setCondition(cnd);
        return list(pageForm, sql);
    }

    // Each period is stamped with the meeting's id and inserted with its users, who are stamped
    // with the meeting's id too; insertWith gives them the period's id.
    @Override
    @Aop("txREAD_COMMITTED")
    public void doAdd(MeetingInfo meetingInfo) {
        dao().insert(meetingInfo);
        List<MeetingTimePeriod> timePeriods = meetingInfo.getTimePeriods();
        if (Lang.isNotEmpty(timePeriods)) {
            for (MeetingTimePeriod period : timePeriods) {
                period.setMeetingId(meetingInfo.getId());
                if (Lang.isNotEmpty(period.getUsers())) {
                    period.getUsers().forEach(user -> user.setMeetingId(meetingInfo.getId()));
                }
                dao().insertWith(period, "^users$");
            }
        }
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void doEdit(MeetingInfo meetingInfo, List<String> addUserIdList) {
        dao().update(meetingInfo);
        // Every participant attends again: a leave must be asked for and approved anew.
        dao().update(MeetingTimePeriodUser.class, Chain.make("isJoin", null).add("leaveReason", null)
                .add("stateCode", null), Cnd.where("meetingId", "=", meetingInfo.getId()));
        if (Lang.isEmpty(addUserIdList)) {
            return;
        }
        List<MeetingTimePeriod> timePeriods = dao().query(MeetingTimePeriod.class,
                Cnd.where("meetingId", "=", meetingInfo.getId()));
        for (MeetingTimePeriod period : timePeriods) {
            for (String userId : addUserIdList) {
                Cnd enrolled = Cnd.where("meetingTimePeriodId", "=", period.getId()).and("userId", "=", userId);
                if (dao().count(MeetingTimePeriodUser.class, enrolled) == 0) {
                    MeetingTimePeriodUser user = new MeetingTimePeriodUser();
                    user.setMeetingId(meetingInfo.getId());
                    user.setMeetingTimePeriodId(period.getId());
                    user.setUserId(userId);
                    dao().insert(user);
                }
            }
        }
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void doDelete(String meetingId) {
        dao().update(MeetingInfo.class, Chain.make("delFlag", true), Cnd.where("id", "=", meetingId));
    }
}

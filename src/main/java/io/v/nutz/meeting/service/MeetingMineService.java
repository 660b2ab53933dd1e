/*
 * Declares the current user's side of meetings: paging their meetings, listing their time periods
 * by join status, asking for leave on period-user records, cancelling leave by period ids, and
 * signing in to a period.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.dao.Cnd;

public interface MeetingMineService extends ViService {
    Pagination myMeetingPageData(PageForm pageForm, Cnd cnd);

    /**
     * @param isJoin    参会类型  已参会 未参会
     */
    List<Object> findMyMeetPeriod(String id, Boolean isJoin, String loginUserId);

    void askForLeave(List<MeetingTimePeriodUser> list, Boolean isAll);

    /**
     *  销假 被允许参会后自动取消请假 重新审批
     */
    void confirmMeeting(List<String> meetingTimePeriodIds);

    /**
     *  会议签到  唯一
     *
     * @param mtpu
     */
    void signIn(MeetingTimePeriodUser mtpu);
}

/*
 * Declares the audit operations that MeetingAuditServiceImpl implements: a paged meeting list for
 * the current auditor, users grouped by time period, and one decision applied to many period-user
 * records.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.Audit;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface MeetingAuditService extends ViService {
    Pagination myMeetingPageData(int pageNumber, int pageSize, String keySearchWord, String typeId, Integer meetingTime);

    List<NutMap> getLeaveUser(String meetingId, String moduleName, String auditType);

    /**
     * 审核
     *
     * @param tpuIds  用户会议时间段审核id
     * @param audit   审核信息
     * @param isPass  当前状态是否审核通过
     */
    void audit(String[] tpuIds, Audit audit, boolean isPass);
}

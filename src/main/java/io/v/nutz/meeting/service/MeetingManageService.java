/*
 * Declares management of MeetingInfo records: paging under a condition the caller builds, adding,
 * editing with a list of user ids to add, and deleting by meeting id. Its own comments say adds
 * and edits go back into approval and deletion is logical.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.dao.Cnd;

public interface MeetingManageService extends ViService<MeetingInfo> {
    String MODULE_NAME = "";

    /**
     * 分页查询
     */
    Pagination pageData(PageForm pageForm, Cnd cnd);

    /**
     * 增加修改后重新审批
     *
     * @param meetingInfo 会议实体
     */
    void doAdd(MeetingInfo meetingInfo);

    /**
     * 修改会议    会议的状态直接变为审批中  重新参会
     *
     * @param meetingInfo
     */
    void doEdit(MeetingInfo meetingInfo, List<String> addUserIdList);

    /**
     * 会议逻辑删除
     *
     * @param meetingId
     */
    void doDelete(String meetingId);


}

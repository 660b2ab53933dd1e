/*
 * Declares meeting statistics queries: a paged meeting list filtered by meeting time and type, a
 * meeting list for given times, and per-user data in paged and unpaged forms.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface MeetingBasicStatisticsService {
    Pagination pageData(PageForm pageForm, String meetingId, String[] meetingTime, String typeId);
    Object getMeetingList(String[] meetingTime);
    Object getUserData(PageForm pageForm, String id, String meetingId, String type, String unitId, String unionId);

    List<NutMap> getUserData(String id, String meetingId, String type);
}

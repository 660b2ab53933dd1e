package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface MeetingBasicStatisticsService {
    Pagination pageData(PageForm pageForm, String userId, String[] unitNoList, String typeId);
    Object getMeetingList(String[] unitNoList);
    Object getUserData(PageForm pageForm, String id, String meetingId, String type, String unitId, String unionId);

    List<NutMap> getUserData(String meetingId, String type, String keySearchWord);
}

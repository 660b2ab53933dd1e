/*
 * Declares read operations for meetings: a paged list under a condition the caller builds, plus
 * three queries per time period that return rows for a signature export, live sign-in detail and a
 * sign-in display screen.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

public interface MeetingOnlineService  extends ViService {
    /**
     * 分页查询
     */
    Pagination pageData(PageForm pageForm, Cnd cnd);

    /**
     *  获取会签名单签字照
     *
     * @param timePeriodId
     * @return
     */
    List<NutMap> exportSignature(String timePeriodId);

    /**
     *  获取签到详情
     *
     * @param timePeriodId
     * @return
     */
    List<Map<String, Object>> getRealTimeData(String timePeriodId);

    /**
     * 签到大屏
     *
     * @param timePeriodId
     * @return
     */
    List<NutMap> getSignInUser(String timePeriodId);
}

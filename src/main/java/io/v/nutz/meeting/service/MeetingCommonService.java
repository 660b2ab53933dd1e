package io.v.nutz.meeting.service;

import java.util.List;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean
public interface MeetingCommonService {
    /**
     * 查找模块名称
     *
     * @param meetingTypeId 会议类型id
     * @return moduleName 模块名称
     */
    String findModuleNameByTypeId(Integer meetingTypeId);

    /**
     * 查找模块名称
     *
     * @param meetingId 会议id
     * @return moduleName 模块名称
     */
    String findModuleNameByMeetingId(String meetingId);

    /**
     * 查找开始步骤状态码
     *
     * @param moduleName   模块名称
     * @return fromStateCode 开始步骤状态码
     */
    Integer findStartStateCodeByModuleName(String moduleName);

    /**
     * 查找当前状态下一个状态码
     *
     * @param stateCode 当前状态码
     * @param success   当前状态是否成功 {"true" : "false"}
     * @return 下一一个状态码
     */
    Integer findAfterStateCode(Integer stateCode, boolean success);

    /**
     * 查找当前状态下一个状态码
     *
     * @param stateCode  当前状态码
     * @param moduleName 模块名称
     * @return toStateCode 当前状态的下一个状态
     */
    Integer findAfterStateCodeByModuleName(Integer stateCode, String moduleName);

    /**
     * 查找成功状态码
     *
     * @param meetingId 会议id
     * @return stateCode 成功状态码
     */
    Integer findSuccessStateCode(String meetingId);

    /**
     * 查找系统设置的审核唯一的状态类型
     *
     * @return 返回唯一状态值
     */
    Object find();

    /**
     * 查找当前登录用户可审核的状态
     */
    List<Integer> findStateIdForMeCanAudit();

    /**
     * 下一个状态审核人
     *
     * @param stateCode  当前状态码
     * @param moduleName 模块名称
     * @return 审核集合
     */
    List<NutMap> getNextAuditUser(Integer stateCode, String moduleName);
}

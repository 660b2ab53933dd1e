/*
 * Resolves meeting metadata and audit-state transitions. A meeting id leads to its MeetingType and
 * that type's moduleName, and the module name keys the AuditState rows that give its start,
 * success and next states. findSuccessStateCode is what the statistics service uses to classify
 * participants. The remaining methods list audit states, and the users behind them, for the
 * current Shiro principal.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.constant.AuditTypeEnum;
import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.util.ShiroUtil;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class MeetingCommonServiceImpl extends ViServiceImpl implements MeetingCommonService {

    // Supplies the latest teacher meeting id and the current user's delegation id for the extra
    // filter in getNextAuditUser.
    @Inject
    private Vi vi;

    public MeetingCommonServiceImpl(Dao dao) {
        super(dao);
    }

    /**
     * 通过会议类型id查询对应的模块
     */
    @Override
    public String findModuleNameByTypeId(Integer typeId) {
        // 通过会议类型id查会议类型表
        MeetingType meetingType = this.dao().fetch(MeetingType.class, Cnd.where("id", "=", typeId));
        // Returns null when no type has that id.
        if (Lang.isNotEmpty(meetingType)) {
            return meetingType.getModuleName();
        }
        return null;
    }

    /**
     * 通过会议id查询出对应的模块
     */
    @Override
    public String findModuleNameByMeetingId(String meetingId) {
        // 通过会议id查询出会议信息表
        MeetingInfo meetingInfo = this.dao().fetch(MeetingInfo.class, meetingId);
        // 在确保会议信息存在且会议类型id不为空的情况下查询出会议类型
        if (Lang.isNotEmpty(meetingInfo) && meetingInfo.getTypeId() != null) {
            // Chains to the type lookup. Returns null when the meeting is missing or has no
            // typeId.
            return findModuleNameByTypeId(meetingInfo.getTypeId());
        }
        return null;
    }

    /**
     * 通过模块查询出最小的审核状态
     */
    @Override
    public Integer findStartStateCodeByModuleName(String moduleName) {
        // 通过模块名称查询出状态审核表
        List<AuditState> auditStateList = this.dao().query(AuditState.class,
                Cnd.where("module", "=", moduleName).asc("stateId"));
        // Takes the smallest stateId of the module's states and returns null when the module has
        // none. The query is already sorted ascending, so this equals the first element's id.
        return auditStateList.stream().map(AuditState::getStateId)
                .min(Comparator.comparingInt(a -> a)).orElse(null);
    }

    /**
     * 查询会议动作的后续状态
     */
    @Override
    public Integer findAfterStateCode(Integer stateCode, boolean isPass) {
        // 从状态表拿到当前状态表数据
        AuditState auditState = this.dao().fetch(AuditState.class, stateCode);
        // 如果是通过则查询出后续通过状态，反之查询后续驳回状态
        return isPass ? auditState.getAfterPassStateId() : auditState.getAfterRejectStateId();
    }

    /**
     * 通过会议id查询出对应模块成功的状态id
     */
    @Override
    public Integer findSuccessStateCode(String meetingId) {
        // 从状态审核表中查询出对应模块名称和审核类型的成功的状态id
        String moduleName = findModuleNameByMeetingId(meetingId);
        // The success state is the module's AuditState whose stateAuditType equals PROCESS_PASS;
        // fetch returns the first match if there are several.
        Cnd cnd = Cnd.where("module", "=", moduleName).and("stateAuditType", "=", AuditTypeEnum.PROCESS_PASS.getValue());
        AuditState auditState = this.dao().fetch(AuditState.class, cnd);
        return auditState.getStateId();
    }

    /**
     * 通过状态id查询后续状态
     */
    @Override
    public Integer findAfterStateCodeByModuleName(Integer stateCode, String moduleName) {
        // 用状态id查询状态审核表
        AuditState auditState = this.dao().fetch(AuditState.class, Cnd.where("stateId", "=", stateCode));
        // 如果存在查询数据的话则返回他的后续状态id
        if (Lang.isNotEmpty(auditState)) {
            // Looks the row up by the stateId column rather than by primary key, and returns
            // afterStateId or null when nothing matches.
            return auditState.getAfterStateId();
        }
        return null;
    }

    // Loads every MeetingType, then the AuditState rows of their module names, and fills each
    // state's auditStateUserList link with one extra query per state.
    @Override
    public Object find() {
        List<MeetingType> typeList = this.dao().query(MeetingType.class, null);
        List<String> typeModuleNameList = typeList.stream().map(MeetingType::getModuleName).collect(Collectors.toList());
        List<AuditState> auditStateList = this.dao().query(AuditState.class, Cnd.where("module", "in", typeModuleNameList));
        for (AuditState state : auditStateList) {
            this.dao().fetchLinks(state, "auditStateUserList");
        }
        return auditStateList;
    }

    /**
     * 查询我可以审核的状态ID列表
     */
    @Override
    public List<Integer> findStateIdForMeCanAudit() {
        Cnd cnd = Cnd.NEW();
        // The subquery selects the states whose audit_state_user rows hold the current principal's
        // id, which is bound as @userid rather than formatted in.
        cnd.and("stateId", "in", Sqls.create("select stateId from audit_state_user where userId = @userid").setParam("userid", ShiroUtil.getPrincipalProperty("id")));
        List<AuditState> auditStateList = this.dao().query(AuditState.class, cnd);
        return auditStateList.stream().map(v -> v.getStateId()).collect(Collectors.toList());
    }

    @Override
    public List<NutMap> getNextAuditUser(Integer stateCode, String moduleName) {
        // Lists the users assigned to stateCode through audit_state_user, with their name, unit
        // and mobile taken from the LEFT JOINed user table.
        Sql sql = Sqls.create("""
                select
                   au.userId as userId,
                   u.username as userName,
                   u.loginname as loginName,
                   u.unitname as unitName,
                   u.mobile as mobile
                from
                    audit_state_user au
                left join
                    `user` u on au.userid = u.id
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        cnd.and("stateId", "=", stateCode);
        // Only for teacherMeeting at state 4910 are the candidates narrowed further. They must
        // also hold a fixed role for the latest teacher meeting within the current user's
        // delegation.
        if (StrUtil.isNotBlank(moduleName) && "teacherMeeting".equals(moduleName)
                && stateCode == 4910) {
            String jdhid = vi.getLastTeacherMeetingId();
            String dbtId = vi.getLastDelegationId(ShiroUtil.getPrincipalProperty("id").toString());
            // createf formats the three values straight into the subquery text, which then serves
            // as the right side of the "in" condition.
            cnd.and("userId", "in", Sqls.createf("select userid from sys_user_role where jdhid='%s' and roleid='%s' and dbtId='%s'", jdhid, "c1765c03459840c2b621d140f575c869", dbtId));
        }
        sql.setCondition(cnd);
        return listMap(sql);
    }
}

/*
 * Maps audit_state rows, the nodes of an approval flow: a leave request's stateCode names the node
 * it waits at, stateAuditType tells an auditor's step from the pass end, auditAfterType names the
 * CustomAuditTypeHandle that narrows which waiting users an auditor sees, and the after fields
 * name the following nodes.
 */
package io.v.nutz.modules.models;

import java.util.List;

import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Table;

/**
 * A state of a module's approval flow, with the states that follow it and the users who audit it.
 */
@Table("audit_state")
public class AuditState {
    /**
     * auto = false: the dao inserts the given value and generates none, and the after*StateId
     * fields refer to these ids.
     */
    @Id(auto = false)
    private int stateId;

    private String module;

    /**
     * Links the state into MeetingType's auditStateList; module holds the flow's key as text.
     */
    private Integer meetingTypeId;

    /**
     * Holds a value of AuditTypeEnum: audit or processPass.
     */
    private String stateAuditType;

    /**
     * Holds a CustomAuditTypeHandle constant name such as UNIT or UNION;
     * io.v.nutz.lang.Enum.instance returns null for any other text.
     */
    private String auditAfterType;

    private Integer afterPassStateId;

    private Integer afterRejectStateId;

    private Integer afterStateId;

    @Many(field = "stateId")
    private List<AuditStateUser> auditStateUserList;

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Integer getMeetingTypeId() {
        return meetingTypeId;
    }

    public void setMeetingTypeId(Integer meetingTypeId) {
        this.meetingTypeId = meetingTypeId;
    }

    public String getStateAuditType() {
        return stateAuditType;
    }

    public void setStateAuditType(String stateAuditType) {
        this.stateAuditType = stateAuditType;
    }

    public String getAuditAfterType() {
        return auditAfterType;
    }

    public void setAuditAfterType(String auditAfterType) {
        this.auditAfterType = auditAfterType;
    }

    public Integer getAfterPassStateId() {
        return afterPassStateId;
    }

    public void setAfterPassStateId(Integer afterPassStateId) {
        this.afterPassStateId = afterPassStateId;
    }

    public Integer getAfterRejectStateId() {
        return afterRejectStateId;
    }

    public void setAfterRejectStateId(Integer afterRejectStateId) {
        this.afterRejectStateId = afterRejectStateId;
    }

    public Integer getAfterStateId() {
        return afterStateId;
    }

    public void setAfterStateId(Integer afterStateId) {
        this.afterStateId = afterStateId;
    }

    public List<AuditStateUser> getAuditStateUserList() {
        return auditStateUserList;
    }

    public void setAuditStateUserList(List<AuditStateUser> auditStateUserList) {
        this.auditStateUserList = auditStateUserList;
    }
}

/*
 * Maps audit_state_user rows, linking an auditor's userId to one state;
 * AuditState.auditStateUserList collects them by stateId.
 */
package io.v.nutz.modules.models;

import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * A user who audits one audit state.
 */
@Table("audit_state_user")
public class AuditStateUser {
    @Id
    private int id;

    private int stateId;

    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

package io.v.nutz.meeting.models;

import io.v.nutz.util.ShiroUtil;

import org.nutz.dao.util.cri.SqlExpressionGroup;

/**
 * What audit_state.auditAfterType names: which of the users waiting at that state the logged-in
 * auditor sees. Each constant adds its condition on the users' u.unitid or u.unionid.
 */
public enum CustomAuditTypeHandle {
    UNIT {
        @Override
        public void next(SqlExpressionGroup group) {
            group.and("u.unitid", "=", ShiroUtil.getPrincipalProperty("unitid"));
        }
    },
    UNION {
        @Override
        public void next(SqlExpressionGroup group) {
            group.and("u.unionid", "=", ShiroUtil.getPrincipalProperty("unionid"));
        }
    };

    public abstract void next(SqlExpressionGroup group);
}

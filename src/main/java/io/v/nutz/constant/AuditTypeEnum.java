package io.v.nutz.constant;

/**
 * The kinds of audit state, by the value that audit_state.stateAuditType holds: a step that an
 * auditor decides, and the end of a flow whose request has passed.
 */
public enum AuditTypeEnum {
    AUDIT("audit"),
    PROCESS_PASS("processPass");

    private final String value;

    AuditTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

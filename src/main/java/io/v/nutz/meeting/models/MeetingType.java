/*
 * Maps meeting_type rows: a meeting's typeId points here, and pageData joins meetingTypeName and
 * moduleName onto each meeting.
 */
package io.v.nutz.meeting.models;

import io.v.nutz.modules.models.AuditState;

import java.util.List;

import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Table;

/**
 * A meeting type; its moduleName keys the audit states of its approval flow.
 */
@Table("meeting_type")
public class MeetingType {
    @Id
    private int id;

    private String meetingTypeName;

    private String moduleName;

    /**
     * Linked by AuditState.meetingTypeId, not by moduleName, and stays null unless the links are
     * fetched.
     */
    @Many(field = "meetingTypeId")
    private List<AuditState> auditStateList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMeetingTypeName() {
        return meetingTypeName;
    }

    public void setMeetingTypeName(String meetingTypeName) {
        this.meetingTypeName = meetingTypeName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public List<AuditState> getAuditStateList() {
        return auditStateList;
    }

    public void setAuditStateList(List<AuditState> auditStateList) {
        this.auditStateList = auditStateList;
    }
}

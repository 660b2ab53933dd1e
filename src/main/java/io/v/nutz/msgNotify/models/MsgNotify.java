/*
 * Maps msg_notify rows by a string id, the kind of id that MeetingInfo.notifyId holds.
 */
package io.v.nutz.msgNotify.models;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * The notice of a meeting, naming the congress it belongs to.
 */
@Table("msg_notify")
public class MsgNotify {
    @Name
    private String id;

    /**
     * Holds a congress id, like the one Vi.getLastTeacherMeetingId returns.
     */
    private String teacherMeetingId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherMeetingId() {
        return teacherMeetingId;
    }

    public void setTeacherMeetingId(String teacherMeetingId) {
        this.teacherMeetingId = teacherMeetingId;
    }
}

/*
 * Maps meeting_info rows: doAdd inserts one and then each of its timePeriods with their users,
 * doEdit updates it, and doDelete hides it from pageData by setting delFlag rather than removing
 * the row.
 */
package io.v.nutz.meeting.models;

import java.util.List;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * A meeting; its type's flow audits the leave its participants ask for.
 */
@Table("meeting_info")
public class MeetingInfo {
    /**
     * uuid() is evaluated before the insert, so doAdd can read getId() right after dao().insert
     * and stamp it on every period and user.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private String meetingName;

    /**
     * Matches meeting_type.id; pageData joins on it to add meetingTypeName and moduleName.
     */
    private Integer typeId;

    private String location;

    /**
     * Text, so pageData's desc on it sorts by string order, which follows time only while every
     * value has the same fixed-width format.
     */
    private String startTime;

    private Integer isCanLeave;

    private String notifyId;

    /**
     * pageData lists only rows where this is false; doDelete sets it to true and leaves the
     * periods and participants in their tables.
     */
    private boolean delFlag;

    /**
     * Filled by the caller for doAdd, which inserts the periods itself, since a plain dao().insert
     * of the meeting does not write this list.
     */
    @Many(field = "meetingId")
    private List<MeetingTimePeriod> timePeriods;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Integer getIsCanLeave() {
        return isCanLeave;
    }

    public void setIsCanLeave(Integer isCanLeave) {
        this.isCanLeave = isCanLeave;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public List<MeetingTimePeriod> getTimePeriods() {
        return timePeriods;
    }

    public void setTimePeriods(List<MeetingTimePeriod> timePeriods) {
        this.timePeriods = timePeriods;
    }
}

/*
 * Maps meeting_time_period rows; doAdd writes each with insertWith("^users$") so its users go in
 * with it, and doEdit queries them by meetingId to enroll added users in every period.
 */
package io.v.nutz.meeting.models;

import java.util.List;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * One time period of a meeting.
 */
@Table("meeting_time_period")
public class MeetingTimePeriod {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Callers leave it empty; doAdd stamps it from the parent meeting before the insert.
     */
    private String meetingId;

    private String timePeriodName;

    /**
     * Text; findMyMeetPeriod orders a participant's periods by it in string order.
     */
    private String startTime;

    private String endTime;

    @Many(field = "meetingTimePeriodId")
    private List<MeetingTimePeriodUser> users;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getTimePeriodName() {
        return timePeriodName;
    }

    public void setTimePeriodName(String timePeriodName) {
        this.timePeriodName = timePeriodName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<MeetingTimePeriodUser> getUsers() {
        return users;
    }

    public void setUsers(List<MeetingTimePeriodUser> users) {
        this.users = users;
    }
}

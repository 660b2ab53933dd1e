/*
 * Maps meeting_time_period_user, one row per user and period: doAdd and doEdit create rows,
 * askForLeave sets isJoin to 0 with a reason and the start stateCode, confirmMeeting and doEdit
 * clear those three again, and signIn stamps the first sign-in.
 */
package io.v.nutz.meeting.models;

import java.util.List;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.lang.util.NutMap;

/**
 * A participant of one time period: his leave request (isJoin = 0, its reason and the flow state
 * it stands at), the audits of it, and his sign-in.
 */
@Table("meeting_time_period_user")
public class MeetingTimePeriodUser {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    /**
     * Copied from the meeting, so askForLeave with isAll, doEdit's reset and myMeetingPageData
     * select rows by meeting without joining meeting_time_period.
     */
    private String meetingId;

    private String meetingTimePeriodId;

    private String userId;

    /**
     * Null or 1 means attending and 0 means leave was asked for, as findMyMeetPeriod filters;
     * doEdit resets it to null and confirmMeeting sets it to 1.
     */
    private Integer isJoin;

    private String leaveReason;

    /**
     * The flow state the leave request waits at, set by askForLeave from the module's start state
     * code; null while the user attends.
     */
    private Integer stateCode;

    /**
     * Stored as one MYSQL_JSON column holding a list of maps rather than in a joined table.
     */
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<NutMap> auditIdList;

    private Integer isSignIn;

    /**
     * Text written by DateUtil.getDateTime as yyyy-MM-dd HH:mm:ss.
     */
    private String signInDateTime;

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

    public String getMeetingTimePeriodId() {
        return meetingTimePeriodId;
    }

    public void setMeetingTimePeriodId(String meetingTimePeriodId) {
        this.meetingTimePeriodId = meetingTimePeriodId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(Integer isJoin) {
        this.isJoin = isJoin;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public Integer getStateCode() {
        return stateCode;
    }

    public void setStateCode(Integer stateCode) {
        this.stateCode = stateCode;
    }

    public List<NutMap> getAuditIdList() {
        return auditIdList;
    }

    public void setAuditIdList(List<NutMap> auditIdList) {
        this.auditIdList = auditIdList;
    }

    public Integer getIsSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(Integer isSignIn) {
        this.isSignIn = isSignIn;
    }

    public String getSignInDateTime() {
        return signInDateTime;
    }

    public void setSignInDateTime(String signInDateTime) {
        this.signInDateTime = signInDateTime;
    }
}

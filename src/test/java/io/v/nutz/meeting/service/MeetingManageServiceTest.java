/*
 * Tests how MeetingManageService keeps meetings. doAdd stores a meeting with its periods and one
 * participant row per user and period, and pageData lists undeleted meetings newest first with
 * their type name and a keyword filter. doEdit updates the meeting, enrols added users and clears
 * leave data, and doDelete only marks the meeting deleted.
 */
package io.v.nutz.meeting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.ServiceTest;
import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.modules.models.PageForm;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

class MeetingManageServiceTest extends ServiceTest {
    private final MeetingManageService manage = service(MeetingManageService.class);
    private int typeId;

    @BeforeEach
    void meetingType() {
        // A flow without auditors; these tests use only its meeting type.
        typeId = flow("teacherMeeting", 4910);
    }

    private static MeetingTimePeriod period(String startTime, String... userIds) {
        MeetingTimePeriod period = new MeetingTimePeriod();
        period.setStartTime(startTime);
        period.setUsers(Arrays.stream(userIds).map(userId -> {
            MeetingTimePeriodUser user = new MeetingTimePeriodUser();
            user.setUserId(userId);
            return user;
        }).toList());
        return period;
    }

    /**
     * Stores the meeting through doAdd and returns the same object, whose id the tests read
     * afterwards.
     */
    private MeetingInfo meeting(String name, String startTime, MeetingTimePeriod... periods) {
        MeetingInfo meeting = new MeetingInfo();
        meeting.setMeetingName(name);
        meeting.setLocation("hall");
        meeting.setStartTime(startTime);
        meeting.setTypeId(typeId);
        meeting.setTimePeriods(List.of(periods));
        manage.doAdd(meeting);
        return meeting;
    }

    @SuppressWarnings("unchecked")
    private List<String> page(String keyword) {
        PageForm form = new PageForm();
        form.setSearchKeyword(keyword);
        return ((List<NutMap>) manage.pageData(form, Cnd.NEW()).getList()).stream()
                .map(meeting -> meeting.getString("meetingName")).toList();
    }

    @Test
    void doAddStoresThePeriodsAndTheirParticipants() {
        // u1 in both periods and u2 in the first give 2 periods and 2 rows for u1.
        MeetingInfo meeting = meeting("budget", "2026-05-01 09:00:00",
                period("2026-05-01 09:00:00", "u1", "u2"), period("2026-05-01 14:00:00", "u1"));

        // Each of u1's rows points to the meeting both directly and through its period, and isJoin
        // stays null until the user answers.
        assertEquals(2, dao.count(MeetingTimePeriod.class, Cnd.where("meetingId", "=", meeting.getId())));
        List<MeetingTimePeriodUser> users = dao.query(MeetingTimePeriodUser.class, Cnd.where("userId", "=", "u1"));
        assertEquals(2, users.size());
        users.forEach(user -> {
            assertEquals(meeting.getId(), user.getMeetingId());
            assertEquals(meeting.getId(), dao.fetch(MeetingTimePeriod.class, user.getMeetingTimePeriodId()).getMeetingId());
            assertNull(user.getIsJoin());
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void pageDataGivesTheNewestFirstWithTheTypeAndKeyword() {
        meeting("budget", "2026-05-01 09:00:00");
        meeting("review", "2026-06-01 09:00:00");

        // review starts later, so it comes first.
        assertEquals(List.of("review", "budget"), page(null));
        // A partial name matches.
        assertEquals(List.of("budget"), page("budg"));
        // The type name is the one flow gave it, moduleName + " meetings".
        assertEquals("teacherMeeting meetings", ((List<NutMap>) manage.pageData(new PageForm(), Cnd.NEW())
                .getList()).get(0).getString("meetingTypeName"));
    }

    @Test
    void doEditClearsLeavesAndEnrolsOnlyTheNewUsers() {
        MeetingInfo meeting = meeting("budget", "2026-05-01 09:00:00",
                period("2026-05-01 09:00:00", "u1"), period("2026-05-01 14:00:00", "u1", "u2"));
        // Gives u1 an approved leave in both periods before the edit.
        dao.update(MeetingTimePeriodUser.class, Chain.make("isJoin", 0).add("leaveReason", "ill")
                .add("stateCode", 4920), Cnd.where("userId", "=", "u1"));
        meeting.setLocation("room");

        // After the edit, u1 keeps both rows although it is not in the list, u2 gains only the
        // first period (it already had the second), and u3 joins both: six rows with no duplicate.
        manage.doEdit(meeting, List.of("u2", "u3"));

        assertEquals("room", dao.fetch(MeetingInfo.class, meeting.getId()).getLocation());
        List<MeetingTimePeriodUser> users = dao.query(MeetingTimePeriodUser.class, Cnd.orderBy().asc("userId"));
        assertEquals(List.of("u1", "u1", "u2", "u2", "u3", "u3"), users.stream().map(MeetingTimePeriodUser::getUserId).toList());
        // Every leave field is cleared, u1's approved leave included.
        users.forEach(user -> assertTrue(user.getIsJoin() == null && user.getLeaveReason() == null
                && user.getStateCode() == null));
    }

    @Test
    void doDeleteHidesTheMeetingAndKeepsItsRow() {
        MeetingInfo meeting = meeting("budget", "2026-05-01 09:00:00", period("2026-05-01 09:00:00", "u1"));

        // The meeting leaves the list and its row is only flagged; its participant row stays, so
        // the count is still 1.
        manage.doDelete(meeting.getId());

        assertEquals(List.of(), page(null));
        assertTrue(dao.fetch(MeetingInfo.class, meeting.getId()).isDelFlag());
        assertEquals(1, dao.count(MeetingTimePeriodUser.class));
    }
}

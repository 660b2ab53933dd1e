/*
 * Tests MeetingAuditService on the leave requests of meeting m1, which wait at state 4910 while a1
 * is logged in as that state's auditor. audit moves the chosen requests to 4920 on pass or 4930 on
 * reject and writes one Audit row per call. getLeaveUser lists the requests per period for the
 * canAudit and audited views, and myMeetingPageData gives the auditor's meetings with their
 * audited and waiting counts.
 */
package io.v.nutz.meeting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.v.nutz.MainLauncher;
import io.v.nutz.ServiceTest;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.modules.models.Audit;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

class MeetingAuditServiceTest extends ServiceTest {
    private final MeetingAuditService audits = service(MeetingAuditService.class);

    /**
     * Auditor a1 (unit1, union1) audits state 4910 of teacherMeeting. Meeting m1, upcoming, has
     * leave requests at 4910 of p1 (unit1, union1), p2 (unit2, union1) and p3 (unit2, union2).
     */
    @BeforeEach
    void leaveRequests() {
        int typeId = flow("teacherMeeting", 4910, "a1");
        user("a1", "unit1", "union1");
        user("p1", "unit1", "union1");
        user("p2", "unit2", "union1");
        user("p3", "unit2", "union2");
        // m1 has a far-future start and past an old one, so the meetingTime filter can tell them
        // apart.
        row("meeting_info", "id", "m1", "meetingName", "budget", "location", "hall", "typeId", typeId,
                "isCanLeave", 1, "startTime", "2999-01-01 09:00:00");
        row("meeting_info", "id", "past", "meetingName", "review", "location", "room", "typeId", typeId,
                "isCanLeave", 1, "startTime", "2000-01-01 09:00:00");
        // With isCanLeave 0, noLeave is the meeting that the total of 2 below must leave out.
        row("meeting_info", "id", "noLeave", "typeId", typeId, "isCanLeave", 0, "startTime", "2999-01-01 09:00:00");
        row("meeting_time_period", "id", "t1", "meetingId", "m1", "startTime", "2999-01-01 09:00:00");
        // Each request has id "tpu-" + userId, waits at 4910 with isJoin 0 and reason ill, and all
        // three sit in the single period t1.
        for (String userId : List.of("p1", "p2", "p3")) {
            row("meeting_time_period_user", "id", "tpu-" + userId, "meetingId", "m1", "meetingTimePeriodId", "t1",
                    "userId", userId, "isJoin", 0, "leaveReason", "ill", "stateCode", 4910);
        }
        // Makes a1 the current user, whose unit and union the auditAfterType filters compare
        // against.
        MainLauncher.login(ioc, "a1");
    }

    private List<String> waiting() {
        // Reads only the first period's users; a missing list counts as none, and sorting makes
        // the comparison independent of row order.
        List<NutMap> users = audits.getLeaveUser("m1", "teacherMeeting", "canAudit").get(0).getList("users", NutMap.class);
        return users == null ? List.of() : users.stream().map(user -> user.getString("userId")).sorted().toList();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> page(String keyword, Integer meetingTime) {
        // Returns the first row of page 1 (size 10), or null when nothing matches.
        List<Map<String, Object>> list = audits.myMeetingPageData(1, 10, keyword, null, meetingTime).getList();
        return list.isEmpty() ? null : list.get(0);
    }

    @Test
    void myMeetingPageDataCountsAuditedAndWaitingRequests() {
        audits.audit(new String[]{"tpu-p1"}, new Audit(), true);

        // After passing p1 on m1: audit is 1 (p1) and no_audit is 2 (p2, p3). meetingTime 0 picks
        // the upcoming m1, 1 picks past, and null applies no time filter.
        Map<String, Object> meeting = page(null, 0);
        assertEquals("m1", meeting.get("id"));
        assertEquals(1, ((Number) meeting.get("audit")).intValue());
        // Compared as an Integer directly, while audit above is accepted as any Number.
        assertEquals(2, meeting.get("no_audit"));
        assertEquals(2, audits.myMeetingPageData(1, 10, null, null, null).getTotalCount());
        assertEquals("past", page(null, 1).get("id"));
        // The keyword matches past through its location "room".
        assertEquals("past", page("room", null).get("id"));
        assertNull(page("nowhere", null));
    }

    @Test
    void auditPassMovesTheRequestToTheApprovedState() {
        Audit audit = new Audit();
        // A pass moves p1 to 4920 and keeps isJoin 0. The first auditIdList entry records the
        // state audited (4910), the Audit id, the auditor a1 and the verdict true.
        audits.audit(new String[]{"tpu-p1"}, audit, true);

        MeetingTimePeriodUser request = dao.fetch(MeetingTimePeriodUser.class, "tpu-p1");
        assertEquals(4920, request.getStateCode());
        assertEquals(0, request.getIsJoin());
        assertEquals(NutMap.NEW().addv("stateCode", 4910).addv("auditId", audit.getId()).addv("auditUser", "a1")
                .addv("auditState", true), request.getAuditIdList().get(0));
        assertEquals(List.of("p2", "p3"), waiting());
    }

    @Test
    void auditRejectClearsTheLeave() {
        // Rejecting p1 and p2 in one call moves both to 4930, clears isJoin and leaveReason, and
        // writes a single Audit row.
        audits.audit(new String[]{"tpu-p1", "tpu-p2"}, new Audit(), false);

        MeetingTimePeriodUser request = dao.fetch(MeetingTimePeriodUser.class, "tpu-p2");
        assertEquals(4930, request.getStateCode());
        assertNull(request.getIsJoin());
        assertNull(request.getLeaveReason());
        assertEquals(1, dao.count(Audit.class));
    }

    @Test
    void getLeaveUserListsAuditedRequestsWithTheVerdict() {
        // Only audited requests show in the audited view, each with its verdict; here p2 with
        // false.
        audits.audit(new String[]{"tpu-p2"}, new Audit(), false);

        List<NutMap> periods = audits.getLeaveUser("m1", "teacherMeeting", "audited");
        assertEquals("t1", periods.get(0).getString("id"));
        NutMap user = periods.get(0).getList("users", NutMap.class).get(0);
        assertEquals("p2", user.getString("userId"));
        assertEquals(false, user.get("auditState"));
    }

    @Test
    void auditAfterTypeNarrowsTheWaitingRequests() {
        assertEquals(List.of("p1", "p2", "p3"), waiting());
        // With no auditAfterType all three wait. UNIT keeps only a1's unit1 (p1); UNION keeps
        // union1 (p1, p2) and drops p3 of union2.
        dao.update("audit_state", Chain.make("auditAfterType", "UNIT"), Cnd.where("stateId", "=", 4910));
        assertEquals(List.of("p1"), waiting());
        dao.update("audit_state", Chain.make("auditAfterType", "UNION"), Cnd.where("stateId", "=", 4910));
        assertEquals(List.of("p1", "p2"), waiting());
    }
}

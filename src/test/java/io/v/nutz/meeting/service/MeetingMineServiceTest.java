/*
 * Tests MeetingMineService from a participant's side, with u1 logged in. myMeetingPageData lists
 * the meetings the user takes part in, findMyMeetPeriod lists a meeting's periods by attendance,
 * askForLeave starts the lecture flow at 4910 for one period or all of a meeting's periods,
 * confirmMeeting withdraws the leave, and signIn marks attendance once. The last test takes a
 * leave through MeetingAuditService and MeetingOnlineService to the head count.
 */
package io.v.nutz.meeting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.v.nutz.MainLauncher;
import io.v.nutz.ServiceTest;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.PageForm;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

class MeetingMineServiceTest extends ServiceTest {
    private final MeetingMineService mine = service(MeetingMineService.class);

    /**
     * Meeting m1 (lecture, audited at 4910 by a1) has periods t1 at 09:00 and t2 at 14:00,
     * with u1 in both and u2 in t1; the newer meeting m2 has u1 in its period t3; m3 has u2 alone.
     */
    @BeforeEach
    void enrolments() {
        int typeId = flow("lecture", 4910, "a1");
        user("u1", "unit1", "union1");
        user("a1", "unit1", "union1");
        row("meeting_info", "id", "m1", "meetingName", "budget", "typeId", typeId, "startTime", "2026-05-01 09:00:00");
        row("meeting_info", "id", "m2", "meetingName", "review", "typeId", typeId, "startTime", "2026-06-01 09:00:00");
        row("meeting_info", "id", "m3", "meetingName", "other", "typeId", typeId, "startTime", "2026-07-01 09:00:00");
        // t2 is inserted before t1, so the morning-then-afternoon order below comes from start
        // time and not from insertion.
        row("meeting_time_period", "id", "t2", "meetingId", "m1", "timePeriodName", "afternoon", "startTime", "2026-05-01 14:00:00");
        row("meeting_time_period", "id", "t1", "meetingId", "m1", "timePeriodName", "morning", "startTime", "2026-05-01 09:00:00");
        // r4 and r5 point at periods t3 and t4, which have no period rows; m3 has only u2.
        String[][] rows = {{"r1", "m1", "t1", "u1"}, {"r2", "m1", "t2", "u1"}, {"r3", "m1", "t1", "u2"},
                {"r4", "m2", "t3", "u1"}, {"r5", "m3", "t4", "u2"}};
        for (String[] r : rows) {
            row("meeting_time_period_user", "id", r[0], "meetingId", r[1], "meetingTimePeriodId", r[2], "userId", r[3]);
        }
        MainLauncher.login(ioc, "u1");
    }

    /**
     * Only id and reason are set; the meeting, period and user have to come from the stored row.
     */
    private static MeetingTimePeriodUser request(String id) {
        MeetingTimePeriodUser request = new MeetingTimePeriodUser();
        request.setId(id);
        request.setLeaveReason("ill");
        return request;
    }

    private List<String> periods(Boolean isJoin) {
        // Rows are read as plain maps; a missing name would show as "null".
        return mine.findMyMeetPeriod("m1", isJoin, "u1").stream()
                .map(row -> ((Map<?, ?>) row).get("timePeriodName") + "").toList();
    }

    @Test
    @SuppressWarnings("unchecked")
    void myMeetingPageDataListsTheMeetingsOfTheLoggedInUser() {
        PageForm form = new PageForm();
        List<NutMap> page = mine.myMeetingPageData(form, Cnd.NEW()).getList();
        // u1 takes part in m1 and m2 but not m3, newest first, each with its type's module name.
        assertEquals(List.of("m2", "m1"), page.stream().map(meeting -> meeting.getString("id")).toList());
        assertEquals("lecture", page.get(0).getString("moduleName"));
        form.setSearchKeyword("budg");
        // budg matches only budget, the name of m1.
        assertEquals(1, mine.myMeetingPageData(form, Cnd.NEW()).getTotalCount());
    }

    @Test
    void findMyMeetPeriodTellsAttendedFromLeftPeriods() {
        // u1 now stays away from the morning (r1) and attends the afternoon (r2).
        dao.update(MeetingTimePeriodUser.class, Chain.make("isJoin", 0), Cnd.where("id", "=", "r1"));
        dao.update(MeetingTimePeriodUser.class, Chain.make("isJoin", 1), Cnd.where("id", "=", "r2"));

        assertEquals(List.of("morning", "afternoon"), periods(null));
        assertEquals(List.of("morning"), periods(false));
        assertEquals(List.of("afternoon"), periods(true));
        // A null isJoin still counts as attending: with r2 cleared, true keeps afternoon.
        dao.update(MeetingTimePeriodUser.class, Chain.make("isJoin", null), Cnd.where("id", "=", "r2"));
        assertEquals(List.of("afternoon"), periods(true));
    }

    @Test
    void askForLeaveStartsTheFlowForOneOrAllPeriods() {
        // false limits the leave to r1: isJoin 0, the flow's start state 4910 and the reason,
        // while r2 stays untouched.
        mine.askForLeave(List.of(request("r1")), false);

        MeetingTimePeriodUser r1 = dao.fetch(MeetingTimePeriodUser.class, "r1");
        assertEquals(List.of(0, 4910, "ill"), List.of(r1.getIsJoin(), r1.getStateCode(), r1.getLeaveReason()));
        assertNull(dao.fetch(MeetingTimePeriodUser.class, "r2").getIsJoin());

        // true extends the leave to every period of r1's meeting for the same user (r2), but not
        // to u2's row r3 or to u1's row r4 in m2.
        mine.askForLeave(List.of(request("r1")), true);
        assertEquals(4910, dao.fetch(MeetingTimePeriodUser.class, "r2").getStateCode());
        assertNull(dao.fetch(MeetingTimePeriodUser.class, "r3").getIsJoin());
        assertNull(dao.fetch(MeetingTimePeriodUser.class, "r4").getIsJoin());
    }

    @Test
    void confirmMeetingCancelsTheLeaveOfTheLoggedInUser() {
        mine.askForLeave(List.of(request("r1"), request("r3")), false);

        // Cancels only the logged-in u1's leave in t1: r1 goes back to isJoin 1 with its state and
        // reason cleared, while u2's r3 keeps 0.
        mine.confirmMeeting(List.of("t1"));

        MeetingTimePeriodUser r1 = dao.fetch(MeetingTimePeriodUser.class, "r1");
        assertEquals(1, r1.getIsJoin());
        assertNull(r1.getStateCode());
        assertNull(r1.getLeaveReason());
        assertEquals(0, dao.fetch(MeetingTimePeriodUser.class, "r3").getIsJoin());
    }

    @Test
    void signInKeepsTheFirstTime() {
        MeetingTimePeriodUser mtpu = new MeetingTimePeriodUser();
        mtpu.setMeetingTimePeriodId("t1");
        mtpu.setUserId("u1");
        mine.signIn(mtpu);
        // Moves the stored time so the next call shows whether it overwrites it.
        dao.update(MeetingTimePeriodUser.class, Chain.make("signInDateTime", "2026-05-01 09:01:00"), Cnd.where("id", "=", "r1"));

        // The second call keeps the first time. The third names t3 with u2, a pair no row holds,
        // so no further row is signed in.
        mine.signIn(mtpu);
        mtpu.setMeetingTimePeriodId("t3");
        mtpu.setUserId("u2");
        mine.signIn(mtpu);

        MeetingTimePeriodUser r1 = dao.fetch(MeetingTimePeriodUser.class, "r1");
        assertEquals(1, r1.getIsSignIn());
        assertEquals("2026-05-01 09:01:00", r1.getSignInDateTime());
        assertEquals(1, dao.count(MeetingTimePeriodUser.class, Cnd.where("isSignIn", "=", 1)));
    }

    @Test
    void anApprovedLeaveIsCountedInTheHeadCount() {
        mine.askForLeave(List.of(request("r1")), false);
        // Switches the current user to the auditor a1, who sees r1 waiting in t1.
        MainLauncher.login(ioc, "a1");
        MeetingAuditService audits = service(MeetingAuditService.class);
        NutMap waiting = audits.getLeaveUser("m1", "lecture", "canAudit").get(0);
        assertEquals("t1", waiting.getString("id"));
        assertEquals("r1", waiting.getList("users", NutMap.class).get(0).getString("id"));

        audits.audit(new String[]{"r1"}, new Audit(), true);

        List<Map<String, Object>> counts = service(MeetingOnlineService.class).getRealTimeData("t1");
        // The pass makes the last entry of t1's real-time counts, keyed leaveNumber, count 1.
        assertEquals(Map.of("label", "请假人数", "key", "leaveNumber", "value", 1), counts.get(counts.size() - 1));
    }
}

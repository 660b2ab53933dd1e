/*
 * Tests MeetingBasicStatisticsService against the AttendanceTest fixture. pageData gives
 * per-period head counts for each meeting, getUserData lists the participants behind one count
 * (paged, by count key with unit and keyword filters, or unpaged, by label), and getMeetingList
 * filters meetings by a start-time range. The zsdb and lxdb lists depend on the session being
 * started, so several tests check them again after closeSessions sets both start states to 0.
 */
package io.v.nutz.meeting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class MeetingBasicStatisticsServiceTest extends AttendanceTest {
    private final MeetingBasicStatisticsService statistics = service(MeetingBasicStatisticsService.class);

    @SuppressWarnings("unchecked")
    private List<String> users(Pagination page) {
        return ((List<NutMap>) page.getList()).stream().map(user -> user.getString("userId")).sorted().toList();
    }

    /**
     * searchName carries the column to search and keyword the text, as u.username with n1 below.
     */
    private List<String> users(String type, String unitId, String searchName, String keyword) {
        PageForm form = new PageForm();
        form.setSearchName(searchName);
        form.setSearchKeyword(keyword);
        // Counts of period tp1 of meeting tm, with no extra trailing filter.
        return users((Pagination) statistics.getUserData(form, "tp1", "tm", type, unitId, null));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pageDataCountsEachPeriodOfTheCongressMeetings() {
        List<NutMap> meetings = statistics.pageData(new PageForm(), null, null, null).getList();

        // The meetings come newest start first (tm, gm, om) in this fixture.
        assertEquals(List.of("tm", "gm", "om"), meetings.stream().map(meeting -> meeting.getString("id")).toList());
        // tp1 is expected first although tp0 of the same meeting starts earlier and has no
        // participants.
        NutMap tp1 = meetings.get(0).getList("meetingTimeData", NutMap.class).get(0);
        assertEquals("tp1", tp1.getString("id"));
        // For tp1: total 5 (s1, s2, l1, n1, n2); notJoin 1 is l1 on approved leave, so join is 5 −
        // 1 = 4; sign 2 (s1, s2); notJoinNull 2 (n1, n2, neither signed in nor on leave); zsdb 1
        // (s1 under ZSDB in jdh_db) and lxdb 1 (s2 under LXDB).
        assertEquals("total=5 join=4 notJoin=1 sign=2 notJoinNull=2 zsdb=1 lxdb=1",
                "total=%s join=%s notJoin=%s sign=%s notJoinNull=%s zsdb=%s lxdb=%s".formatted(tp1.getInt("total"),
                        tp1.getInt("joinNum"), tp1.getInt("notJoinNum"), tp1.getInt("signJoinNum"),
                        tp1.getInt("notJoinNullNum"), tp1.getInt("zsdbNum"), tp1.getInt("lxdbNum")));
        NutMap gp1 = meetings.get(1).getList("meetingTimeData", NutMap.class).get(0);
        // For gp1: join 4 (s1, n1, s2 and l1, whose isJoin 1 with state 110 is not a leave);
        // notJoinNull 3 (n1, s2, l1, none signed in); zsdb 1 from s1's
        // workers_congress_representative row.
        assertEquals("join=4 notJoinNull=3 zsdb=1", "join=%s notJoinNull=%s zsdb=%s".formatted(gp1.getInt("joinNum"),
                gp1.getInt("notJoinNullNum"), gp1.getInt("zsdbNum")));
        // om has no periods, and its map carries no meetingTimeData key rather than an empty list.
        assertFalse(meetings.get(2).containsKey("meetingTimeData"));
        // Once both sessions are closed, the zsdb counts of tm and gm drop to 0.
        closeSessions();
        meetings = statistics.pageData(new PageForm(), null, null, null).getList();
        assertEquals(List.of(0, 0), meetings.subList(0, 2).stream()
                .map(meeting -> meeting.getList("meetingTimeData", NutMap.class).get(0).getInt("zsdbNum")).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void getMeetingListKeepsTheInclusiveRange() {
        // Both bounds equal the start times of gm and tm and both meetings are kept, so the range
        // includes its ends; om lies outside.
        List<MeetingInfo> inRange = (List<MeetingInfo>) statistics.getMeetingList(
                new String[]{"2026-02-01 09:00:00", "2026-03-01 09:00:00"});
        assertEquals(List.of("tm", "gm"), inRange.stream().map(MeetingInfo::getId).toList());
        // A null range returns all three meetings.
        assertEquals(3, ((List<MeetingInfo>) statistics.getMeetingList(null)).size());
    }

    @Test
    void getUserDataListsTheParticipantsBehindACount() {
        // Each count key of tp1 lists exactly the users counted in
        // pageDataCountsEachPeriodOfTheCongressMeetings.
        assertEquals(List.of("l1"), users("notJoinNum", null, null, null));
        assertEquals(List.of("s1", "s2"), users("signJoinNum", null, null, null));
        assertEquals(List.of("n1", "n2"), users("notJoinNullNum", null, null, null));
        assertEquals(List.of("s1"), users("zsdbNum", null, null, null));
        assertEquals(List.of("s2"), users("lxdbNum", null, null, null));
        assertEquals(List.of("l1", "n1", "n2", "s1", "s2"), users("total", null, null, null));
        assertEquals(List.of("s1"), users((Pagination) statistics.getUserData(new PageForm(), "gp1", "gm", "zsdbNum", null, null)));
        // On gp1, s2 and l1 count as not arrived alongside n1, since neither signed in.
        assertEquals(List.of("l1", "n1", "s2"), users((Pagination) statistics.getUserData(new PageForm(), "gp1", "gm", "notJoinNullNum", null, null)));
        // After closing, the representative lists come back empty for both congresses.
        closeSessions();
        assertEquals(List.of(), users("zsdbNum", null, null, null));
        assertEquals(List.of(), users((Pagination) statistics.getUserData(new PageForm(), "gp1", "gm", "lxdbNum", null, null)));
    }

    @Test
    void getUserDataKeepsTheUnitAndKeywordFiltersOnEveryBranch() {
        // n1 belongs to unit2, so a unit1 filter leaves n2 among the not-arrived and drops n1 from
        // the total.
        assertEquals(List.of("n2"), users("notJoinNullNum", "unit1", null, null));
        // Matches "name n1" in u.username; "name n2" does not contain n1.
        assertEquals(List.of("n1"), users("notJoinNullNum", null, "u.username", "n1"));
        assertEquals(List.of("l1", "n2", "s1", "s2"), users("total", "unit1", null, null));
    }

    @Test
    void unpagedGetUserDataTakesTheChineseLabels() {
        // In order, the five labels give the same lists as notJoinNum, signJoinNum,
        // notJoinNullNum, zsdbNum and lxdbNum.
        List<List<String>> lists = List.of("请假人数", "实到人数", "未到人数", "正式代表", "列席代表").stream()
                .map(label -> statistics.getUserData("tp1", "tm", label).stream()
                        .map(user -> user.getString("userId")).sorted().toList()).toList();
        assertEquals(List.of(List.of("l1"), List.of("s1", "s2"), List.of("n1", "n2"), List.of("s1"), List.of("s2")), lists);
        assertEquals(List.of("l1", "n1", "s2"), statistics.getUserData("gp1", "gm", "未到人数").stream()
                .map(user -> user.getString("userId")).sorted().toList());
        // The label lists for representatives also empty out once the sessions are closed.
        closeSessions();
        assertEquals(List.of(), statistics.getUserData("tp1", "tm", "列席代表"));
        assertEquals(List.of(), statistics.getUserData("gp1", "gm", "正式代表"));
    }
}

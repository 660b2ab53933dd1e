/*
 * Checks the read side of MeetingOnlineService against the attendance fixture inherited from
 * AttendanceTest. It covers paging meetings with their periods, the sign-in sheet export, live
 * attendance counts and the sign-in list. Most assertions compare whole ordered lists, so result
 * order is part of what is tested.
 */
package io.v.nutz.meeting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.modules.models.PageForm;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

class MeetingOnlineServiceTest extends AttendanceTest {
    private final MeetingOnlineService online = service(MeetingOnlineService.class);

    /**
     * Flattens each count entry to "key=value", so a whole result compares as one list with its
     * order included; an absent key or value shows as "null" through string concatenation.
     */
    private static List<Object> values(List<Map<String, Object>> data) {
        return data.stream().map(entry -> (Object) (entry.get("key") + "=" + entry.get("value"))).toList();
    }

    @Test
    @SuppressWarnings("unchecked")
    void pageDataGivesMeetingsWithTheirPeriodsInStartOrder() {
        PageForm form = new PageForm();
        // An empty form applies no filter, so all three fixture meetings count; the keyword "hall"
        // then narrows the page to a single row.
        assertEquals(3, online.pageData(form, Cnd.NEW()).getTotalCount());
        form.setSearchKeyword("hall");

        List<NutMap> page = online.pageData(form, Cnd.NEW()).getList();

        assertEquals(1, page.size());
        assertEquals("teacherMeeting", page.get(0).getString("moduleName"));
        assertEquals("teacherMeeting meetings", page.get(0).getString("meetingTypeName"));
        // Periods attached to the row must come in start order, tp0 before tp1.
        assertEquals(List.of("tp0", "tp1"), page.get(0).getList("timePeriods", MeetingTimePeriod.class)
                .stream().map(MeetingTimePeriod::getId).toList());
    }

    private static NutMap byLogin(List<NutMap> users, String loginname) {
        return users.stream().filter(user -> loginname.equals(user.getString("loginname"))).findFirst().orElseThrow();
    }

    @Test
    void exportSignatureNamesTheRepresentativeRoles() {
        List<NutMap> users = online.exportSignature("tp1");
        assertEquals(5, users.size());
        NutMap s2 = byLogin(users, "logins2");
        assertEquals("name s2", s2.getString("username"));
        assertEquals("unit unit1", s2.getString("unitname"));
        assertEquals("union union1", s2.getString("unionname"));
        assertEquals("tel s2", s2.getString("mobile"));
        assertEquals("列席代表", s2.getString("roleName"));
        // A user without a representative role still gets the roleName key, set to null. This
        // differs from the role-less module case below, where the key is absent altogether.
        assertTrue(byLogin(users, "loginn1").containsKey("roleName"));
        assertNull(byLogin(users, "loginn1").get("roleName"));
        // The label depends on the period: logins1 exported from gp1 gets a different role label
        // than s2 gets in tp1.
        assertEquals("工会正式代表", byLogin(online.exportSignature("gp1"), "logins1").getString("roleName"));
    }

    @Test
    void exportSignatureOfAModuleWithoutRolesAddsNoRoleName() {
        // Builds a period op1 in meeting om with the single member s1; exporting it must leave out
        // the roleName key entirely.
        row("meeting_time_period", "id", "op1", "meetingId", "om");
        row("meeting_time_period_user", "id", "o1", "meetingId", "om", "meetingTimePeriodId", "op1", "userId", "s1");

        assertFalse(online.exportSignature("op1").get(0).containsKey("roleName"));
    }

    @Test
    void getRealTimeDataCountsThePeriod() {
        assertEquals(List.of("shouldComeNumber=5", "actualComeNumber=2", "signInNumber=2", "zsdbNumber=1",
                "lxdbNumber=1", "leaveNumber=1"), values(online.getRealTimeData("tp1")));
        assertEquals(List.of("shouldComeNumber=4", "actualComeNumber=3", "signInNumber=1", "zsdbNumber=1",
                "lxdbNumber=0", "leaveNumber=0"), values(online.getRealTimeData("gp1")));
        // After closeSessions() both periods must report zsdbNumber=0; the other counts are not
        // rechecked.
        closeSessions();
        assertTrue(values(online.getRealTimeData("tp1")).contains("zsdbNumber=0"));
        assertTrue(values(online.getRealTimeData("gp1")).contains("zsdbNumber=0"));
    }

    @Test
    void getSignInUserListsTheLatestFirst() {
        // For period tp1 the expected latest-first order puts s2 before s1.
        assertEquals(List.of("s2", "s1"), online.getSignInUser("tp1").stream().map(user -> user.getString("userId")).toList());
    }
}

package io.v.nutz.meeting.service;

import io.v.nutz.ServiceTest;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.nutz.dao.Chain;

/**
 * Two meetings and their participants in the states the head counts tell apart.
 * Teacher meeting tm (notice of congress J), period tp1: s1 signed in at 09:00, a formal
 * representative; s2 signed in at 09:05, an attending one; l1 on approved leave; n1 (unit2) and
 * n2 untouched. Workers congress meeting gm (notice of session W), period gp1: s1 signed in, a
 * formal representative of W; n1 untouched; s2 attending again after a cancelled leave (isJoin 1, no
 * state) and l1 attending with the success state, neither signed in. Meeting om, of a module without representatives.
 */
abstract class AttendanceTest extends ServiceTest {
    static final String ZSDB = "1427083503b74aa0885d104419b33170";
    static final String LXDB = "f411b5965d364876830aa6d597491038";
    static final String GDH_ZSDB = "5f2fa7750e884b9793c27480977d75ad";

    @BeforeEach
    void attendance() {
        int teacherType = flow("teacherMeeting", 4910, "a1");
        int gdhType = flow("gdh", 100, "a1");
        int otherType = flow("other", 500);
        for (String id : new String[]{"s1", "s2", "l1", "n1", "n2"}) {
            user(id, "n1".equals(id) ? "unit2" : "unit1", "union1");
            row("sys_user", "id", id, "loginname", "login" + id);
        }
        row("sys_role", "id", ZSDB, "name", "正式代表");
        row("sys_role", "id", LXDB, "name", "列席代表");
        row("sys_role", "id", GDH_ZSDB, "name", "工会正式代表");
        row("jdh_jdhxx", "id", "J", "jdhkqzt", 1, "jdhkqsj", "2026-01-01 08:00:00");
        row("jdh_db", "id", "d1", "jdhid", "J", "dbid", "s1", "roleid", ZSDB);
        row("jdh_db", "id", "d2", "jdhid", "J", "dbid", "s2", "roleid", LXDB);
        row("workers_congress_session", "id", "W", "startState", 1, "startTime", "2026-01-01 08:00:00");
        row("workers_congress_representative", "id", "r1", "gdh_id", "W", "userId", "s1", "roleId", GDH_ZSDB);
        row("msg_notify", "id", "N", "teacherMeetingId", "J");
        row("msg_notify", "id", "NW", "teacherMeetingId", "W");
        row("meeting_info", "id", "tm", "meetingName", "congress", "location", "hall", "typeId", teacherType,
                "notifyId", "N", "startTime", "2026-03-01 09:00:00");
        row("meeting_info", "id", "gm", "meetingName", "workers", "location", "room", "typeId", gdhType,
                "notifyId", "NW", "startTime", "2026-02-01 09:00:00");
        row("meeting_info", "id", "om", "meetingName", "other", "location", "yard", "typeId", otherType,
                "startTime", "2026-01-01 09:00:00");
        row("meeting_time_period", "id", "tp1", "meetingId", "tm", "startTime", "2026-03-01 09:00:00");
        row("meeting_time_period", "id", "tp0", "meetingId", "tm", "startTime", "2026-03-01 08:00:00");
        row("meeting_time_period", "id", "gp1", "meetingId", "gm", "startTime", "2026-02-01 09:00:00");
        participant("tp1", "s1", "isSignIn", 1, "signInDateTime", "2026-03-01 09:00:00");
        participant("tp1", "s2", "isSignIn", 1, "signInDateTime", "2026-03-01 09:05:00");
        participant("tp1", "l1", "isJoin", 0, "stateCode", 4920, "leaveReason", "ill");
        participant("tp1", "n1");
        participant("tp1", "n2");
        participant("gp1", "s1", "isSignIn", 1, "signInDateTime", "2026-02-01 09:00:00");
        participant("gp1", "n1");
        participant("gp1", "s2", "isJoin", 1);
        participant("gp1", "l1", "isJoin", 1, "stateCode", 110);
    }

    /** Closes the teacher congress J and the workers congress session W. */
    static void closeSessions() {
        dao.update("jdh_jdhxx", Chain.make("jdhkqzt", 0), null);
        dao.update("workers_congress_session", Chain.make("startState", 0), null);
    }

    private static void participant(String periodId, String userId, Object... more) {
        Object[] columns = {"id", periodId + userId, "meetingId", periodId.startsWith("t") ? "tm" : "gm",
                "meetingTimePeriodId", periodId, "userId", userId};
        Object[] all = Arrays.copyOf(columns, columns.length + more.length);
        System.arraycopy(more, 0, all, columns.length, more.length);
        row("meeting_time_period_user", all);
    }
}

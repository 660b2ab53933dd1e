/*
 * Tests the lookups of MeetingCommonService over meeting types and their audit flows. These are
 * module names by type or meeting, start, next and success state codes, every state with its
 * auditors, the states the logged-in user audits, and the auditors of a state. Each test starts
 * from teacherMeeting's flow at 4910 audited by u2, u3 and u4, meeting m1 of that type, and a
 * meeting with no type.
 */
package io.v.nutz.meeting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.v.nutz.MainLauncher;
import io.v.nutz.ServiceTest;
import io.v.nutz.modules.models.AuditState;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class MeetingCommonServiceTest extends ServiceTest {
    private final MeetingCommonService common = service(MeetingCommonService.class);
    private int typeId;

    @BeforeEach
    void teacherFlow() {
        typeId = flow("teacherMeeting", 4910, "u2", "u3", "u4");
        row("meeting_info", "id", "m1", "typeId", typeId);
        row("meeting_info", "id", "untyped");
    }

    @Test
    void moduleNamesOfTypesAndMeetings() {
        assertEquals("teacherMeeting", common.findModuleNameByTypeId(typeId));
        assertEquals("teacherMeeting", common.findModuleNameByMeetingId("m1"));
        // typeId + 1 matches no type, the untyped meeting has no typeId, and missing has no row;
        // each yields null.
        assertNull(common.findModuleNameByTypeId(typeId + 1));
        assertNull(common.findModuleNameByMeetingId("untyped"));
        assertNull(common.findModuleNameByMeetingId("missing"));
    }

    @Test
    void flowSteps() {
        // A second flow, of gdh at 100, makes the by-module lookups choose between flows.
        flow("gdh", 100);

        assertEquals(4910, common.findStartStateCodeByModuleName("teacherMeeting"));
        assertNull(common.findStartStateCodeByModuleName("none"));
        // 4920 and 4930 are flow's start + 10 and start + 20.
        assertEquals(4920, common.findAfterStateCode(4910, true));
        assertEquals(4930, common.findAfterStateCode(4910, false));
        assertEquals(4920, common.findAfterStateCodeByModuleName(4910, "teacherMeeting"));
        // State 1 is not in teacherMeeting's flow, so there is no next state.
        assertNull(common.findAfterStateCodeByModuleName(1, "teacherMeeting"));
        // m1's success state is 4920, the PROCESS_PASS state of its type's flow.
        assertEquals(4920, common.findSuccessStateCode("m1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void findGivesEveryFlowWithItsAuditors() {
        flow("gdh", 100, "u5");

        List<AuditState> states = (List<AuditState>) common.find();

        // Two flows of three states each give 6; the start state 4910 carries its three auditors.
        assertEquals(6, states.size());
        AuditState start = states.stream().filter(state -> state.getStateId() == 4910).findFirst().orElseThrow();
        assertEquals(3, start.getAuditStateUserList().size());
    }

    @Test
    void findStateIdForMeCanAuditListsTheStatesOfTheLoggedInUser() {
        flow("gdh", 100, "u2");
        user("u2", "unit1", "union1");
        MainLauncher.login(ioc, "u2");

        // u2 audits 4910 in the teacher flow and 100 in the gdh flow; sorted because the order is
        // not fixed.
        assertEquals(List.of(100, 4910), common.findStateIdForMeCanAudit().stream().sorted().toList());
    }

    @Test
    void nextAuditUsersOfAState() {
        flow("gdh", 100, "u2", "u3");
        user("u2", "unit1", "union1");
        user("u3", "unit2", "union1");

        List<NutMap> users = common.getNextAuditUser(100, "gdh");

        assertEquals(List.of("u2", "u3"), users.stream().map(user -> user.getString("userId")).sorted().toList());
        NutMap u2 = users.stream().filter(user -> "u2".equals(user.getString("userId"))).findFirst().orElseThrow();
        // The name, unit name and mobile come from the user row that the user helper built from
        // the id.
        assertEquals("name u2", u2.getString("userName"));
        assertEquals("unit unit1", u2.getString("unitName"));
        assertEquals("tel u2", u2.getString("mobile"));
    }

    @Test
    void teacherCongressStepKeepsRoleHoldersOfTheDelegation() {
        // The role id that u2, u3 and u4 hold below.
        String role = "c1765c03459840c2b621d140f575c869";
        user("u1", "unit1", "union1");
        row("jdh_jdhxx", "id", "old", "jdhkqzt", 1, "jdhkqsj", "2020-01-01 09:00:00");
        row("jdh_jdhxx", "id", "J", "jdhkqzt", 1, "jdhkqsj", "2026-01-01 09:00:00");
        row("sys_user_role", "userid", "u1", "jdhid", "J", "dbtId", "D1");
        row("sys_user_role", "userid", "u2", "jdhid", "J", "roleid", role, "dbtId", "D1");
        row("sys_user_role", "userid", "u3", "jdhid", "J", "roleid", role, "dbtId", "D2");
        row("sys_user_role", "userid", "u4", "jdhid", "old", "roleid", role, "dbtId", "D1");
        MainLauncher.login(ioc, "u1");

        // From the three auditors of 4910, only u2 holds the role under congress J with u1's dbtId
        // D1; u3 has another dbtId and u4 holds the role only under the older congress old.
        assertEquals(List.of("u2"), common.getNextAuditUser(4910, "teacherMeeting").stream()
                .map(user -> user.getString("userId")).toList());
        // Under another module name, the same state's three auditors come back without that
        // narrowing.
        assertEquals(3, common.getNextAuditUser(4910, "gdh").size());
    }
}

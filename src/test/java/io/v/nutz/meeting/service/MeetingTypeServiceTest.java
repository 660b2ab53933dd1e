/*
 * Checks that MeetingTypeService keeps a meeting type and its audit flow in step on add, edit and
 * delete. The flow is made of AuditState rows and their AuditStateUser assignees. It also checks
 * that findMaxStateId scans every module. As the asserts show, the flow(...) helper stores a type
 * whose three states start at the given id and step by 10, with the listed users on the first
 * state.
 */
package io.v.nutz.meeting.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.v.nutz.ServiceTest;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.modules.models.AuditStateUser;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Cnd;

class MeetingTypeServiceTest extends ServiceTest {
    private final MeetingTypeService types = service(MeetingTypeService.class);

    @Test
    void addStoresTheTypeWithItsFlow() {
        int typeId = flow("teacherMeeting", 4910, "u1", "u2");

        assertEquals("teacherMeeting", dao.fetch(MeetingType.class, typeId).getModuleName());
        List<AuditState> states = dao.query(AuditState.class, Cnd.orderBy().asc("stateId"));
        // A start of 4910 yields the states 4910, 4920 and 4930, each tagged with the module and
        // the new type id.
        assertEquals(List.of(4910, 4920, 4930), states.stream().map(AuditState::getStateId).toList());
        states.forEach(state -> {
            assertEquals("teacherMeeting", state.getModule());
            assertEquals(typeId, state.getMeetingTypeId());
        });
        // Both listed users hang on the first state only.
        assertEquals(2, dao.count(AuditStateUser.class, Cnd.where("stateId", "=", 4910)));
    }

    @Test
    void addRollsBackTheTypeWhenAStateCannotBeStored() {
        // Occupies stateId 100, so the new type's only state clashes with it. add must then throw
        // and leave no "other" type behind, which shows the type insert is rolled back.
        flow("gdh", 100);
        MeetingType type = new MeetingType();
        type.setModuleName("other");
        type.setAuditStateList(List.of(state(100, null, null, null)));

        assertThrows(RuntimeException.class, () -> types.add(type));
        assertNull(dao.fetch(MeetingType.class, Cnd.where("moduleName", "=", "other")));
    }

    @Test
    void editReplacesTheFlowOfItsTypeOnly() {
        int typeId = flow("teacherMeeting", 4910, "u1");
        // Two unrelated flows that edit must leave alone: gdh in another module, and a second
        // teacherMeeting type with states 500 to 520.
        flow("gdh", 100, "u2");
        flow("teacherMeeting", 500, "u4");
        MeetingType type = dao.fetch(MeetingType.class, typeId);
        type.setMeetingTypeName("renamed");
        type.setAuditStateList(List.of(state(300, null, null, null, "u3")));

        types.edit(type);

        assertEquals("renamed", dao.fetch(MeetingType.class, typeId).getMeetingTypeName());
        // The edited type's states 4910 to 4930 are replaced by 300, while the other
        // teacherMeeting type keeps 500, 510 and 520.
        assertEquals(List.of(300, 500, 510, 520), dao.query(AuditState.class, Cnd.where("module", "=", "teacherMeeting")
                .asc("stateId")).stream().map(AuditState::getStateId).toList());
        // u1 leaves with the old flow and u3 arrives with the new state; u2 and u4 are untouched.
        assertEquals(List.of("u2", "u3", "u4"), dao.query(AuditStateUser.class, Cnd.orderBy().asc("userId"))
                .stream().map(AuditStateUser::getUserId).toList());
    }

    @Test
    void deleteRemovesTheTypeAndItsFlowOnly() {
        int typeId = flow("teacherMeeting", 4910, "u1");
        flow("gdh", 100, "u2");
        flow("teacherMeeting", 500, "u4");

        types.delete(dao.fetch(MeetingType.class, typeId));

        assertNull(dao.fetch(MeetingType.class, typeId));
        // The three flows made 9 states; deleting one type removes its 3, leaving 6. Of the users
        // only u1 goes, leaving 2.
        assertEquals(6, dao.count(AuditState.class));
        assertEquals(0, dao.count(AuditState.class, Cnd.where("meetingTypeId", "=", typeId)));
        assertEquals(2, dao.count(AuditStateUser.class));
    }

    @Test
    void findMaxStateIdTakesTheHighestOfAllModules() {
        flow("teacherMeeting", 4910);
        flow("gdh", 100);

        // teacherMeeting tops out at 4930, above gdh's 100 to 120, so the maximum is taken across
        // modules.
        assertEquals(4930, types.findMaxStateId());
    }
}

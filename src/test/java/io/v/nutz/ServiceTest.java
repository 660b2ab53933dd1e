/*
 * Base class for the service tests. It starts one Ioc container per test class through
 * MainLauncher.start, takes its Dao, and empties every listed table before each test, so each test
 * builds only the rows it needs. user and row insert raw rows through Chain, state builds an
 * AuditState together with its auditors, and flow registers a three-state meeting type through
 * MeetingTypeService.
 */
package io.v.nutz;

import io.v.nutz.constant.AuditTypeEnum;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingTypeService;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.modules.models.AuditStateUser;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.nutz.dao.Chain;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;

/**
 * Starts the services through MainLauncher on an emptied database, and inserts the rows the tests
 * share.
 */
public abstract class ServiceTest {
    /**
     * Every table a test may write to; emptyTables clears them in this order. A table missing from
     * this list would keep rows from earlier tests.
     */
    private static final List<String> TABLES = List.of("meeting_info", "meeting_type", "meeting_time_period",
            "meeting_time_period_user", "audit", "audit_state", "audit_state_user", "jdh_jdhxx", "jdh_db",
            "msg_notify", "workers_congress_session", "workers_congress_representative", "`user`", "sys_user",
            "sys_role", "sys_user_role");

    /**
     * Static, so all tests of one class share the container, and stop disposes it once after the
     * last test.
     */
    protected static Ioc ioc;
    protected static Dao dao;

    @BeforeAll
    static void start() throws Exception {
        ioc = MainLauncher.start();
        dao = ioc.get(Dao.class, "dao");
    }

    @AfterAll
    static void stop() {
        ioc.depose();
    }

    @BeforeEach
    void emptyTables() {
        TABLES.forEach(dao::clear);
    }

    protected static <T> T service(Class<T> type) {
        return ioc.getByType(type);
    }

    /**
     * Derives the text columns from the ids: user("u2", "unit1", "union1") gives username "name
     * u2", unitname "unit unit1" and mobile "tel u2", which MeetingCommonServiceTest checks.
     */
    protected static void user(String id, String unitId, String unionId) {
        dao.insert("user", Chain.make("id", id).add("username", "name " + id).add("loginname", "login" + id)
                .add("unitid", unitId).add("unitname", "unit " + unitId).add("unionid", unionId)
                .add("unionname", "union " + unionId).add("mobile", "tel " + id));
    }

    /**
     * namesAndValues must alternate a String column name with its value and hold at least one
     * pair; an odd length runs past the array end on the last name, and a non-String name fails
     * the cast.
     */
    protected static void row(String table, Object... namesAndValues) {
        Chain chain = Chain.make((String) namesAndValues[0], namesAndValues[1]);
        for (int i = 2; i < namesAndValues.length; i += 2) {
            chain.add((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        dao.insert(table, chain);
    }

    /**
     * A null type leaves stateAuditType null. Each auditor id becomes an AuditStateUser that has
     * only userId set.
     */
    protected static AuditState state(int stateId, AuditTypeEnum type, Integer afterPass, Integer afterReject,
                                      String... auditors) {
        AuditState state = new AuditState();
        state.setStateId(stateId);
        state.setStateAuditType(type == null ? null : type.getValue());
        state.setAfterPassStateId(afterPass);
        state.setAfterRejectStateId(afterReject);
        // afterStateId repeats the pass target.
        state.setAfterStateId(afterPass);
        state.setAuditStateUserList(Arrays.stream(auditors).map(userId -> {
            AuditStateUser user = new AuditStateUser();
            user.setUserId(userId);
            return user;
        }).toList());
        return state;
    }

    /**
     * Adds a meeting type of the module whose flow is: start (AUDIT, by the auditors), then start + 10
     * (PROCESS_PASS) on pass or start + 20 on reject. Returns the type's id.
     */
    protected static int flow(String moduleName, int start, String... auditors) {
        // Example: flow("teacherMeeting", 4910, "a1") gives 4910 (AUDIT by a1), 4920
        // (PROCESS_PASS) and 4930 (no type), so a pass at 4910 leads to 4920 and a reject to 4930.
        MeetingType type = new MeetingType();
        type.setMeetingTypeName(moduleName + " meetings");
        type.setModuleName(moduleName);
        type.setAuditStateList(List.of(state(start, AuditTypeEnum.AUDIT, start + 10, start + 20, auditors),
                state(start + 10, AuditTypeEnum.PROCESS_PASS, null, null), state(start + 20, null, null, null)));
        // The returned id is read from type after add, so it is whatever add leaves on the object.
        service(MeetingTypeService.class).add(type);
        return type.getId();
    }
}

/*
 * Maintains meeting types together with the audit states, and their state users, that make up each
 * type's approval flow. add, edit and delete each run in a READ_COMMITTED transaction. edit and
 * delete find the audit states by the type's id and clear state users before states. edit
 * then reinserts the flow from the type's auditStateList.
 */
package io.v.nutz.meeting.service.impl;

import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingTypeService;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.modules.models.AuditStateUser;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;

@IocBean(args = {"refer:dao"})
public class MeetingTypeServiceImpl extends ViServiceImpl<MeetingType> implements MeetingTypeService {

    @Inject
    private MeetingCommonService meetingCommonService;

    public MeetingTypeServiceImpl(Dao dao) {
        super(dao);
    }

    // Takes the maximum stateId across all audit states, whatever their module.
    @Override
    public int findMaxStateId() {
        return dao().func(AuditState.class, "max", "stateId");
    }

    private String[] findStateIdArray(Integer meetingTypeId) {
        Sql stateSql = Sqls.create("select stateId from audit_state where meetingTypeId = @meetingTypeId").setParam("meetingTypeId", meetingTypeId);
        return (String[]) Daos.query(dao(), stateSql.toString(), Sqls.callback.strs());
    }

    // Each state is stamped with the type's moduleName and id, so the type must be inserted first
    // to have its id. insertWith also inserts each state's auditStateUserList. An empty or null
    // list inserts nothing.
    private void insertAuditInfo(MeetingType meetingType) {
        //开始插入流程数据
        List<AuditState> auditStateList = meetingType.getAuditStateList();
        if (Lang.isNotEmpty(auditStateList)) {
            for (int i = 0; i < auditStateList.size(); i++) {
                AuditState state = auditStateList.get(i);
                state.setModule(meetingType.getModuleName());
                state.setMeetingTypeId(meetingType.getId());

                dao().insertWith(state, "^auditStateUserList$");
            }
        }
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void add(MeetingType meetingType) {
        dao().insert(meetingType);
        insertAuditInfo(meetingType);
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void edit(MeetingType meetingType) {
        dao().update(meetingType);
        String[] stateIdStr = findStateIdArray(meetingType.getId());
        // Only the states holding this type's id are cleared; other types of its module keep theirs.
        dao().clear(AuditStateUser.class, Cnd.where("stateId", "in", stateIdStr));
        dao().clear(AuditState.class, Cnd.where("stateId", "in", stateIdStr));
        insertAuditInfo(meetingType);
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void delete(MeetingType meetingType) {
        String[] stateIdStr = findStateIdArray(meetingType.getId());

        dao().clear(AuditStateUser.class, Cnd.where("stateId", "in", stateIdStr));
        dao().clear(AuditState.class, Cnd.where("stateId", "in", stateIdStr));
        // The type row is removed last, after its audit data.
        dao().delete(meetingType);
    }
}

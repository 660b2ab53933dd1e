package io.v.nutz.base.utils;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * Looks up the current teacher congress and a user's delegation in it.
 */
@IocBean
public class Vi {
    @Inject
    private Dao dao;

    /**
     * The id of the latest opened teacher congress (jdhkqzt = 1, latest jdhkqsj), or null.
     */
    public String getLastTeacherMeetingId() {
        Jdh_jdhxx jdh = dao.fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
        return jdh == null ? null : jdh.getId();
    }

    /**
     * The user's delegation (dbtId of sys_user_role) in the latest opened teacher congress, or null.
     */
    public String getLastDelegationId(String userId) {
        Sql sql = Sqls.fetchString("select dbtId from sys_user_role where userid = @userId and jdhid = @jdhId")
                .setParam("userId", userId).setParam("jdhId", getLastTeacherMeetingId());
        dao.execute(sql);
        return sql.getString();
    }
}

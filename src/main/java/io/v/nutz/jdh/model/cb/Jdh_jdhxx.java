/*
 * Maps jdh_jdhxx rows; Vi.getLastTeacherMeetingId fetches the row with jdhkqzt = 1 and the
 * greatest jdhkqsj and returns its id.
 */
package io.v.nutz.jdh.model.cb;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A teacher congress; jdhkqzt = 1 once it is opened at jdhkqsj.
 */
@Table("jdh_jdhxx")
public class Jdh_jdhxx {
    /**
     * Compared with sys_user_role.jdhid in getLastDelegationId.
     */
    @Name
    private String id;

    private Integer jdhkqzt;

    /**
     * Held as text, so desc("jdhkqsj") orders by string comparison.
     */
    private String jdhkqsj;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getJdhkqzt() {
        return jdhkqzt;
    }

    public void setJdhkqzt(Integer jdhkqzt) {
        this.jdhkqzt = jdhkqzt;
    }

    public String getJdhkqsj() {
        return jdhkqsj;
    }

    public void setJdhkqsj(String jdhkqsj) {
        this.jdhkqsj = jdhkqsj;
    }
}

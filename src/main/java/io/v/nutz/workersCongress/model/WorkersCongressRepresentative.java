/*
 * A Nutz DAO entity for one row of workers_congress_representative. The row is keyed by its string
 * id and ties a user and a role to the session named in gdh_id; the statistics tests insert such
 * rows to mark who counts as a representative of an open session.
 */
package io.v.nutz.workersCongress.model;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A representative of a workers congress session, under a role.
 */
@Table("workers_congress_representative")
public class WorkersCongressRepresentative {
    @Name
    @Column
    private String id;

    /**
     * Only this field names its column explicitly, as gdh_id; the others take the column name the
     * Nutz default gives their field, which the tests write as userId and roleId.
     */
    @Column("gdh_id")
    private String gdhId;

    @Column
    private String userId;

    @Column
    private String roleId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGdhId() {
        return gdhId;
    }

    public void setGdhId(String gdhId) {
        this.gdhId = gdhId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}

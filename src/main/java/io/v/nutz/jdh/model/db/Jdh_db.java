/*
 * Maps each jdh_db row to a plain bean keyed by its string id, with no links for the dao to load.
 */
package io.v.nutz.jdh.model.db;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A representative (dbid, a user id) of a teacher congress, under a role.
 */
@Table("jdh_db")
public class Jdh_db {
    @Name
    private String id;

    /**
     * The id of the congress (a Jdh_jdhxx id) that the representative belongs to.
     */
    private String jdhid;

    private String dbid;

    private String roleid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJdhid() {
        return jdhid;
    }

    public void setJdhid(String jdhid) {
        this.jdhid = jdhid;
    }

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}

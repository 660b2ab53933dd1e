/*
 * Maps audit rows, each holding one opinion under a uuid key.
 */
package io.v.nutz.modules.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * One audit decision, the record that a leave request's auditIdList points to.
 */
@Table("audit")
public class Audit {
    /**
     * uuid() fills the id before the insert, so the id is known as soon as the audit row is
     * written.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private String opinion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }
}

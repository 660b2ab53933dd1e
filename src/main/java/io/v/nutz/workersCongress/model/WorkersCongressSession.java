/*
 * A Nutz DAO entity for workers_congress_session, keyed by the string id. startState and startTime
 * hold whether and when the session was started; the statistics tests treat startState 1 as open
 * and set it to 0 to close the session.
 */
package io.v.nutz.workersCongress.model;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A workers congress session; startState = 1 once it is started at startTime.
 */
@Table("workers_congress_session")
public class WorkersCongressSession {
    @Name
    private String id;

    /**
     * Boxed, so a row with no start state reads as null rather than 0.
     */
    private Integer startState;

    private String startTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getStartState() {
        return startState;
    }

    public void setStartState(Integer startState) {
        this.startState = startState;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

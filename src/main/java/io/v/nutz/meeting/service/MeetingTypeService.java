/*
 * Declares MeetingType upkeep: adding, editing and deleting a type, and reporting the largest
 * state id as an int.
 */
package io.v.nutz.meeting.service;

import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.service.ViService;

public interface MeetingTypeService extends ViService<MeetingType> {
    int findMaxStateId();

    void add(MeetingType meetingType);

    void edit(MeetingType meetingType);

    void delete(MeetingType meetingType);
}

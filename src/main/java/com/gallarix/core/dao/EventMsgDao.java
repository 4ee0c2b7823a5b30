package com.gallarix.core.dao;

import com.gallarix.core.model.EventMsg;

import java.util.List;

/** DAO of table event_msg, the events that wait to be sent. */
public abstract class EventMsgDao {

    public abstract void insert(EventMsg msg);

    public abstract void delete(EventMsg msg);

    /** Highest priority first, then the one that expires first. */
    public abstract List<EventMsg> getAll();

    public abstract int count();

    public abstract void clear();
}

/*
 * Stores retry messages and narrows most reads to a fixed list of two type names: the concrete
 * no-argument methods forward that static list to abstract name-list queries. save looks a message
 * up by target URL through the same list. It then writes either the given message or the stored
 * one after calling clone on it with the new message. getByType and the methods that take a name
 * list let callers reach other types.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.types.RetryMsgType;

import java.util.ArrayList;
import java.util.List;

public abstract class RetryMsgDao {
    // Retry message types handled by this DAO; the no-argument queries are limited to them.
    private static ArrayList<String> retryTypeNames = new ArrayList<>();

    static {
        // Filled once in the static initializer; the wrappers from getAll to getByUrl all pass
        // this same list, so adding a type here widens every one of them together.
        retryTypeNames.add(RetryMsgType.PROPERTIES_LIST.name());
        retryTypeNames.add(RetryMsgType.NETWORK_SECURITY.name());
    }

    public abstract void deleteAll();

    public abstract void delete(RetryMsg retryMsg);

    public abstract void update(RetryMsg retryMsg);

    public abstract void deleteByUrl(String url);

    public abstract RetryMsg findByUrlIn(String url, List<String> retryTypeNames);

    public abstract RetryMsg findByUrl(String url);

    abstract int countByNames(List<String> names);

    abstract int countByNamesIn(List<String> names);

    public abstract boolean existsByNames(List<String> names);

    public abstract List<RetryMsg> getPendingByNames(List<String> retryTypeNames);

    public abstract List<RetryMsg> getFailedByNames(List<String> retryTypeNames);

    public abstract List<RetryMsg> getByNames(List<String> retryTypeNames);

    public abstract List<RetryMsg> getByTypeName(String type);

    public abstract List<RetryMsg> getRetryableByNames(List<String> retryTypeNames);

    public List<RetryMsg> getAll() {
        return getByNames(retryTypeNames);
    }

    public int count() {
        return countByNames(retryTypeNames);
    }

    public int countActive() {
        return countByNamesIn(retryTypeNames);
    }

    public boolean hasPending() {
        return existsByNames(retryTypeNames);
    }

    public List<RetryMsg> getPending() {
        return getPendingByNames(retryTypeNames);
    }

    public List<RetryMsg> getFailed() {
        return getFailedByNames(retryTypeNames);
    }

    public List<RetryMsg> getRetryable() {
        return getRetryableByNames(retryTypeNames);
    }

    public RetryMsg getByUrl(String url) {
        return findByUrlIn(url, retryTypeNames);
    }

    // Merges into an existing message for the same URL, if there is one.
    public synchronized void save(RetryMsg retryMsg) {
        // The lookup goes through getByUrl, which passes the same type-name list. synchronized
        // keeps this find-and-write pair from interleaving with another save on this instance.
        RetryMsg stored = this.getByUrl(retryMsg.targetUrl);

        if (stored == null) {
            this.update(retryMsg);
        } else {
            // The object that was read back, not the argument, is what gets written after clone is
            // called on it with the argument.
            stored.clone(retryMsg);
            this.update(stored);
        }
    }

    public List<RetryMsg> getByType(RetryMsgType type) {
        // Uses the enum constant's name as the type string, matching how the static list is built.
        return getByTypeName(type.name());
    }
}

/*
 * Declares storing one SMS message record, listing all stored records and clearing them.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.SMSMessagesModel;

import java.util.List;

public abstract class SmsMessagesDao {
    public abstract List<SMSMessagesModel> getAll();

    public abstract void insert(SMSMessagesModel smsMessagesModel);

    public abstract void deleteAll();
}

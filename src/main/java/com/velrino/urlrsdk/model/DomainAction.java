/*
 * Immutable holder for one decision: an int action code (0 allow, 1 block, 2 temporary allow) plus
 * optional reply and block-page strings. Every field is final and set once by a constructor, and
 * the one-argument form leaves reply and blockHTML null.
 */
package com.velrino.urlrsdk.model;

import android.support.annotation.Keep;

/**
 * Holds a domain check action with an optional reply and block page HTML.
 */
@Keep
public class DomainAction {

    @Keep
    public static final int ACTION_ALLOW = 0;
    @Keep
    public static final int ACTION_BLOCK = 1;
    @Keep
    public static final int ACTION_ALLOW_TEMPORARY = 2;

    private final int action;
    private final String reply;
    private final String blockHTML;

    public DomainAction(int action) {
        this(action, null, null);
    }

    public DomainAction(int action, String reply, String blockHTML) {
        this.action = action;
        this.reply = reply;
        this.blockHTML = blockHTML;
    }

    @Keep
    public int getAction() {
        return action;
    }

    @Keep
    public String getReply() {
        return reply;
    }

    @Keep
    public String getBlockHTML() {
        return blockHTML;
    }

    /**
     * Any code other than 0 or 2 maps to "BLOCK", so unknown values such as -1 or 5 read as block.
     */
    public static String getActionString(int action) {
        if (action == ACTION_ALLOW) {
            return "ALLOW";
        } else if (action == ACTION_ALLOW_TEMPORARY) {
            return "ACTION_ALLOW_TEMPORARY";
        } else {
            return "BLOCK";
        }
    }

}

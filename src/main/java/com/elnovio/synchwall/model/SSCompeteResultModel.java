package com.elnovio.synchwall.model;

import java.io.Serializable;

/**
 * Result of a bid for a wall share (api/synch/synch_result): the rule won and the anchor it was won from.
 */
public class SSCompeteResultModel implements Serializable {
    private SSWallRuleModel rule;
    private long anchorUserId;
    private String anchorAvatar;
    private String anchorNickname;

    public SSWallRuleModel getRule() {
        return rule;
    }

    public void setRule(SSWallRuleModel rule) {
        this.rule = rule;
    }

    public long getAnchorUserId() {
        return anchorUserId;
    }

    public void setAnchorUserId(long anchorUserId) {
        this.anchorUserId = anchorUserId;
    }

    public String getAnchorAvatar() {
        return anchorAvatar;
    }

    public void setAnchorAvatar(String anchorAvatar) {
        this.anchorAvatar = anchorAvatar;
    }

    public String getAnchorNickname() {
        return anchorNickname;
    }

    public void setAnchorNickname(String anchorNickname) {
        this.anchorNickname = anchorNickname;
    }
}

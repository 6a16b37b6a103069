/*
 * Holds one role report as public fields. The first six fields and eventType have getters and
 * setters; the rest have setters only and are read through the fields. Nothing here validates
 * values, and toString prints all sixteen fields.
 */
package com.mellarel.sdk.base.model;

/**
 * A game role as reported to the SDK (create, login, level-up).
 */
public class RCRoleInfo {

    public String gameServerId;
    public String gameServerName;
    public String roleId;
    public String roleName;
    /**
     * Levels, gold and power are strings, so their numeric format is whatever the caller sets.
     */
    public String roleLevel;
    public String vipLevel;
    public String gold;
    public String power;
    /**
     * The only int field, so it is 0 when never set, while the string fields are null.
     */
    public int gender;
    public String partyId;
    public String partyName;
    public String partyLeaderID;
    public String partyLeaderName;
    public String professionID;
    public String professionName;
    /**
     * A free string; this class accepts any value.
     */
    public String eventType;

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * From here down to setProfessionName, the setters have no matching getters.
     */
    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyLeaderID(String partyLeaderID) {
        this.partyLeaderID = partyLeaderID;
    }

    public void setPartyLeaderName(String partyLeaderName) {
        this.partyLeaderName = partyLeaderName;
    }

    public void setProfessionID(String professionID) {
        this.professionID = professionID;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        // String fields are quoted and show 'null' when unset. gender is printed without quotes,
        // for example gender=0 for a role where it was never set.
        return "RCRoleInfo{gameServerId='" + gameServerId + '\''
                + ", gameServerName='" + gameServerName + '\''
                + ", roleId='" + roleId + '\''
                + ", roleName='" + roleName + '\''
                + ", roleLevel='" + roleLevel + '\''
                + ", vipLevel='" + vipLevel + '\''
                + ", gold='" + gold + '\''
                + ", power='" + power + '\''
                + ", gender=" + gender
                + ", partyId='" + partyId + '\''
                + ", partyName='" + partyName + '\''
                + ", partyLeaderID='" + partyLeaderID + '\''
                + ", partyLeaderName='" + partyLeaderName + '\''
                + ", professionID='" + professionID + '\''
                + ", professionName='" + professionName + '\''
                + ", eventType='" + eventType + '\''
                + '}';
    }
}

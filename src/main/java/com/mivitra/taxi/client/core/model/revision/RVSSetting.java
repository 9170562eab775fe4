/*
 * Bundles a settings snapshot of integer values, a version string and a list of per-fleet values,
 * and compares two snapshots to decide whether anything changed. isChanged checks the scalar
 * fields directly and hands the fleet lists to isFleetInfoChanged. That method is called on the
 * other snapshot, so the other snapshot's list is walked in the outer loop.
 */
package com.mivitra.taxi.client.core.model.revision;

import java.io.Serializable;
import java.util.List;

public class RVSSetting implements Serializable {
    public int userInfo;
    /**
     * Has a default, so a freshly built snapshot already carries a version; isChanged calls equals
     * on the other snapshot's version.
     */
    public String version = "4.6.1406";
    public List<FleetRevision> fleetInfo;
    public int operation;
    public int inbox;
    public int maskedPhoneNumber;

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public int getInbox() {
        return inbox;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public int getOperation() {
        return operation;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns true if userInfo, version, operation, maskedPhoneNumber or any matched fleet entry
     * differs. inbox is not compared, so a snapshot differing only in inbox counts as unchanged.
     * For example, equal fields but one shared fleet with fareFlat 3 versus 4 returns true.
     */
    public boolean isChanged(RVSSetting revision) {
        boolean userInfoChanged = revision.getUserInfo() != userInfo;
        boolean versionChanged = !revision.getVersion().equals(version);
        boolean fleetInfoChanged = revision.isFleetInfoChanged(fleetInfo);
        boolean operationChanged = revision.getOperation() != operation;
        boolean maskedPhoneNumberChanged = revision.getMaskedPhoneNumber() != maskedPhoneNumber;
        return userInfoChanged || versionChanged || fleetInfoChanged || operationChanged || maskedPhoneNumberChanged;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Every fleet found in both lists is compared
    private boolean isFleetInfoChanged(List<FleetRevision> revisions) {
        // Fleets present in only one list never cause a change, so adding or removing a fleet
        // alone returns false; the first differing pair returns at once.
        for (FleetRevision currentRevision : fleetInfo) {
            for (FleetRevision newRevision : revisions) {
                if (currentRevision.getFleetId().equals(newRevision.getFleetId())) {
                    if (currentRevision.getFleetInfo() != newRevision.getFleetInfo() ||
                            currentRevision.getFareFlat() != newRevision.getFareFlat() ||
                            currentRevision.getFareLocation() != newRevision.getFareLocation() ||
                            currentRevision.getFareNormal() != newRevision.getFareNormal() ||
                            currentRevision.getFleetFare() != newRevision.getFleetFare() ||
                            currentRevision.getVehicleType() != newRevision.getVehicleType()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

/*
 * Extends the device instance with a name, an address, a slot and a flag saying whether it carries
 * only some fields or all of them. Identity, hashing and the deep copy of the device id come from
 * the parent. Two instances with the same id are therefore equal whatever their extra fields hold.
 */
package com.tormemex.hub.ixdetix.datamodel;

public class IxdeTixEEInstance extends IxdeTixInstance {
    private String eeName, eeAddress;
    private Integer eeSlot;
    /**
     * Whether the instance carries only some fields (an update) or all of them (a snapshot).
     */
    private boolean partial;

    public IxdeTixEEInstance() {
        super();
    }

    public IxdeTixEEInstance(Integer deviceId) {
        super(deviceId);
    }

    public IxdeTixEEInstance(String deviceId) {
        super(deviceId);
    }

    public String getEeName() {
        return eeName;
    }

    public String getEeAddress() {
        return eeAddress;
    }

    public Integer getEeSlot() {
        return eeSlot;
    }

    public void setEeName(String eeName) {
        this.eeName = eeName;
    }

    public void setEeAddress(String eeAddress) {
        this.eeAddress = eeAddress;
    }

    public void setEeSlot(Integer eeSlot) {
        this.eeSlot = eeSlot;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }


    /**
     * The parent's Object.clone keeps the runtime class, so the cast succeeds. The added fields
     * are copied as they are, and the device id is already a separate copy.
     */
    @Override
    public IxdeTixEEInstance clone() {
        final IxdeTixEEInstance cloned = (IxdeTixEEInstance) super.clone();
        return cloned;
    }
}

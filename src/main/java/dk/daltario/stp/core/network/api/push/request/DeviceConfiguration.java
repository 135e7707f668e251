/*
 * Mutable holder of the push registration fields, with setters only; each field keeps whatever
 * value it was last given.
 */
package dk.daltario.stp.core.network.api.push.request;

/**
 * Body of the push (un)registration: the device token and who and what it belongs to.
 */
public class DeviceConfiguration {

    private String token;
    private String projectCode;
    /**
     * Stays 0 when setPersonKey is never called, just as the unset strings stay null.
     */
    private long personKey;
    private String device;

    public void setToken(String token) {
        this.token = token;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setPersonKey(long personKey) {
        this.personKey = personKey;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}

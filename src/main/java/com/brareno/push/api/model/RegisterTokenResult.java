/*
 * Holds the outcome of a token registration with the notification flag stored as YN; the boolean
 * setter converts through YN.getYN and the getter back through YN.getBoolean, so callers can work
 * in booleans.
 */
package com.brareno.push.api.model;

import com.brareno.network.api.model.YN;

public class RegisterTokenResult {

    boolean register;
    YN c2dmNotificationYn;

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isC2dmNotificationYn() {
        return YN.getBoolean(c2dmNotificationYn);
    }

    public void setC2dmNotificationYn(YN c2dmNotificationYn) {
        this.c2dmNotificationYn = c2dmNotificationYn;
    }

    public void setC2dmNotificationYn(boolean c2dmNotificationYn) {
        this.c2dmNotificationYn = YN.getYN(c2dmNotificationYn);
    }

    @Override
    public String toString() {
        return "RegisterTokenResult [register=" + register + ", c2dmNotificationYn=" + c2dmNotificationYn;
    }
}

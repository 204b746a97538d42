package com.brareno.auth.request.api.model;

import com.brareno.network.api.model.YN;

import java.io.Serializable;

/**
 * The member's person-certification state from the login answer (person_cert).
 */
public class PersonCert implements Serializable {

    private YN regYn;

    private YN regNextYn;

    private YN forceYn;

    private int remainDay;

    private YN rewardYn;

    private YN ciYn;

    public YN getRegYn() {
        return regYn;
    }

    public void setRegYn(YN regYn) {
        this.regYn = regYn;
    }

    public YN getRegNextYn() {
        return regNextYn;
    }

    public YN getForceYn() {
        return forceYn;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public YN getRewardYn() {
        return rewardYn;
    }

    public void setCiYn(YN ciYn) {
        this.ciYn = ciYn;
    }
}

package com.fendabex.adiscope.model;

import com.fendabex.adiscope.AdiscopeError;

/** The answer to a unit status request: an error or null, and the status. */
public interface IUnitStatus {
    void onResult(AdiscopeError error, UnitStatus unitStatus);
}

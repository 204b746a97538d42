package com.fendabex.adiscope;

/**
 * An error handed to the SDK's listeners: a code, its description (the texts of
 * AdiscopeDescription) and, when the server gave one, the trace id of the request.
 */
public class AdiscopeError {
    public static final AdiscopeError INTERNAL_ERROR = new AdiscopeError(0, AdiscopeDescription.INTERNAL_ERROR);
    public static final AdiscopeError MEDIATION_ERROR = new AdiscopeError(1, AdiscopeDescription.MEDIATION_ERROR);
    public static final AdiscopeError INITIALIZE_ERROR = new AdiscopeError(2, AdiscopeDescription.INITIALIZE_ERROR);
    public static final AdiscopeError SERVER_SETTING_ERROR = new AdiscopeError(3, AdiscopeDescription.SERVER_SETTING_ERROR);
    public static final AdiscopeError INVALID_REQUEST = new AdiscopeError(4, AdiscopeDescription.INVALID_REQUEST);
    public static final AdiscopeError NETWORK_ERROR = new AdiscopeError(5, AdiscopeDescription.NETWORK_ERROR);
    public static final AdiscopeError NO_FILL = new AdiscopeError(6, AdiscopeDescription.NO_FILL);
    public static final AdiscopeError TIME_LIMIT = new AdiscopeError(7, AdiscopeDescription.TIME_LIMIT);
    public static final AdiscopeError SHOW_CALLED_BEFORE_LOAD = new AdiscopeError(8, AdiscopeDescription.SHOW_CALLED_BEFORE_LOAD);
    public static final AdiscopeError GOOGLE_FAMILY_ERROR = new AdiscopeError(9, AdiscopeDescription.GOOGLE_FAMILY_ERROR);
    public static final AdiscopeError TIME_OUT = new AdiscopeError(10, AdiscopeDescription.TIME_OUT);

    private final int code;
    private final String description;
    private final String xb3TraceId;

    private AdiscopeError(int code, String description) {
        this(code, description, null);
    }

    private AdiscopeError(int code, String description, String xb3TraceId) {
        this.code = code;
        this.description = description;
        this.xb3TraceId = xb3TraceId;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getXb3TraceId() {
        return xb3TraceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdiscopeError && ((AdiscopeError) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AdiscopeError{code=" + code + ", description='" + description + "'"
                + (xb3TraceId == null ? "" : ", xb3TraceId='" + xb3TraceId + "'") + "}";
    }

    /** Makes a copy of one of the errors above that carries a trace id. */
    public static class Builder {
        private String xb3TraceId;

        public Builder xb3TraceId(String xb3TraceId) {
            this.xb3TraceId = xb3TraceId;
            return this;
        }

        public AdiscopeError build(AdiscopeError base) {
            return new AdiscopeError(base.code, base.description, xb3TraceId);
        }
    }
}

package com.brareno.member.request;

import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;

import java.util.Map;

/**
 * Several requests sent as one task (e.g. the dashboard's member, friends and publisher): the
 * answer maps each request's name to its value.
 */
public class PPRequestComposite extends PPRequest<Map<String, Object>> {

    private final Map<String, PPRequest<?>> requests;

    public PPRequestComposite(Map<String, PPRequest<?>> requests) {
        super(HttpScheme.HTTPS, HttpMethod.GET, "", null, false);
        this.requests = requests;
    }

    public Map<String, PPRequest<?>> getRequests() {
        return requests;
    }
}

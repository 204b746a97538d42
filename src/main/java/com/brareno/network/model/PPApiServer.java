/*
 * Lists the server environments a call can target, each holding three hosts: the API host, the
 * static-content host and the web host. URL builders and the network task read these through the
 * getters. The setters change a host only on LOCAL and ignore every other constant. LOCAL starts
 * with empty API and web hosts. Each enum constant is one shared instance, so a host set on LOCAL
 * is seen by every caller in the process.
 */
package com.brareno.network.model;

/**
 * API Server 환경 정의
 */
public enum PPApiServer {
    /** Plus Dev 환경 */
    DEV("dev.service.example", "qa-static.service.example", "devwww.service.example"),
    /** Plus QA 환경 */
    QA("qa.service.example", "qa-static.service.example", "qawww.service.example"),
    /** Plus Real 환경 */
    REAL("api.service.example", "static.service.example", "api.service.example"),
    /** TQ 환경 */
    TQ("tq.service.example", "tq-static.service.example", "tqwww.service.example"),
    /** Review 환경 */
    REVIEW("review.service.example", "tq-static.service.example", "reviewwww.service.example"),    
    /** 개별 IP 사용시 */
    LOCAL("", "qa-static.service.example", "");

    /**
     * Not final, so LOCAL can be pointed at a chosen host at runtime; the other constants keep
     * their constructor values.
     */
    private String address;
    private String staticAddress;
    private String webAddress;
    
    private PPApiServer(String address, String staticAddress, String webAddress) {
        this.address = address;
        this.staticAddress = staticAddress;
        this.webAddress = webAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getStaticAddress() {
        return staticAddress;
    }

    public String getWebAddress() {
        return webAddress;
    }
    
    /**
     * Ignored unless called on LOCAL; for example, REAL.setAddress(x) leaves REAL's address
     * unchanged.
     */
    public void setAddress(String address) {
        if(this == LOCAL) {
            this.address = address;
        }
    }

    public void setStaticAddress(String staticAddress) {
        if(this == LOCAL) {
            this.staticAddress = staticAddress;
        }
    }
    
    public void setWebAddress(String webAddress) {
        if(this == LOCAL) {
            this.webAddress = webAddress;
        }
    }
}

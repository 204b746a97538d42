/*
 * One configuration section whose apply call puts its settings into effect.
 */
package com.brareno.base.config;

public interface PPConfigAdapter {
    public void apply();
}

/*
 * Maintenance status model with an open flag, two lists of package names and a notice URL. Two
 * helpers check a package name against the lists by linear scan.
 */
package com.brareno.banner.api.model;

import com.brareno.network.api.model.YN;

import java.util.List;

public class Inspection {
  private YN openYn;
  private List<String> disableApps;
  private List<String> nonKillApps;
  private String notiUrl;

  public YN getOpenYn(){
    return openYn;
  }

  public void setOpenYn(YN openYn){
    this.openYn = openYn;
  }

  public List<String> getDisableApps(){
    return disableApps;
  }

  public void setDisableApps(List<String> disableApps){
    this.disableApps = disableApps;
  }

  public List<String> getNonKillApps(){
    return nonKillApps;
  }

  public void setNonKillApps(List<String> nonKillApps){
    this.nonKillApps = nonKillApps;
  }

  public String getNotiUrl(){
    return notiUrl;
  }

  public void setNotiUrl(String notiUrl){
    this.notiUrl = notiUrl;
  }

  /**
   * Case-sensitive exact match, e.g. list ["a.b"] with "a.b" gives true and with "A.b" gives
   * false. It needs disableApps and packageName to be non-null; a null list entry never matches.
   */
  public boolean isDisableApps(String packageName){
    for(String item : disableApps){
      if(packageName.equals(item))
        return true;
    }

    return false;
  }

  /**
   * Same rules as isDisableApps, applied to nonKillApps.
   */
  public boolean isNonKillApps(String packageName){
    for(String item : nonKillApps){
      if(packageName.equals(item))
        return true;
    }

    return false;
  }

  @Override
  public String toString(){
    return "Inspection [openYn=" + openYn + ", DisableApps=" + disableApps + ", nonKillApps=" + nonKillApps + ", notiUrl=" + notiUrl
            + "]";

  }
}

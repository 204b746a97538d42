package com.fendabex.adiscope.core.holder;

/** The views of a row of an offerwall campaign. */
public class OfferwallViewHolder extends BaseOfferwallViewHolder {
}

package com.fendabex.adiscope.core.holder;

/** The views of a row of the first row of a recommended section, under its title. */
public class RecommendTitleViewHolder extends BaseOfferwallViewHolder {
}

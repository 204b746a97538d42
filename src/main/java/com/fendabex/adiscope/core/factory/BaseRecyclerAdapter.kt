package com.fendabex.adiscope.core.factory

import androidx.recyclerview.widget.RecyclerView

/** The V2 offerwall's list adapters. */
abstract class BaseRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()

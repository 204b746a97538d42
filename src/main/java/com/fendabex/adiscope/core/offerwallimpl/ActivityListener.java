package com.fendabex.adiscope.core.offerwallimpl;

import com.fendabex.adiscope.core.listener.OnScrollStartListener;

/** What the offerwall screen hears from its tabs. */
public interface ActivityListener extends OnScrollStartListener {
}

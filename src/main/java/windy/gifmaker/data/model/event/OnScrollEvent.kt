package windy.gifmaker.data.model.event

/** 1: scrolled up, 2: scrolled down. */
class OnScrollEvent(val scrollStatus: Int)

/*
 * Search response body: one page of GIFs under results.
 */
package windy.gifmaker.data.remote.response

import windy.gifmaker.data.model.tenor.ImageItem

class GIFSearchResponse(val results: List<ImageItem>)
